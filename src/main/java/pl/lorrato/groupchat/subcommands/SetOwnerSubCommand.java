/*
 * Hands ownership of the player's current group to another member named in the command. Only the
 * current owner may do this, and exactly one name must follow. The name must resolve to a UUID,
 * that UUID must belong to a member of the group, and it must not already be the owner. On success
 * the owner is replaced, all members are told, and a group modify event is scheduled for the next
 * tick.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class SetOwnerSubCommand {

	private GroupChat instance;

	public SetOwnerSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}

	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission("groupchat.setowner")) {
				// Exactly two arguments are required; both fewer and more reach the prompt asking
				// for a player name.
				if (args.length == 2) {
					if (this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId()) != null) {
						Group group = this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
						if (group.getOwner().equals(player.getUniqueId())) {
							String newOwnerName = args[1];
							// A null UUID means the name could not be resolved, which is reported
							// as player not found.
							UUID newOwnerUUID = this.instance.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(newOwnerName);
							if (newOwnerUUID != null) {
								// Only a member of this group can receive ownership; a known
								// player outside it is refused by name.
								if (group.isMember(newOwnerUUID)) {
									// The sender has already been confirmed as owner, so this
									// branch rejects an owner naming themselves.
									if (!newOwnerUUID.equals(group.getOwner())) {
										// After this call the former owner fails the owner checks
										// used by the set name, description, display name, type
										// and owner commands.
										group.setOwner(newOwnerUUID);
										
										this.instance.getUtils().getGroupUtils().messageAllGroupMembers(group, this.instance.getMessages()
												.INFO_OWNER_SET
												.replaceAll("<player>", newOwnerName));
										
										this.instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(group);
									} else {
										this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_PLAYER_ALREADY_OWNER);
									}
								} else {
									this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_PLAYER_NOT_IN_GROUP.replaceAll("<player>", newOwnerName));
								}
							} else {
								this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_PLAYER_NOT_FOUND);
							}
						} else {
							this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_OWNER);
						}
					} else {
						this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_ACTIVE_GROUP);
					}
				} else {
					// Reached for any argument count other than two.
					this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_ENTER_PLAYER_NAME);
				}
			} else {
				this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_PERMISSION);
			}
		} else {
			this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}

}
