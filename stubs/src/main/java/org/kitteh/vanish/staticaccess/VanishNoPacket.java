/* Stand-in for the companion plug-in VanishNoPacket, not its real API: written for this project so the plug-in can be built and run here. */
package org.kitteh.vanish.staticaccess;

import org.bukkit.Bukkit;
import org.kitteh.vanish.VanishManager;

import standin.server.StandInServer;

/** Companion stand-in: static access to the vanish manager, only while the companion is loaded. */
public final class VanishNoPacket {
    private VanishNoPacket() {
    }

    public static VanishManager getManager() throws VanishNotLoadedException {
        if (StandInServer.current() == null || Bukkit.getPluginManager().getPlugin("VanishNoPacket") == null) {
            throw new VanishNotLoadedException();
        }
        return new VanishManager();
    }
}
