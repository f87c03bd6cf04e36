/*
 * Visibility type of a group; new groups start as PUBLIC.
 */
package pl.lorrato.groupchat.data;

public enum GroupType {

	PUBLIC,
	PRIVATE
	
}
