/*
 * Keeps the plugin's menus open while a player is in a menu-driven state. When such a menu is
 * closed, the same inventory is reopened on the player's scheduler. A list of players whose reopen
 * is still in progress stops the close events caused by that reopen from being handled again.
 */
package pl.lorrato.groupchat.listeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.PlayerStates;

public class InventoryCloseListener implements Listener {
     private GroupChat instance;
     /**
      * Holds players for whom this listener has scheduled a reopen. An entry is added before
      * scheduling and removed after the open call.
      */
     private List<Player> pluginInvokedInventoryOpenList = Collections.synchronizedList(new ArrayList<Player>());

     public InventoryCloseListener(GroupChat plugin) {
         this.instance = plugin;
     }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {

        if (e.getPlayer() instanceof Player) {

            Player player = (Player) e.getPlayer();

            // Closes that happen while a reopen is pending are ignored, so the reopen cannot loop.
            if (pluginInvokedInventoryOpenList.contains(player)) {
                return;
            }

            // IDLE, SWITCHING_INVENTORY and CLOSING_GUI all allow the close to stand. Any other
            // state means the player is expected to stay in the menu.
            if (this.instance.getPlayerStates().getState(player) != PlayerStates.State.IDLE && this.instance.getPlayerStates().getState(player) != PlayerStates.State.SWITCHING_INVENTORY && this.instance.getPlayerStates().getState(player) != PlayerStates.State.CLOSING_GUI) {
                
                Inventory primary_inv = e.getInventory();

                boolean valid_msg_inv = this.instance.getUtils().getInventoryEventUtils().isValidMessagesInventory(e, player);
                boolean valid_sound_inv = this.instance.getUtils().getInventoryEventUtils().isValidSoundInventory(e, player);
                boolean valid_msg_actions_inv = this.instance.getUtils().getInventoryEventUtils().isValidMessageActionsInventory(e, player);

                // The sound-details menu is not checked here, so closing it resets the player to
                // IDLE instead of reopening it.
                if (!valid_msg_inv && !valid_msg_actions_inv && !valid_sound_inv) {
                    this.instance.getPlayerStates().setState(player, PlayerStates.State.IDLE);
                    return;
                }

                // The player is added before the task is scheduled, so any close event that the
                // reopen itself triggers is filtered above.
                this.pluginInvokedInventoryOpenList.add(player);
                this.instance.getScheduler().runSyncForEntity(() -> {

                    player.openInventory(primary_inv);

                    // Removal is queued as a separate async task that runs after openInventory has
                    // returned.
                    this.instance.getScheduler().runAsync(() -> this.pluginInvokedInventoryOpenList.remove(player));

                }, player);

            }

        }

    }


}
