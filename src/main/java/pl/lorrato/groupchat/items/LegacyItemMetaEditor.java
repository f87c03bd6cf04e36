/*
 * Writes display names and lore as plain strings after translating '&' colour codes into Bukkit's
 * section-sign codes.
 */
package pl.lorrato.groupchat.items;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.inventory.meta.ItemMeta;

public class LegacyItemMetaEditor implements ItemMetaEditor {

    @Override
    public ItemMeta setDisplayName(ItemMeta meta, String displayName) {
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        return meta;
    }

    @Override
    public ItemMeta setLore(ItemMeta meta, List<String> lore) {
        // A new list is built so the caller's lore list is never changed. Lines are translated one
        // by one in their original order.
        List<String> formatted_lore = new ArrayList<String>();
        for (String line : lore) {
            formatted_lore.add(ChatColor.translateAlternateColorCodes('&', line));
        }
        meta.setLore(formatted_lore);
        return meta;
    }
}
