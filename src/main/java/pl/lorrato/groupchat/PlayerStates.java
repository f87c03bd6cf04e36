/*
 * Tracks which GUI or waiting state each Player is in, stored in a map keyed by the Player object.
 */
package pl.lorrato.groupchat;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class PlayerStates {
    public enum State {
        IDLE,
        WAITING_MESSAGES_HISTORY,
        WAITING_MESSAGE_ACTIONS,
        WAITING_SOUND_INVENTORY,
        WAITING_SOUND_DETAILS_INVENTORY,
        SWITCHING_INVENTORY,
        CLOSING_GUI,
    }

    /**
     * volatile covers only the map reference; writes go through the synchronized setState.
     */
    public volatile Map<Player, State> playerStates;

    public PlayerStates() {
        this.playerStates = new HashMap<>();
    }

    public synchronized void setState(Player player, State state) {
        this.playerStates.put(player, state);
    }

    /**
     * Returns null, not IDLE, for a player whose state was never set.
     */
    public State getState(Player player) { return this.playerStates.get(player); }
}
