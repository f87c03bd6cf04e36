/*
 * Converts legacy colour-coded text into Adventure components and stores them on item meta through
 * ItemCompatUtil. Each display name or lore line has its section-sign and '&' codes rewritten as
 * MiniMessage tags before MiniMessage parses it.
 */
package pl.lorrato.groupchat.items;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.groupchat.staticutils.ItemCompatUtil;
import pl.lorrato.groupchat.utils.StringUtils;

public class AdventureItemMetaEditor implements ItemMetaEditor {

    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    @Override
    public ItemMeta setDisplayName(ItemMeta meta, String displayName) {
        // Section signs become '&' first, so the next step turns both kinds of code into tags in
        // one pass. For example, "§aHi" becomes "&aHi" and then "<green>Hi".
        displayName = displayName.replace("§", "&");
        displayName = StringUtils.legacyCodesToMiniMessage(displayName);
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
            line = StringUtils.legacyCodesToMiniMessage(line);
            components.add(miniMessage.deserialize(line));
        }
        return ItemCompatUtil.setLore(meta, null, components);
    }
    
}
