/*
 * Lets a player with groupchat.leave leave their current group, unless they own it. The player is
 * removed from the member set, a group modify event is scheduled and both the leaver and the group
 * are told. The leaver's settings are then updated: the group is dropped from the active set. If
 * it was the current group, the first group from getAllPlayerGroups becomes current when
 * AUTO_SWITCH_GROUP_ON_LEAVE is on, and -1 is stored otherwise. A settings event is scheduled only
 * when the active set changed or a switch happened.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.PlayerSettings;

public class LeaveSubCommand {
	
	private GroupChat instance;
	
	public LeaveSubCommand(GroupChat instance) {
		this.instance = instance;
	}

	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			Player leavingPlayer = (Player) sender;
			
			if (leavingPlayer.hasPermission("groupchat.leave")) {
				// The only group that can be left is the current one; args is never read, so extra
				// arguments make no difference.
				if (instance.getUtils().getGroupUtils().getPlayerCurrentGroup(leavingPlayer.getUniqueId()) != null) {
					Group currentPlayerGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(leavingPlayer.getUniqueId());
					// Ownership is compared by UUID, and an owner always gets
					// INFO_OWNER_CANNOT_LEAVE.
					if (!currentPlayerGroup.getOwner().equals(leavingPlayer.getUniqueId())) {
						
						Set<UUID> currentMembers = currentPlayerGroup.getMembers();
						// Only the member set changes here; the group's muted players are left
						// untouched.
						currentMembers.remove(leavingPlayer.getUniqueId());
						currentPlayerGroup.setMembers(currentMembers);
						
						instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(currentPlayerGroup);
						
						instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_LEFT_GROUP.replace("<group>", currentPlayerGroup.getName()));
						
						// This is sent after the removal, through the overload that takes no
						// exclusion list.
						instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), currentPlayerGroup, instance.getMessages().INFO_PLAYER_LEFT_GROUP.replaceAll("<player>", leavingPlayer.getName()));
						
						// now modify player settings if leaving player settings modify are needed, but using events above ^^
						boolean leavingPlayerChangesMade = false;
						boolean groupAutoSwitched = false;
						PlayerSettings leavingPlayerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(leavingPlayer.getUniqueId());
						
						// remove of this group in playersettings active groups list if needed
						Set<Long> activeGroups = leavingPlayerSettings.getActiveGroups();
						// The flag is set only if the group was present, so a player without it in
						// their active set triggers no event from this step.
						if (activeGroups.contains(currentPlayerGroup.getID())) {
							activeGroups.remove(currentPlayerGroup.getID());
							leavingPlayerSettings.setActiveGroups(activeGroups);
							leavingPlayerChangesMade = true;
						}
						
						// check if auto switch group is enabled
						// check if previous group that leaving player was in is this our actual changed group
						if (leavingPlayerSettings.getCurrentGroupID().equals(currentPlayerGroup.getID())) {
							if (instance.getSettings().AUTO_SWITCH_GROUP_ON_LEAVE) {
								// The list is read after the member set was written back; the
								// first entry becomes the new current group.
								List<Group> otherGroups = instance.getUtils().getGroupUtils().getAllPlayerGroups(leavingPlayer.getUniqueId());
								if (!otherGroups.isEmpty()) {
									Group newActiveGroup = otherGroups.get(0);
									leavingPlayerSettings.setCurrentGroupID(newActiveGroup.getID());
									groupAutoSwitched = true;
									leavingPlayerChangesMade = true;
									
									// send info messages
									// send message to player
									instance.getMessenger().sendMessage(leavingPlayer, instance.getMessages().INFO_YOU_GROUP_SWITCHED.replace("<group>", newActiveGroup.getName()));
									
									// broadcast
									if (instance.getSettings().ANNOUNCE_PLAYER_GROUP_SWITCH) {
										// The switched player is excluded from the announcement to
										// their new group.
										List<UUID> excludedRecipientsOnNewGroup = Arrays.asList(leavingPlayer.getUniqueId());
										instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), newActiveGroup, excludedRecipientsOnNewGroup, instance.getMessages().INFO_PLAYER_GROUP_SWITCHED.replaceAll("<player>", leavingPlayer.getName()).replace("<group>", newActiveGroup.getName()));
									}
								}
							}
							
							if (!groupAutoSwitched) {
								// -1 is stored when the switch is turned off or the player has no
								// other groups.
								leavingPlayerSettings.setCurrentGroupID(-1L);
								leavingPlayerChangesMade = true;
							}
						}
						
						// The settings event fires on the next tick, after the group event
						// scheduled above.
						if (leavingPlayerChangesMade) instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(leavingPlayerSettings);
						
					}
					else {
						instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_OWNER_CANNOT_LEAVE);
					}
				}
				else {
					instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_ACTIVE_GROUP);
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
}
