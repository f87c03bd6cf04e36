/* Stand-in for the companion plug-in VanishNoPacket, not its real API: written for this project so the plug-in can be built and run here. */
package org.kitteh.vanish;

import org.bukkit.entity.Player;

import standin.server.StandInServer;

/** Companion stand-in: vanish state comes from the host. */
public class VanishManager {
    public boolean isVanished(Player player) {
        StandInServer s = StandInServer.current();
        return s != null && player != null && s.isVanished(player.getUniqueId());
    }
}
