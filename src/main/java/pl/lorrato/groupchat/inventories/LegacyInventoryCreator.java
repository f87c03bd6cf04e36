/*
 * Creates inventories through Bukkit directly, turning ampersand colour codes in the title into
 * section-sign codes.
 */
package pl.lorrato.groupchat.inventories;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class LegacyInventoryCreator implements InventoryCreator {

    @Override
    public Inventory createInventory(InventoryHolder invHolder, int size, String title) {
        return Bukkit.createInventory(invHolder, size, ChatColor.translateAlternateColorCodes('&', title));
    }
}
