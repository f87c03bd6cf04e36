package pl.lorrato.groupchat.integration;

import org.bukkit.entity.Player;

public interface IVanishProvider {
    /**
     * Checks whether the specified player is currently vanished.
     *
     * @param player The player to check
     * @return true if the player is vanished according to the implementing plugin, false otherwise.
     */
    public boolean isVanished(Player player);
}
