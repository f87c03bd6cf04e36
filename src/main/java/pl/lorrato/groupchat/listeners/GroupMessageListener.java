/*
 * Forwards every group chat message to online spies who are not part of that group, and optionally
 * to the console. All the lookups and sends run on an asynchronous task.
 */
package pl.lorrato.groupchat.listeners;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.PlayerSettings;
import pl.lorrato.groupchat.events.GroupMessageEvent;

public class GroupMessageListener implements Listener {

    private GroupChat instance;

    public GroupMessageListener(GroupChat plugin) {
        this.instance = plugin;
    }

    @EventHandler
    public void onMessage(GroupMessageEvent e) {

        // Name resolution and the scan over online players run off the event thread.
        this.instance.getScheduler().runAsync(() -> {

            Message message = e.getMessage();
            String senderName = instance.getUtils().getMainUtils().getPlayerNameFromUUID(message.getSenderUUID());
            Group group = instance.getManagers().getGroupsManager().getGroup(message.getGroupID());
            // A message whose group ID no longer resolves is still relayed, with "-" shown as the
            // group name.
            String groupName = group != null ? group.getName() : "-";
            // A player receives the spy copy only after passing four filters in order: they are
            // not the sender, not a member of the group, hold groupchat.spy, and have spying
            // turned on in their settings.
            for (Player onlinePlayer : this.instance.getUtils().getMainUtils().getOnlinePlayersSafe()) {

                if (message.getSenderUUID().equals(onlinePlayer.getUniqueId())) {
                    continue;
                }

                if (this.instance.getUtils().getGroupUtils().isPlayerMemberInGroup(onlinePlayer, message.getGroupID())) {
                    continue;
                }

                if (!onlinePlayer.hasPermission("groupchat.spy")) {
                    continue;
                }

                PlayerSettings settings = this.instance.getManagers().getPlayerSettingsManager().getPlayerSettings(onlinePlayer.getUniqueId());

                if (!settings.isMessageSpyEnabled()) {
                    continue;
                }

                // The empty custom prefix means the spy format string is sent without the
                // messenger's usual prefix.
                this.instance.getMessenger().sendMessageWithCustomPrefix(onlinePlayer, this.instance.getMessages().SPY_MESSAGE_FORMAT.replace("<sender>", senderName).replace("<group>", groupName).replace("<message>", message.getMessageContent()), "");
            }
            // The console copy is sent once after the loop, whether or not any player received
            // one.
            if (this.instance.getSettings().SPY_IN_CONSOLE) {
                this.instance.getMessenger().sendMessageWithCustomPrefix(Bukkit.getConsoleSender(), this.instance.getMessages().SPY_MESSAGE_FORMAT.replace("<sender>", senderName).replace("<group>", groupName).replace("<message>", message.getMessageContent()), "");
            }
        });
    }
}
