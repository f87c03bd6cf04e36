/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** An online player driven from the console; everything it receives is printed. */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final StandInInventory inventory;
    private volatile StandInView openView;

    StandInPlayer(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.inventory = new StandInInventory(null, 36, "Inventory");
    }

    StandInView openView() {
        return openView;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(id) == this;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] ", Text.strip(message));
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[to " + name + "] ", Text.plain(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(id, permission);
    }

    @Override
    public Location getLocation() {
        // This stub always returns a new default Location; a real player reports where they stand
        // in the world.
        return new Location();
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Opens the inventory; an inventory already open is closed first (with its close event). */
    @Override
    public InventoryView openInventory(Inventory inv) {
        if (!server.isMainThread()) throw new IllegalStateException("Asynchronous inventory open");
        if (inv == null) return null;
        closeInventory();
        StandInInventory top = (StandInInventory) inv;
        StandInView view = new StandInView(top, this);
        openView = view;
        server.out("[inv " + name + "] " + Text.strip(top.title()));
        ItemStack[] items = top.getContents();
        for (int i = 0; i < items.length; i++) {
            ItemStack it = items[i];
            if (it == null || it.getType() == Material.AIR) continue;
            StringBuilder sb = new StringBuilder("  ").append(i).append(": ").append(it.getType().name());
            StandInItemMeta meta = (StandInItemMeta) it.getItemMeta();
            String display = meta == null ? null : meta.displayNameText();
            sb.append(" \"").append(display == null ? "" : Text.strip(display)).append('"');
            List<String> lore = meta == null ? null : meta.getLore();
            if (lore != null) {
                for (String line : lore) sb.append(" | ").append(Text.strip(line));
            }
            server.out(sb.toString());
        }
        return view;
    }

    @Override
    public void closeInventory() {
        if (!server.isMainThread()) throw new IllegalStateException("Asynchronous inventory close");
        StandInView view = openView;
        if (view == null) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view, view.top, this));
        if (openView == view) openView = null;
    }

    @Override
    public boolean isSleeping() {
        // Always false in this stub, whereas a real player reports true while asleep in a bed.
        return false;
    }

    /** Seen unless the other player is vanished. */
    @Override
    public boolean canSee(Player player) {
        return player == this || !server.isVanished(player.getUniqueId());
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.out("[sound " + name + "] " + sound.name() + " " + volume + " " + pitch);
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }
}
