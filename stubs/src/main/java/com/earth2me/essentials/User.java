/* Stand-in for the companion plug-in Essentials, not its real API: written for this project so the plug-in can be built and run here. */
package com.earth2me.essentials;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.server.StandInServer;

/** Companion stand-in: one known player as the Essentials companion sees it. */
public class User {
    private final StandInServer host;
    private final UUID id;

    User(StandInServer host, UUID id) {
        this.host = host;
        this.id = id;
    }

    public boolean isVanished() {
        return host.isVanished(id);
    }

    public boolean isIgnoredPlayer(User user) {
        return user != null && host.getIgnored(id).contains(user.id);
    }

    public String getLastAccountName() {
        return host.knownName(id);
    }

    public List<UUID> _getIgnoredPlayers() {
        return new ArrayList<>(host.getIgnored(id));
    }
}
