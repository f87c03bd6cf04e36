/*
 * Lets the owner of a player's current group switch it between public and private using a number
 * in the second argument. A non-numeric argument, or the wrong number of arguments, gets the
 * type-number message. A number that is numeric but neither 0 nor 1 gets the set type help. Only a
 * successful change notifies members and schedules a group modify event for the next tick. Member
 * notices go through the overload that takes the console as the sender.
 */
package pl.lorrato.groupchat.subcommands;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.GroupType;
import pl.lorrato.groupchat.utils.Utils;

public class SetTypeSubCommand {

	private GroupChat instance;
	
	public SetTypeSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}
	
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission("groupchat.settype")) {
				if (args.length == 2) {
					if (this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId()) != null) {
						Group group = this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
						if (group.getOwner().equals(player.getUniqueId())) {
							// isInteger is checked first, so Integer.valueOf is only reached for
							// input that isInteger accepts.
							if (Utils.isInteger(args[1])) {
								int number = Integer.valueOf(args[1]);
								// 0 maps to PUBLIC and 1 maps to PRIVATE; for example, "1" makes
								// the group private and "2" shows the help.
								if (number == 0) {
									group.setType(GroupType.PUBLIC);
									// The type name put into the notice comes from the configured
									// messages, not from the enum constant.
									this.instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), group, this.instance.getMessages()
											.INFO_TYPE_SET
											.replaceAll("<type>", this.instance.getMessages().GROUP_TYPE_PUBLIC));
								} else if (number == 1) {
									group.setType(GroupType.PRIVATE);
									this.instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), group, this.instance.getMessages()
											.INFO_TYPE_SET
											.replaceAll("<type>", this.instance.getMessages().GROUP_TYPE_PRIVATE));
								} else {
									instance.getMessenger().sendMessage(sender, this.instance.getMessages().HELP_COMMAND_SET_TYPE);
									// Returning here skips the modify event, since the type was
									// not changed.
									return;
								}
								// Reached only after the type was set to 0 or 1, so an event is
								// scheduled only when a type was applied.
								this.instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(group);
							} else {
								this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_TYPE_NUMBER);
							}
						} else {
							this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_OWNER);
						}
					} else {
						this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_ACTIVE_GROUP);
					}
				} else {
					// A wrong argument count gets the same message as a non-numeric value.
					this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_TYPE_NUMBER);
				}
			} else {
				this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_PERMISSION);
			}
		} else {
			this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}

}
