/*
 * Callback that a menu runs with the player who clicked its slot.
 */
package pl.lorrato.groupchat.inventories;

import org.bukkit.entity.Player;

public interface Caller {
	public void start(Player player);
}
