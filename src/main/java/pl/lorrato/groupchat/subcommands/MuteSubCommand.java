/*
 * Mutes one member of the sender's current group. The sender must be a player with groupchat.mute
 * who is a moderator or owner and who names exactly one target. The checks run as nested ifs, and
 * the else chain at the bottom pairs each failure message with its check in reverse order. On
 * success, the target's UUID is added to the group's muted set and the set is written back. A
 * group modify event is then scheduled for the next tick, and the target, the rest of the group
 * and the executor are each told.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class MuteSubCommand {
    private GroupChat instance;

    public MuteSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;

            if (player.hasPermission("groupchat.mute")) {
                Group currentPlayerGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player);
                if (currentPlayerGroup != null) {
                    if (instance.getUtils().getGroupUtils().isPlayerModeratorOrOwner(player, currentPlayerGroup)) {
                        // args[1] is the target name; any other argument count only prompts for a
                        // player name.
                        if (args.length == 2) {
                            String targetPlayerName = args[1];
                            // Muting yourself is caught by a case-insensitive name comparison
                            // before any UUID lookup.
                            if (!player.getName().equalsIgnoreCase(targetPlayerName)) {
                                UUID targetUUID = instance.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(targetPlayerName);
                                if (targetUUID != null) {
                                    if (currentPlayerGroup.isMember(targetUUID)) {
                                        // The group utilities decide rank protection from both
                                        // UUIDs, so a protected target is refused before their
                                        // muted state is even read.
                                        if (!instance.getUtils().getGroupUtils().isTargetProtectedByRank(player.getUniqueId(), targetUUID, currentPlayerGroup)) {
                                            if (!currentPlayerGroup.isMuted(targetUUID)) {
                                                // The target is added to the set returned by the
                                                // group, and the set is then passed back through
                                                // setMutedPlayers so the group holds the new entry.
                                                Set<UUID> currentMuted = currentPlayerGroup.getMutedPlayers();
                                                currentMuted.add(targetUUID);
                                                currentPlayerGroup.setMutedPlayers(currentMuted);
                                                instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(currentPlayerGroup);

                                                // Only an online target gets the direct notice; an
                                                // offline target is still muted but is told nothing
                                                // here.
                                                Player onlineTarget = Bukkit.getPlayer(targetUUID);
                                                if (onlineTarget != null) {
                                                    instance.getMessenger().sendMessage(onlineTarget,
                                                            instance.getMessages().INFO_YOU_NOW_MUTED.replace("<group>", currentPlayerGroup.getName()));
                                                }

                                                // The executor is excluded from the group broadcast
                                                // and is sent the same text directly on the next
                                                // call.
                                                List<UUID> excludedRecipients = Arrays.asList(player.getUniqueId());
                                                instance.getUtils().getGroupUtils().messageAllGroupMembers(currentPlayerGroup, excludedRecipients,
                                                        instance.getMessages().INFO_PLAYER_NOW_MUTED.replaceAll("<player>", targetPlayerName).replaceAll("<executor>", sender.getName()));
                                                instance.getMessenger().sendMessage(player,
                                                        instance.getMessages().INFO_PLAYER_NOW_MUTED.replaceAll("<player>", targetPlayerName).replaceAll("<executor>", sender.getName()));
                                            } else
                                                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_ALREADY_MUTED.replaceAll("<player>", args[1]));
                                        } else
                                            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_CANNOT_MUTE_HIGHER_RANK.replaceAll("<player>", args[1]));
                                    } else
                                        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_NOT_IN_GROUP.replaceAll("<player>", args[1]));
                                } else
                                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_NOT_FOUND);
                            } else
                                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_CANNOT_MUTE_YOURSELF);
                        } else
                            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_ENTER_PLAYER_NAME);
                    } else
                        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
                } else
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_ACTIVE_GROUP);
            } else
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
        } else
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
    }
}
