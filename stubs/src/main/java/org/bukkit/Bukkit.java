/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.help.HelpMap;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.server.StandInServer;

public final class Bukkit {
    private Bukkit() {
    }

    private static StandInServer host() {
        StandInServer s = StandInServer.current();
        if (s == null) throw new IllegalStateException("no server is running");
        return s;
    }

    public static Server getServer() { return StandInServer.current(); }
    public static String getName() { return host().getName(); }
    public static String getVersion() { return host().getVersion(); }
    public static String getBukkitVersion() { return host().getBukkitVersion(); }
    /**
     * Always false in this stub, whereas Bukkit reports the server's online-mode setting.
     */
    public static boolean getOnlineMode() { return false; }
    public static Collection<? extends Player> getOnlinePlayers() { return host().getOnlinePlayers(); }
    public static Player getPlayer(String name) { return host().getPlayer(name); }
    public static Player getPlayer(UUID id) { return host().getPlayer(id); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return host().getOfflinePlayer(id); }
    public static OfflinePlayer[] getOfflinePlayers() { return host().getOfflinePlayers(); }
    public static PluginManager getPluginManager() { return host().getPluginManager(); }
    public static BukkitScheduler getScheduler() { return host().getScheduler(); }
    public static ConsoleCommandSender getConsoleSender() { return host().getConsoleSender(); }
    public static HelpMap getHelpMap() { return host().getHelpMap(); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return host().createInventory(holder, size, title); }
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) { return host().createInventory(holder, size, title); }
}
