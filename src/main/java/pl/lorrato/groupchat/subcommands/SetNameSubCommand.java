/*
 * Lets the owner of a player's current group rename it to the second argument, after checking that
 * no group is found under that name and that it fits the short name limit. Unlike the description
 * and display name commands, no space code is decoded. After the rename, members are told and a
 * group modify event is scheduled for the next tick.
 */
package pl.lorrato.groupchat.subcommands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class SetNameSubCommand {

	private GroupChat instance;
	
	public SetNameSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}
	
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission("groupchat.setname")) {
				// Only args[1] becomes the new name, and extra arguments are ignored.
				if (args.length >= 2) {
					Group currentGroup = this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
					if (currentGroup != null) {
						if (currentGroup.getOwner().equals(player.getUniqueId())) {
							String newName = args[1];
							// The existing-name check runs before the length check, so a name that
							// is both taken and too long is reported as existing.
							if (this.instance.getManagers().getGroupsManager().getGroup(newName) != null) {
								this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_GROUP_EXISTS);
								return;
							}
							// The length is measured after trimming; for example, with a limit of
							// 8, "abcdefgh " passes and is stored with its trailing space.
							if (newName.trim().length() > this.instance.getSettings().GROUP_SHORTNAME_MAXLENGTH) {
								this.instance.getMessenger().sendMessage(player, this.instance.getMessages()
										.INFO_VALUE_TOO_LONG
										.replaceAll("<max>", String.valueOf(this.instance.getSettings().GROUP_SHORTNAME_MAXLENGTH)));
								return;
							}
							
							// The short name is changed before the notice and the event so both
							// reflect it.
							currentGroup.setShortName(newName);
							this.instance.getUtils().getGroupUtils().messageAllGroupMembers(currentGroup, this.instance.getMessages().INFO_NAME_SET.replace("<name>", newName));
							this.instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(currentGroup);
						} else {
							this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_OWNER);
						}
					} else {
						this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_ACTIVE_GROUP);
					}
				} else {
					this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().HELP_COMMAND_SETNAME);
				}
			} else {
				this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_PERMISSION);
			}
		} else {
			this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}

}
