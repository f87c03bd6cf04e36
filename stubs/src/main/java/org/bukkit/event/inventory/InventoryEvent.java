/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    private final InventoryView view;
    private final Inventory inventory;

    /** view: the open view; inventory: its top inventory. */
    protected InventoryEvent(InventoryView view, Inventory inventory) {
        this.view = view;
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public InventoryView getView() {
        return view;
    }
}
