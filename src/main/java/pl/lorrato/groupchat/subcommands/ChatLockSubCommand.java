/*
 * Locks the chat of the sender's current group. The sender must be a player with the lock
 * permission and a rank value of at least 3 in that group. If the chat is not already locked, it
 * sets the flag and queues a group-modify event for the next tick. It then sends the same lock
 * notice to the other members and to the actor.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class ChatLockSubCommand {

    private GroupChat instance;

    public ChatLockSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {

        if (!(sender instanceof Player)) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("groupchat.lock")) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }

        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());

        if (currentGroup == null) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_ACTIVE_GROUP);
            return;
        }

        int rankValue = instance.getUtils().getGroupUtils().getPlayerRankValue(player.getUniqueId(), currentGroup);

        // Uses the same rank threshold of 3 as banning, but answers with INFO_NO_REQUIRED_RANK
        // rather than INFO_NO_PERMISSION.
        if (rankValue < 3) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_REQUIRED_RANK);
            return;
        }

        // Returns before any change when the chat is already locked, so no event is queued and no
        // notice is repeated.
        if (currentGroup.isChatLocked()) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_GROUP_CHAT_ALREADY_LOCKED);
            return;
        }

        currentGroup.setChatLocked(true);

        instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(currentGroup);

        // The actor is excluded from the broadcast and sent the same text directly below, so they
        // receive it exactly once.
        List<UUID> excluded = Arrays.asList(player.getUniqueId());

        instance.getUtils().getGroupUtils().messageAllGroupMembers(currentGroup, excluded, instance.getMessages().INFO_GROUP_CHAT_NOW_LOCKED.replaceAll("<executor>", player.getName()));
        instance.getMessenger().sendMessage(player, instance.getMessages().INFO_GROUP_CHAT_NOW_LOCKED.replaceAll("<executor>", player.getName()));

    }
}
