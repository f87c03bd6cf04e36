/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent {
    private final HumanEntity who;
    private boolean cancelled;

    protected InventoryInteractEvent(InventoryView view, Inventory inventory, HumanEntity who) {
        super(view, inventory);
        this.who = who;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
