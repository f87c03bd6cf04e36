/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.event;

public abstract class Event {
    public Event() {
    }

    /** The list whose registered handlers receive this event (see PluginManager.callEvent). */
    public abstract HandlerList getHandlers();
}
