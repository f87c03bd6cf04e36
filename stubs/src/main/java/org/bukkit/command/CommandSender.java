/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Paper-like: a command sender is an Adventure audience, so sendMessage(Component) exists. */
public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}
