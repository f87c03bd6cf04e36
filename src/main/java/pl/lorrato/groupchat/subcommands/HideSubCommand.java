/*
 * Hides one named group from a player's chat by removing the group's ID from the active groups in
 * the player's settings. The checks run in order: the sender is a player with the hide permission,
 * exactly one group name is given, the group exists, it is currently active for the player, and
 * the player belongs to it. Only then are the settings changed and a settings modify event
 * scheduled for the next tick.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.PlayerSettings;

public class HideSubCommand {

	private GroupChat instance;

	public HideSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}

	public void execute(CommandSender sender, String[] cmdArgs) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission("groupchat.hide")) {
				// Requires exactly one argument after the subcommand, and the group is looked up
				// by cmdArgs[1].
				if (cmdArgs.length == 2) {
					Group group = this.instance.getManagers().getGroupsManager().getGroup(cmdArgs[1]);
					if (group != null) {
						List<Group> activeMessageGroups = this.instance.getUtils().getGroupUtils()
								.getPlayerActiveMessagesGroups(player.getUniqueId());
						// The active check comes before membership, so a group that is not active
						// gets the already-hidden reply even if the player is not a member.
						if (activeMessageGroups.contains(group)) {
							List<Group> groups = this.instance.getUtils().getGroupUtils()
									.getAllPlayerGroups(player.getUniqueId());
							boolean isInGroup = false;
							// Membership is decided by comparing group IDs, not object identity.
							for (Group g : groups) {
								if (g.getID().equals(group.getID())) {
									isInGroup = true;
									break;
								}
							}

							if (isInGroup) {
								PlayerSettings settings = this.instance.getManagers().getPlayerSettingsManager()
										.getPlayerSettings(player.getUniqueId());
								// The updated ID set is passed back through setActiveGroups, and
								// the modify event is then queued for the next tick.
								Set<Long> activeGroups = settings.getActiveGroups();
								activeGroups.remove(group.getID());
								settings.setActiveGroups(activeGroups);
								this.instance.getUtils().getMainUtils()
										.sendPlayerSettingsModifyEventOnNextTick(settings);
								this.instance.getMessenger().sendMessage(sender,
										this.instance.getMessages().INFO_YOU_GROUP_SHOW_OFF.replace("<group>",
												group.getName()));
							} else {
								this.instance.getMessenger().sendMessage(player,
										this.instance.getMessages().INFO_YOU_NOT_MEMBER);
							}
						} else {
							this.instance.getMessenger().sendMessage(sender,
									this.instance.getMessages().INFO_GROUP_ALREADY_HIDDEN.replace("<group>",
											group.getName()));
						}
					} else {
						this.instance.getMessenger().sendMessage(player,
								this.instance.getMessages().INFO_GROUP_NOT_EXISTS);
					}
				} else {
					this.instance.getMessenger().sendMessage(sender,
							this.instance.getMessages().INFO_TYPE_SHORTNAME);
				}
			} else {
				this.instance.getMessenger().sendMessage(sender,
						this.instance.getMessages().INFO_NO_PERMISSION);
			}
		} else {
			this.instance.getMessenger().sendMessage(sender,
					this.instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}
}
