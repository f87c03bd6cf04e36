/*
 * Lets the owner of a player's current group set its display name from the second argument, with
 * the same checks as the description command. The space code is turned into spaces, the trimmed
 * length is checked against the display name limit, and the value is stored. Then members are told
 * and a group modify event is scheduled for the next tick.
 */
package pl.lorrato.groupchat.subcommands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class SetDisplayNameSubCommand {

	private GroupChat instance;
	
	public SetDisplayNameSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}
	
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission("groupchat.setdisplayname")) {
				// Two or more arguments are accepted, but only args[1] is read, so spaces must
				// come from the space code.
				if (args.length >= 2) {
					Group currentGroup = this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
					if (currentGroup != null) {
						if (currentGroup.getOwner().equals(player.getUniqueId())) {
							// The space code setting is used as a regular expression, so every
							// match becomes one space.
							String newDisplayName = args[1].replaceAll(this.instance.getSettings().SPACE_CODE_IN_COMMANDS, " ");
							// The limit is compared with the trimmed length, while the stored
							// value keeps any leading or trailing spaces; with a limit of 10, "
							// abcdefghij  " passes.
							if (newDisplayName.trim().length() > this.instance.getSettings().GROUP_DISPLAYNAME_MAXLENGTH) {
								this.instance.getMessenger().sendMessage(player, this.instance.getMessages()
										.INFO_VALUE_TOO_LONG
										.replaceAll("<max>", String.valueOf(this.instance.getSettings().GROUP_DISPLAYNAME_MAXLENGTH)));
								return;
							}
							// Setting the name first means the member notice and the next-tick
							// event both carry the new display name.
							currentGroup.setDisplayName(newDisplayName);
							this.instance.getUtils().getGroupUtils().messageAllGroupMembers(currentGroup, this.instance.getMessages().INFO_DISPLAYNAME_SET
									.replace("<displayname>", newDisplayName));
							this.instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(currentGroup);
						} else {
							this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_OWNER);
						}
					} else {
						this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_ACTIVE_GROUP);
					}
				} else {
					this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().HELP_COMMAND_SETDISPLAYNAME);
				}
			} else {
				this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_PERMISSION);
			}
		} else {
			this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}

}
