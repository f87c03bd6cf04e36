/*
 * Converts an inventory title to an adventure component. Section signs become ampersands, the
 * ampersand codes are turned into MiniMessage tags, and the parsed component goes to InvCompatUtil
 * with null as the third argument.
 */
package pl.lorrato.groupchat.inventories;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import pl.lorrato.groupchat.staticutils.InvCompatUtil;
import pl.lorrato.groupchat.utils.StringUtils;

/**
 * Creates inventories whose titles are parsed with MiniMessage into adventure components.
 */
public class AdventureInventoryCreator implements InventoryCreator {

    private final MiniMessage miniMessage;

    public AdventureInventoryCreator() {
        miniMessage = MiniMessage.miniMessage();
    }

    @Override
    public Inventory createInventory(InventoryHolder invHolder, int size, String title) {
        // Turning § into & first lets a single conversion handle both code styles.
        title = StringUtils.legacyCodesToMiniMessage(title.replace("§", "&"));
        Component component = miniMessage.deserialize(title);
        return InvCompatUtil.createInventory(invHolder, size, null, component);
    }
}
