/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final int slot;
    private final int rawSlot;
    private final ClickType click;

    /** slot: index inside the clicked inventory (-999 outside); rawSlot: index across the whole view. */
    public InventoryClickEvent(InventoryView view, Inventory top, HumanEntity who, int slot, int rawSlot, ClickType click) {
        super(view, top, who);
        this.slot = slot;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getSlot() {
        return slot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_RIGHT;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
