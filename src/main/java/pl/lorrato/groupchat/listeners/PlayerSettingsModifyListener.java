/*
 * Queues changed player settings for saving in the player settings manager. When the change is a
 * sound-notification number change that actually changes the sound, it also reloads the player's
 * last sound menu asynchronously so the menu shows the new selection.
 */
package pl.lorrato.groupchat.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.PlayerSettings;
import pl.lorrato.groupchat.events.PlayerSettingsModifyEvent;
import pl.lorrato.groupchat.events.PlayerSoundNotificationsNumberModifyEvent;
import pl.lorrato.groupchat.inventories.SoundInventory;

public class PlayerSettingsModifyListener implements Listener {

    private GroupChat instance;

    public PlayerSettingsModifyListener(GroupChat plugin) {
        this.instance = plugin;
    }

    @EventHandler 
    public void onModify(PlayerSettingsModifyEvent e) {
        PlayerSettings settings = e.getPlayerSettings();
        // Every settings event is queued, including the sound subtype handled below.
        this.instance.getManagers().getPlayerSettingsManager().addPendingChanges(settings);

        if (e instanceof PlayerSoundNotificationsNumberModifyEvent) {
            
            PlayerSoundNotificationsNumberModifyEvent soundNumberModifyEvent = (PlayerSoundNotificationsNumberModifyEvent) e;

            // If the old and new sound IDs are equal, the menu is not reloaded.
            if (soundNumberModifyEvent.getOldSoundID() != soundNumberModifyEvent.getNewSoundID()) {
                SoundInventory soundInv = this.instance.getManagers().getPlayerTempDataManager().getData(e.getPlayerSettings().getPlayerUUID()).getLastSoundInventory();
                // The menu is null when the player has no stored sound inventory, and then nothing
                // needs refreshing.
                if (soundInv != null) {
                    this.instance.getScheduler().runAsync(() -> {
                        soundInv.load();
                    });
                }
            }

        }

    }
    
}
