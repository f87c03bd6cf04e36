/*
 * Decides whether an inventory event belongs to one of the GUI screens last opened for a player.
 * Each check reads the player's temporary data, takes the most recent screen of one kind, and
 * tests whether the event's inventory is among that screen's pages. A missing screen or a
 * non-matching inventory gives false. Only the latest screen of each kind is kept, so pages from
 * an earlier screen of the same kind no longer match.
 */
package pl.lorrato.groupchat.utils;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryEvent;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.PlayerTempData;
import pl.lorrato.groupchat.inventories.MessageActionsInventory;
import pl.lorrato.groupchat.inventories.MessagesInventory;
import pl.lorrato.groupchat.inventories.SoundDetailsInventory;
import pl.lorrato.groupchat.inventories.SoundInventory;

public class InventoryEventUtils {
    private GroupChat instance;

    public InventoryEventUtils(GroupChat plugin) {
        instance = plugin;
    }

    public boolean isValidSoundInventory(InventoryEvent e, Player player) {
        PlayerTempData playerTempData = instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId());
        SoundInventory lastSoundInv = playerTempData.getLastSoundInventory();
        if (lastSoundInv != null) {
            // Compares the event's inventory with the stored pages through List.contains.
            if (lastSoundInv.getPages().contains(e.getInventory())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other three checks, this one accepts only click events.
     */
    public boolean isValidSoundDetailsInventory(InventoryClickEvent e, Player player) {
        PlayerTempData playerTempData = instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId());
        SoundDetailsInventory lastSoundDetailsInv = playerTempData.getLastSoundDetailsInventory();
        if (lastSoundDetailsInv != null) {
            // Matches only pages of the most recently stored sound details screen for this player.
            if (lastSoundDetailsInv.getPages().contains(e.getInventory())) {
                return true;
            }
        }
        return false;
    }

    public boolean isValidMessagesInventory(InventoryEvent e, Player player) {
        PlayerTempData playerTempData = instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId());
        MessagesInventory lastMessagesInv = playerTempData.getLastMessagesInventory();
        if (lastMessagesInv != null) {
            // Matches only pages of the most recently stored messages screen for this player.
            if (lastMessagesInv.getPages().contains(e.getInventory())) {
                return true;
            }
        }
        return false;
    }

    public boolean isValidMessageActionsInventory(InventoryEvent e, Player player) {
        PlayerTempData playerTempData = instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId());
        MessageActionsInventory lastMessageActionsInv = playerTempData.getLastMessageActionsInventory();
        if (lastMessageActionsInv != null) {
            // Matches only pages of the most recently stored message actions screen for this
            // player.
            if (lastMessageActionsInv.getPages().contains(e.getInventory())) {
                return true;
            }
        }
        return false;
    }
}
