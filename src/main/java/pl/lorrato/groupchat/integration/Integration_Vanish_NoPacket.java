/*
 * Asks VanishNoPacket's static manager whether a player is vanished. If that manager is not
 * loaded, the stack trace is printed and the player counts as visible.
 */
package pl.lorrato.groupchat.integration;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.kitteh.vanish.staticaccess.VanishNoPacket;
import org.kitteh.vanish.staticaccess.VanishNotLoadedException;

public class Integration_Vanish_NoPacket implements IVanishProvider, Listener {

    public boolean isVanished(Player player) {
        boolean vanished = true;
        try {
            if (!VanishNoPacket.getManager().isVanished(player)) vanished = false;
        } catch (VanishNotLoadedException e) {
            vanished = false;
            e.printStackTrace();
        }
        return vanished;
    }

}
