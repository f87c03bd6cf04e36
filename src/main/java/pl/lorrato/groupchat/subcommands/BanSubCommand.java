/*
 * Handles the ban subcommand for a player acting inside their current group. It checks the
 * permission node, a rank value of at least 3, a single target name that is not the actor, and
 * that the target resolves to a UUID and is neither already banned nor protected by rank. It then
 * moves the target from members to banned, drops any mute, and queues a group-modify event for the
 * next tick. After that it notifies the target, the rest of the group and the actor. Finally it
 * repairs the banned player's settings and queues a settings event only if something changed.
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

public class BanSubCommand {
	
	private GroupChat instance;
	
	public BanSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}
	
	public void execute(CommandSender sender, String[] args) {
		
		if (!(sender instanceof Player)) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
			return;
		}
		
		Player player = (Player) sender;
		
		if (!player.hasPermission("groupchat.ban")) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
			return;
		}
		
		Group currentPlayerGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player);
		
		if (currentPlayerGroup == null) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_ACTIVE_GROUP);
			return;
		}
		
		int actorRank = instance.getUtils().getGroupUtils().getPlayerRankValue(player.getUniqueId(), currentPlayerGroup);
		
		// The rank check comes before the argument check, so a low-rank player is refused with
		// INFO_NO_PERMISSION even when the arguments are wrong.
		if (actorRank < 3) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
			return;
		}
		
		// Exactly two entries are required, and the target name is read from args[1].
		if (args.length != 2) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_ENTER_PLAYER_NAME);
			return;
		}
		
		String targetPlayerName = args[1];
		
		// A case-insensitive name comparison against the actor's own name, done before any UUID
		// lookup.
		if (player.getName().equalsIgnoreCase(targetPlayerName)) {
			// self-ban reuses the owner-cannot-leave message
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_OWNER_CANNOT_LEAVE);
			return;
		}
		
		UUID bannedUUID = instance.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(targetPlayerName);
		
		if (bannedUUID == null) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_NOT_FOUND);
			return;
		}
		
		// Returning here when the target is already banned means a repeated ban sends no notices
		// and queues no events.
		if (currentPlayerGroup.isBanned(bannedUUID)) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_IS_BANNED.replaceAll("<player>", args[1]));
			return;
		}
		
		if (instance.getUtils().getGroupUtils().isTargetProtectedByRank(player.getUniqueId(), bannedUUID, currentPlayerGroup)) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_CANNOT_BAN_HIGHER_RANK.replaceAll("<player>", args[1]));
			return;
		}
		
		Set<UUID> currentMembers = currentPlayerGroup.getMembers();
		// Set.remove reports whether the target was a member, which later decides whether the
		// banned player is told.
		boolean bannedPlayerWasMember = currentMembers.remove(bannedUUID);
		currentPlayerGroup.setMembers(currentMembers);
		
		Set<UUID> currentBanned = currentPlayerGroup.getBannedPlayers();
		currentBanned.add(bannedUUID);
		currentPlayerGroup.setBannedPlayers(currentBanned);
		
		// Removes the target from the muted set so no stale mute remains for a player who is no
		// longer a member.
		currentPlayerGroup.getMutedPlayers().remove(bannedUUID);
		
		// The group change is queued for the next tick rather than handled inline; the messages
		// below are sent in this tick.
		instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(currentPlayerGroup);

		Player onlineBannedPlayer = Bukkit.getPlayer(bannedUUID);
		
		// Only a target who is online and who was actually a member receives the ban notice;
		// banning a non-member stays silent toward them.
		if (onlineBannedPlayer != null && bannedPlayerWasMember) {
			instance.getMessenger().sendMessage(onlineBannedPlayer, instance.getMessages().INFO_YOU_NOW_BANNED.replace("<group>", currentPlayerGroup.getName()));
		}
		
		// The actor is left out of the group broadcast because they get their own confirmation
		// message next.
		List<UUID> excludedRecipients = Arrays.asList(player.getUniqueId());
		instance.getUtils().getGroupUtils().messageAllGroupMembers(currentPlayerGroup, excludedRecipients, instance.getMessages().INFO_PLAYER_NOW_BANNED.replaceAll("<player>", targetPlayerName).replaceAll("<executor>", sender.getName()));
		
		// The broadcast uses the name as typed, while the actor's confirmation uses the name
		// looked up from the UUID.
		instance.getMessenger().sendMessage(player, instance.getMessages().INFO_PLAYER_BANNED_ACTOR.replaceAll("<player>", instance.getUtils().getMainUtils().getPlayerNameFromUUID(bannedUUID)).replace("<group>", currentPlayerGroup.getName()));
		
		boolean bannedPlayerChangesMade = false;
        boolean groupAutoSwitched = false;
		
		PlayerSettings bannedPlayerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(bannedUUID);
		Set<Long> bannedPlayerActiveMessagesGroups = bannedPlayerSettings.getActiveGroups();
		
		// Stops the group from being one of the banned player's active message groups.
		if (bannedPlayerActiveMessagesGroups.contains(currentPlayerGroup.getID())) {
			bannedPlayerActiveMessagesGroups.remove(currentPlayerGroup.getID());
			bannedPlayerSettings.setActiveGroups(bannedPlayerActiveMessagesGroups);
			bannedPlayerChangesMade = true;
		}
		
		// Example: if the banned player's current group is this one,
		// AUTO_SWITCH_GROUP_ON_KICK_AND_BAN is on, and getAllPlayerGroups returns groups with IDs
		// [4, 9], the current group becomes 4; with an empty list or the setting off it becomes
		// -1.
		if (bannedPlayerSettings.getCurrentGroupID().equals(currentPlayerGroup.getID())) {
			if (instance.getSettings().AUTO_SWITCH_GROUP_ON_KICK_AND_BAN) {
					
				List<Group> otherGroups = instance.getUtils().getGroupUtils().getAllPlayerGroups(bannedUUID);
				
				if (!otherGroups.isEmpty()) {
					
					Group newActiveGroup = otherGroups.get(0);
					bannedPlayerSettings.setCurrentGroupID(newActiveGroup.getID());
					bannedPlayerChangesMade = true;
					groupAutoSwitched = true;					
					
					if (onlineBannedPlayer != null) {
						instance.getMessenger().sendMessage(onlineBannedPlayer, instance.getMessages().INFO_YOU_GROUP_SWITCHED.replace("<group>", newActiveGroup.getName()));
						
						if (instance.getSettings().ANNOUNCE_PLAYER_GROUP_SWITCH) {
							List<UUID> excludedRecipientsOnNewGroup = Arrays.asList(onlineBannedPlayer.getUniqueId());
							// The console is passed as the sender of the switch announcement, and
							// the switched player is excluded from it.
							instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), newActiveGroup, excludedRecipientsOnNewGroup, instance.getMessages().INFO_PLAYER_GROUP_SWITCHED.replaceAll("<player>", onlineBannedPlayer.getName()).replace("<group>", newActiveGroup.getName()));
						}				
					}				
				}				
			}
			
			// -1L is written as the "no current group" value whenever no switch happened.
			if (!groupAutoSwitched) {
				bannedPlayerSettings.setCurrentGroupID(-1L);
				bannedPlayerChangesMade = true;
			}
		}
		
		// The settings event is queued only when active groups or the current group changed.
		if (bannedPlayerChangesMade) {	
			instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(bannedPlayerSettings);
		}
		
	}

}
