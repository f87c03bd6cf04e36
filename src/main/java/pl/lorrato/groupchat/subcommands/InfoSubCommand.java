/*
 * Sends a group's information to the sender. With no extra argument it uses the player's own
 * current group. With a name in args[1] it uses that group, which a non-player sender may also
 * request. A missing permission, no current group, a non-player sender without a name, or an
 * unknown name each get their own message.
 */
package pl.lorrato.groupchat.subcommands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class InfoSubCommand {

    private GroupChat instance;

    public InfoSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("groupchat.info")) {

            // An empty args array matches neither branch, and nothing is sent.
            if(args.length == 1) {
                if(sender instanceof Player) {
                    Player player = (Player) sender;

                    if(this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId()) != null) {
                        Group group = this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
                        this.instance.getUtils().getGroupUtils().sendGroupInfo(sender, group);
                    } else instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_ACTIVE_GROUP);
                } else  instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
            } else if (args.length >= 2) {
                // Arguments after args[1] are ignored, and this branch does not need a player
                // sender.
                Group group = this.instance.getManagers().getGroupsManager().getGroup(args[1]);

                if(group != null) this.instance.getUtils().getGroupUtils().sendGroupInfo(sender, group);
                else instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_GROUP_NOT_EXISTS);
            }

        } else instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
    }

}
