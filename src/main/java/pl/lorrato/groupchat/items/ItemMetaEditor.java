/*
 * Contract for writing a display name and lore onto item meta, returning the meta that callers
 * should keep using.
 */
package pl.lorrato.groupchat.items;

import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;

public interface ItemMetaEditor {
    public ItemMeta setDisplayName(ItemMeta meta, String displayName);
    public ItemMeta setLore(ItemMeta meta, List<String> lore);
}
