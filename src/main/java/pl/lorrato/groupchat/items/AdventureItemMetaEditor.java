/*
 * Converts legacy colour-coded text into Adventure components and stores them on item meta through
 * ItemCompatUtil. Each display name or lore line has its section signs and ampersands rewritten
 * before MiniMessage parses it.
 */
package pl.lorrato.groupchat.items;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.groupchat.staticutils.ItemCompatUtil;

public class AdventureItemMetaEditor implements ItemMetaEditor {

    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    @Override
    public ItemMeta setDisplayName(ItemMeta meta, String displayName) {
        // Section signs become '&' first, so the next replace escapes both kinds of code in one
        // pass. For example, "§aHi" becomes "&aHi" and then "&amp;aHi".
        displayName = displayName.replace("§", "&");
        displayName = displayName.replace("&", "&amp;");
        Component component = miniMessage.deserialize(displayName);
        return ItemCompatUtil.setDisplayName(meta, null, component);
    }

    @Override
    public ItemMeta setLore(ItemMeta meta, List<String> lore) {
        List<Component> components = new ArrayList<>();
        // Each lore line is converted on its own, so the component list keeps the input's order
        // and length.
        for (String line : lore) {
            line = line.replace("§", "&");
            line = line.replace("&", "&amp;");
            components.add(miniMessage.deserialize(line));
        }
        return ItemCompatUtil.setLore(meta, null, components);
    }
    
}
