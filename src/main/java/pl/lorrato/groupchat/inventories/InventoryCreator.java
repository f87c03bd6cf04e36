/*
 * Strategy for building an inventory from a holder, a slot count and a raw title.
 */
package pl.lorrato.groupchat.inventories;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface InventoryCreator {
	Inventory createInventory(InventoryHolder invHolder, int size, String title);
}
