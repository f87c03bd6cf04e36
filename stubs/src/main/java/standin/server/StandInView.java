/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import org.bukkit.inventory.InventoryView;

/** An inventory open for one player. */
public class StandInView implements InventoryView {
    final StandInInventory top;
    final StandInPlayer player;

    StandInView(StandInInventory top, StandInPlayer player) {
        this.top = top;
        this.player = player;
    }

    @Override
    public String getTitle() {
        return top.title();
    }
}
