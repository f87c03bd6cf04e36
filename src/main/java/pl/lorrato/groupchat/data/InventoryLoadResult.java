/*
 * Outcome of loading an inventory: success, or player settings could not be read.
 */
package pl.lorrato.groupchat.data;

public enum InventoryLoadResult {

	SUCCESS,
	PLAYER_SETTINGS_INACCESSIBLE
	
}
