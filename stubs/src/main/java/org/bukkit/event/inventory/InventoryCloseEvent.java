/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final HumanEntity player;

    public InventoryCloseEvent(InventoryView view, Inventory top, HumanEntity player) {
        super(view, top);
        this.player = player;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
