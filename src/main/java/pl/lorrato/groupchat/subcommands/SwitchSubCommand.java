/*
 * Changes which group a player's messages go to by setting the named group's ID as the current
 * group in their PlayerSettings. The checks run in order: player sender, groupchat.switch
 * permission, exactly one group name, group exists, membership, not already current. Each failed
 * check sends one message. After a switch, a settings modify event is scheduled for the next tick.
 * If ANNOUNCE_PLAYER_GROUP_SWITCH is on, members of the old and new groups are told, with the
 * switching player left out.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.PlayerSettings;

public class SwitchSubCommand {

    private GroupChat instance;

    public SwitchSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (player.hasPermission("groupchat.switch")) {
                if (args.length == 2) {
                    Group selectedGroup = instance.getManagers().getGroupsManager().getGroup(args[1]);
                    if (selectedGroup == null) {
                        instance.getMessenger().sendMessage(player, instance.getMessages().INFO_GROUP_NOT_EXISTS);
                        return;
                    }
                    if (selectedGroup.isMember(player)) {
                        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
                        // currentGroup is null when the player has no current group; that case
                        // skips the comparison and goes straight to the switch. Groups are
                        // compared by ID, not by object.
                        if (currentGroup != null && currentGroup.getID().equals(selectedGroup.getID())) {
                            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_ALREADY_CURRENT_GROUP);
                        } else {
                            PlayerSettings playerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUniqueId());
                            playerSettings.setCurrentGroupID(selectedGroup.getID());
                            instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(playerSettings);
                            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_YOU_GROUP_SWITCHED.replace("<group>", selectedGroup.getName()));
                            if (instance.getSettings().ANNOUNCE_PLAYER_GROUP_SWITCH) {
                                // A one-element list holding only the actor's UUID serves as the
                                // exclusion list for both announcements.
                                List<UUID> excludedRecipients = Arrays.asList(player.getUniqueId());
                                // The old group is told only if there was one. Its message also
                                // names the new group, because <group> is filled from
                                // selectedGroup in both calls.
                                if (currentGroup != null) {
                                    instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), currentGroup, excludedRecipients, instance.getMessages().INFO_PLAYER_GROUP_SWITCHED
                                            .replaceAll("<player>", player.getName())
                                            .replace("<group>", selectedGroup.getName()));
                                }
                                // Both announcements pass Bukkit.getConsoleSender() as the sender
                                // argument and use the same text, so members of the new group see
                                // the same line as members of the old one.
                                instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), selectedGroup, excludedRecipients, instance.getMessages().INFO_PLAYER_GROUP_SWITCHED
                                        .replaceAll("<player>", player.getName())
                                        .replace("<group>", selectedGroup.getName()));
                            }
                        }
                    } else {
                        instance.getMessenger().sendMessage(player, instance.getMessages().INFO_YOU_NOT_MEMBER_SELECTED_GROUP);
                    }
                } else {
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_TYPE_SHORTNAME);
                }
            } else {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
            }
        } else {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
        }
    }
}
