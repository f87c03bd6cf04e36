/* Stand-in for the companion plug-in Essentials, not its real API: written for this project so the plug-in can be built and run here. */
package com.earth2me.essentials;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.server.StandInServer;

/** Companion stand-in: users, their vanish flag and ignore lists come from the host's state. */
public class Essentials extends JavaPlugin {

    private static StandInServer host() {
        return StandInServer.current();
    }

    public User getUser(Player player) {
        if (player == null) return null;
        return getUser(player.getUniqueId());
    }

    public User getUser(UUID id) {
        if (id == null || host().knownName(id) == null) return null;
        return new User(host(), id);
    }

    public User getOfflineUser(String name) {
        if (name == null) return null;
        UUID id = host().knownUuid(name);
        return id == null ? null : new User(host(), id);
    }

    public UserMap getUserMap() {
        return new UserMap(host());
    }
}
