/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A chest-like inventory (also used as a player's own inventory). */
public class StandInInventory implements PlayerInventory {
    private final ItemStack[] items;
    private final String title;
    private final InventoryHolder holder;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    /** Title as created (a legacy string; Adventure titles are turned into legacy text). */
    public String title() {
        return title;
    }

    public InventoryHolder holder() {
        return holder;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item;
    }
}
