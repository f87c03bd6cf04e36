/*
 * Schedules a delayed check after a player joins and tells them how many invitations are waiting
 * for them. The check is skipped when join notifications are disabled in the settings.
 */
package pl.lorrato.groupchat.listeners;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Invitation;

public class PlayerJoinListener implements Listener {

    private GroupChat plugin;

    public PlayerJoinListener(GroupChat plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {

        Player player = event.getPlayer();

        if (this.plugin.getSettings().POST_JOIN_INVITATIONS_NOTIFY_ENABLED) {

            // The configured delay is passed unchanged to runSyncLater, so the check runs later on
            // the synchronous scheduler.
            long delay = this.plugin.getSettings().POST_JOIN_INVITATIONS_NOTIFY_DELAY;
            this.plugin.getScheduler().runSyncLater(() -> {
                checkNotifyInvitations(player);
            }, delay);

        }
    }

    /**
     * Players with no invitations get no message at all, rather than a count of zero.
     */
    private void checkNotifyInvitations(Player player) {
        List<Invitation> invitations = this.plugin.getManagers().getInvitationsManager().getAllInvitationsForPlayer(player);

        if (invitations.isEmpty()) {
            return;
        }

        // replaceAll treats "<number>" as a regular expression. It has no special characters, so
        // it matches literally. For example, three invitations produce "3".
        this.plugin.getMessenger().sendMessage(player, this.plugin.getMessages().INFO_INVITATIONS_NOTIFY.replaceAll("<number>", String.valueOf(invitations.size())));
    }

}
