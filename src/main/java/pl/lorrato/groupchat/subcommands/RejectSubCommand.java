/*
 * Lets a player turn down a pending invitation to a group named in the command. It checks in order
 * that the sender is a player, that they have the reject permission, that exactly one group name
 * follows, that the group exists and that an invitation exists. Only after all of these pass is
 * the invitation removed and both the player and the group's members told. When the argument count
 * is wrong, the reply depends on whether the player has any invitations at all.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.Invitation;

public class RejectSubCommand {

	private GroupChat instance;
	
	public RejectSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}
	
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission("groupchat.reject")) {
				// Exactly two arguments are required; only the second, the group name, is read
				// here.
				if (args.length == 2) {
					String groupName = args[1];
					Group group = this.instance.getManagers().getGroupsManager().getGroup(groupName);
					if (group != null) {
						// The invitation is looked up by both the player's UUID and the group ID,
						// so an invitation to a different group does not match.
						Invitation inv = this.instance.getManagers().getInvitationsManager().getInvitation(player.getUniqueId(), group.getID());
						if (inv != null) {
							// The invitation is removed before any message is sent, so the notices
							// below report a change that has already happened.
							this.instance.getManagers().getInvitationsManager().removeInvitation(inv);
							this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_YOU_REJECTED_INVITATION.replace("<group>", group.getName()));
							this.instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), group, new ArrayList<>(), this.instance.getMessages()
									.INFO_PLAYER_REJECTED_INVITATION
									.replaceAll("<player>", player.getName()));
						} else {
							this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_NOT_INVITED_THIS_GROUP);
						}
					} else {
						this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_GROUP_NOT_EXISTS);
					}
				} else {
					// Any other argument count ends here: a player with at least one invitation is
					// asked for a group name, and one with none is told they are not invited.
					if (!this.instance.getManagers().getInvitationsManager().getAllInvitationsForPlayer(player).isEmpty()) {
						this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_ENTER_GROUP_NAME);
					} else {
						this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_NOT_INVITED);
					}
				}
			} else {
				this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_NO_PERMISSION);
			}
		} else {
			this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}

}
