/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface ItemMeta {
    void setDisplayName(String name);

    void setLore(List<String> lore);

    List<String> getLore();

    /** Paper-like Adventure variant of setDisplayName. */
    void displayName(Component name);

    /** Paper-like Adventure variant of setLore. */
    void lore(List<? extends Component> lore);
}
