/*
 * Handles the show subcommand, which adds a group to the calling player's active groups in
 * PlayerSettings when the player belongs to it and it is not already shown. The checks run in a
 * fixed order: player sender, groupchat.show permission, exactly one group name, group exists, not
 * already active, membership. Each failed check sends one message and stops. After the settings
 * change, a modify event is scheduled for the next tick and the player is told the group is now
 * shown.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.PlayerSettings;

public class ShowSubCommand {

    private GroupChat instance;

    public ShowSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (player.hasPermission("groupchat.show")) {
                // args[0] is the subcommand word, so a length of 2 means exactly one group name.
                // For example, "show abc" passes, while "show" or "show a b" gets the shortname
                // hint.
                if (args.length == 2) {
                    Group selectedGroup = instance.getManagers().getGroupsManager().getGroup(args[1]);
                    if (selectedGroup == null) {
                        instance.getMessenger().sendMessage(player, instance.getMessages().INFO_GROUP_NOT_EXISTS);
                        return;
                    }
                    List<Group> activeMessagesGroups = instance.getUtils().getGroupUtils().getPlayerActiveMessagesGroups(player.getUniqueId());
                    // List.contains compares with equals, so a group already in the active-message
                    // list is reported and left as is rather than added again.
                    if (activeMessagesGroups.contains(selectedGroup)) {
                        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_GROUP_ALREADY_SHOWN.replace("<group>", selectedGroup.getName()));
                        return;
                    }
                    List<Group> playerGroups = instance.getUtils().getGroupUtils().getAllPlayerGroups(player.getUniqueId());
                    boolean isMember = false;
                    // Membership is matched by group ID, so a separate Group object with the same
                    // ID still counts as the player's group.
                    for (Group group : playerGroups) {
                        if (group.getID().equals(selectedGroup.getID())) {
                            isMember = true;
                            break;
                        }
                    }
                    if (isMember) {
                        PlayerSettings playerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUniqueId());
                        // The ID is added to the set from getActiveGroups, and the set is handed
                        // back through setActiveGroups so the settings object records it. Adding
                        // an ID that is already present leaves a Set unchanged.
                        Set<Long> activeGroups = playerSettings.getActiveGroups();
                        activeGroups.add(selectedGroup.getID());
                        playerSettings.setActiveGroups(activeGroups);
                        instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(playerSettings);
                        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_GROUP_SHOW_ON.replace("<group>", selectedGroup.getName()));
                    } else {
                        instance.getMessenger().sendMessage(player, instance.getMessages().INFO_YOU_NOT_MEMBER);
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
