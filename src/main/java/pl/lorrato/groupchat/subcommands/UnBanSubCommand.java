/*
 * Lifts a ban in the caller's current group. A player with groupchat.unban needs a current group
 * and a rank value of at least 3 in it, then names the target. The name is resolved to a UUID, and
 * if that UUID is in the group's banned set it is removed. The unbanned player is told if online,
 * the other members are told, the actor gets a confirmation, and a group modify event is scheduled
 * for the next tick. Each failed check sends one message and stops.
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

public class UnBanSubCommand {

    private GroupChat instance;

    public UnBanSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (player.hasPermission("groupchat.unban")) {
                Group currentPlayerGroup;
                // The current group is tested for null through the UUID lookup, then fetched again
                // through the Player overload to get the value used below.
                if (instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId()) != null) {
                    currentPlayerGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player);
                } else {
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_ACTIVE_GROUP);
                    return;
                }
                int actorRank = instance.getUtils().getGroupUtils().getPlayerRankValue(player.getUniqueId(), currentPlayerGroup);
                // Rank values below 3 get the no-permission message even when the player holds
                // groupchat.unban. For example, rank 2 is refused, while 3 or higher goes on.
                if (actorRank >= 3) {
                    if (args.length == 2) {
                        // Self-targeting is caught with a case-insensitive name comparison, so
                        // "Alex" typed by Alex or alex both match. That case answers with
                        // INFO_OWNER_CANNOT_LEAVE.
                        if (!player.getName().equalsIgnoreCase(args[1])) {
                            // A null UUID means the typed name could not be resolved, which gives
                            // INFO_PLAYER_NOT_FOUND.
                            UUID unbannedUUID = instance.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(args[1]);
                            if (unbannedUUID != null) {
                                if (currentPlayerGroup.isBanned(unbannedUUID)) {
                                    // The UUID is removed from the banned set, and the set is
                                    // stored back through setBannedPlayers so the group records
                                    // the change.
                                    Set<UUID> bannedPlayers = currentPlayerGroup.getBannedPlayers();
                                    bannedPlayers.remove(unbannedUUID);
                                    currentPlayerGroup.setBannedPlayers(bannedPlayers);
                                    // Bukkit.getPlayer returns null for an offline player, so only
                                    // an online target gets the direct notice; the ban is lifted
                                    // either way.
                                    Player unbannedPlayer = Bukkit.getPlayer(unbannedUUID);
                                    if (unbannedPlayer != null) {
                                        instance.getMessenger().sendMessage(unbannedPlayer, instance.getMessages().INFO_YOU_NOW_UNBANNED.replace("<group>", currentPlayerGroup.getName()));
                                    }
                                    List<UUID> excludedRecipients = Arrays.asList(player.getUniqueId());
                                    // In the broadcast, <player> is filled from the name as typed
                                    // and <executor> from the sender's name. The actor's
                                    // confirmation below fills <player> from getPlayerNameFromUUID
                                    // instead.
                                    instance.getUtils().getGroupUtils().messageAllGroupMembers(currentPlayerGroup,
                                            excludedRecipients,
                                            instance.getMessages().INFO_PLAYER_NOW_UNBANNED.replaceAll("<player>", args[1]).replaceAll("<executor>", sender.getName()));
                                    instance.getMessenger().sendMessage(player, instance.getMessages().INFO_PLAYER_UNBANNED_ACTOR
                                            .replaceAll("<player>", instance.getUtils().getMainUtils().getPlayerNameFromUUID(unbannedUUID))
                                            .replace("<group>", currentPlayerGroup.getName()));
                                    // The group modify event is scheduled only after the banned
                                    // set has been stored and all the messages sent.
                                    instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(currentPlayerGroup);
                                } else {
                                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_NOT_BANNED.replaceAll("<player>", args[1]));
                                }
                            } else {
                                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_NOT_FOUND);
                            }
                        } else {
                            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_OWNER_CANNOT_LEAVE);
                        }
                    } else {
                        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_ENTER_PLAYER_NAME);
                    }
                } else {
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
                }
            } else {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
            }
        } else {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
        }
    }
}
