/* Stand-in for the companion plug-in Essentials, not its real API: written for this project so the plug-in can be built and run here. */
package com.earth2me.essentials;

import java.util.Set;
import java.util.UUID;

import standin.server.StandInServer;

/** Companion stand-in: every player the server has seen. */
public class UserMap {
    private final StandInServer host;

    UserMap(StandInServer host) {
        this.host = host;
    }

    public Set<UUID> getAllUniqueUsers() {
        return host.knownUuids();
    }
}
