/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.event;

/** Identity of one event type's handler list; the host keeps the registered handlers per list. */
public class HandlerList {
    public HandlerList() {
    }
}
