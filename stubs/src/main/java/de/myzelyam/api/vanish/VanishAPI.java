/* Stand-in for the companion plug-in SuperVanish/PremiumVanish, not its real API: written for this project so the plug-in can be built and run here. */
package de.myzelyam.api.vanish;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import standin.server.StandInServer;

/** Companion stand-in for the SuperVanish/PremiumVanish API: vanish state comes from the host. */
public final class VanishAPI {
    private VanishAPI() {
    }

    public static boolean isInvisible(Player player) {
        StandInServer s = StandInServer.current();
        return s != null && player != null && s.isVanished(player.getUniqueId());
    }

    /** The companion's settings; only MiscellaneousOptions.Bungeecord.Enable (false) is in it. */
    public static YamlConfiguration getConfiguration() {
        YamlConfiguration c = new YamlConfiguration();
        c.set("MiscellaneousOptions.Bungeecord.Enable", false);
        return c;
    }
}
