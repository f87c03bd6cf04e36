/*
 * Lets the owner of a player's current group replace its description with the second argument. It
 * checks, in nested order, for a player sender, permission, argument count, active group and
 * ownership. The space code is then turned into spaces and the length is checked, and the
 * description is stored. Finally members are told, and a group modify event is scheduled for the
 * next tick.
 */
package pl.lorrato.groupchat.subcommands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class SetDescriptionSubCommand {

	private GroupChat instance;
	
	public SetDescriptionSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}
	
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission("groupchat.setdescription")) {
				// Only args[1] is used, and any words after it are dropped, so a description with
				// spaces has to be typed using the space code.
				if (args.length >= 2) {
					Group currentGroup = this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
					if (currentGroup != null) {
						if (currentGroup.getOwner().equals(player.getUniqueId())) {
							// replaceAll reads the space code setting as a regular expression, and
							// every match becomes a single space.
							String newDescription = args[1].replaceAll(this.instance.getSettings().SPACE_CODE_IN_COMMANDS, " ");
							// The length is checked on the trimmed text, but the untrimmed text is
							// stored; for example, with a maximum of 5, "abc  " passes as length 3
							// and keeps its trailing spaces.
							if (newDescription.trim().length() > this.instance.getSettings().GROUP_DESCRIPTION_MAXLENGTH) {
								this.instance.getMessenger().sendMessage(player, this.instance.getMessages()
										.INFO_VALUE_TOO_LONG
										.replaceAll("<max>", String.valueOf(this.instance.getSettings().GROUP_DESCRIPTION_MAXLENGTH)));
								return;
							}
							// The description is changed before members are told and before the
							// event is scheduled, so both see the new value.
							currentGroup.setDescription(newDescription);
							this.instance.getUtils().getGroupUtils().messageAllGroupMembers(currentGroup, this.instance.getMessages().INFO_DESCRIPTION_SET.replace("<description>", newDescription));
							this.instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(currentGroup);
						} else {
							this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_OWNER);
						}
					} else {
						this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_ACTIVE_GROUP);
					}
				} else {
					this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().HELP_COMMAND_SETDESCRIPTION);
				}
			} else {
				this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_PERMISSION);
			}
		} else {
			this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}

}
