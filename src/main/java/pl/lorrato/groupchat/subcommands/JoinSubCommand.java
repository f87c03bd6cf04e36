/*
 * Handles a player's request to join a group named in the second argument. Several checks run in
 * order, and each failed check sends one message and stops: the sender must be a player with
 * groupchat.join, the group must exist, and the player must be under the group cap unless they
 * hold groupchat.join.unlimited. A private group also needs a stored invitation or
 * groupchat.join.private, and the player must be neither a member nor banned. processJoin then
 * changes the group and the player's settings, schedules modify events for both and sends the join
 * messages.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.GroupType;
import pl.lorrato.groupchat.data.Invitation;
import pl.lorrato.groupchat.data.PlayerSettings;

public class JoinSubCommand {
	
	private GroupChat instance;
	
	public JoinSubCommand(GroupChat instance) {
		this.instance = instance;
	}
	
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			
			if (player.hasPermission("groupchat.join")) {
				
				// Any argument count other than exactly 2 falls through with no reply at all.
				if (args.length == 2) {
					String groupName = args[1];
					Group group = instance.getManagers().getGroupsManager().getGroup(groupName);
					Invitation inv = null;
					
					if (group != null) {
						// The cap counts groups that already contain the player: with
						// MAX_MEMBER_GROUPS at 3, a player in 3 groups is refused and a player in
						// 2 may join.
						if (instance.getManagers().getGroupsManager().getGroupsWithPlayer(player.getUniqueId()).size() >= instance.getSettings().MAX_MEMBER_GROUPS && !player.hasPermission("groupchat.join.unlimited")) {
							instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MAX_MEMBER_GROUPS);
							return;
						}
						
						boolean privateGroup = false;
						
						if (group.getType() == GroupType.PRIVATE) {
							privateGroup = true;
							// The invitation is looked up by player UUID and group ID. A null
							// result only gets past the check below when the sender holds
							// groupchat.join.private.
							inv = instance.getManagers().getInvitationsManager().getInvitation(player.getUniqueId(), group.getID());
							
							if (inv == null && !sender.hasPermission("groupchat.join.private")) {
								instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_GROUP_PRIVATE_NEED_INVITATION);
								return;
							}
						}
						
						if (!group.isMember(player)) {
							if (!group.isBanned(player)) {
								// The invitation is consumed only after the membership and ban
								// checks pass, so a refused join leaves it in place.
								if (privateGroup) instance.getManagers().getInvitationsManager().removeInvitation(inv);
								processJoin(player, group);
							}
							else {
								instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_BANNED);
							}
						}
						else {
							instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_MEMBER);
						}
					}
					else {
						instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_GROUP_NOT_EXISTS);
					}
				}
				
			}
			else {
				instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
			}
		}
		else {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}

	private void processJoin(Player player, Group group) {
		Set<UUID> currentMembers = group.getMembers();
		// The member set is changed and then handed back through setMembers, rather than relying
		// on getMembers returning the stored set.
		currentMembers.add(player.getUniqueId());
		group.setMembers(currentMembers);
		
		PlayerSettings playerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUniqueId());
		
		// Joining always makes this group the player's current group, replacing whichever group
		// was current before.
		playerSettings.setCurrentGroupID(group.getID());
		
		Set<Long> activeGroups = playerSettings.getActiveGroups();
		activeGroups.add(group.getID());
		playerSettings.setActiveGroups(activeGroups);
		
		// Both events are deferred to the next tick and fire after all the in-memory changes
		// above.
		instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(playerSettings);
		
		instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(group);
		
		// The joining player's UUID is passed as the exclusion list, so the announcement skips
		// them; they get their own message on the next line instead.
		instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), group, Arrays.asList(player.getUniqueId()), instance.getMessages().INFO_PLAYER_JOINED.replaceAll("<player>", player.getName()));
		
		instance.getMessenger().sendMessage(player, instance.getMessages().INFO_YOU_JOINED.replace("<group>", group.getName()));
	}
}
