/*
 * Removes a named player from the kicker's current group. The kicker must be a player with
 * groupchat.kick who gives exactly one name, has a current group and holds a rank value of at
 * least 1 there. The target must be someone else, must resolve to a UUID, must be a member and
 * must not be protected by rank. A kick drops the target from the members and muted players,
 * messages both sides and schedules a group event. It then updates the target's settings, and
 * schedules a settings event only when the active set changed or an auto-switch happened.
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

public class KickSubCommand {
	
	private GroupChat instance;
	
	public KickSubCommand(GroupChat instance) {
		this.instance = instance;
	}
	
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			
			if (player.hasPermission("groupchat.kick")) {
				if (args.length == 2) {
					// The current group is looked up twice; a null here means the kicker has no
					// current group.
					if (instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId()) != null) {
						Group currentPlayerGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
						// Any rank value below 1 is refused with the generic no-permission
						// message.
						int actorRank = instance.getUtils().getGroupUtils().getPlayerRankValue(player.getUniqueId(), currentPlayerGroup);
						
						if (actorRank >= 1) {
							// Self-kick is caught by a case-insensitive name match before any UUID
							// lookup, and the reply reuses the owner-cannot-leave message.
							if (!player.getName().equalsIgnoreCase(args[1])) {
								// The target is resolved by name, so they need not be online; a
								// null UUID gives player-not-found.
								UUID kickedUUID = instance.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(args[1]);
								if (kickedUUID != null) {
									if (currentPlayerGroup.isMember(kickedUUID)) {
										// The decision uses both UUIDs and the group; a protected
										// target gets the cannot-kick-higher-rank message with the
										// name as typed.
										if (!instance.getUtils().getGroupUtils().isTargetProtectedByRank(player.getUniqueId(), kickedUUID, currentPlayerGroup)) {
											Set<UUID> currentMembers = currentPlayerGroup.getMembers();
											currentMembers.remove(kickedUUID);
											currentPlayerGroup.setMembers(currentMembers);
											// The mute entry is removed straight from the
											// collection the group returns, without a setter call.
											currentPlayerGroup.getMutedPlayers().remove(kickedUUID);
											
											// This is null for an offline target. Their settings
											// are still updated below, but every message meant for
											// them is skipped.
											Player onlineKickedPlayer = Bukkit.getPlayer(kickedUUID);
											if (onlineKickedPlayer != null) {
												instance.getMessenger().sendMessage(onlineKickedPlayer, instance.getMessages().INFO_YOU_KICKED.replace("<group>", currentPlayerGroup.getName()));
											}
											instance.getMessenger().sendMessage(player, instance.getMessages().INFO_PLAYER_KICKED_ACTOR.replaceAll("<player>", instance.getUtils().getMainUtils().getPlayerNameFromUUID(kickedUUID)).replace("<group>", currentPlayerGroup.getName()));
											
											instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(currentPlayerGroup);
											
											// now modify player settings if kicked player settings modify are needed, but using events above ^^
											boolean kickedPlayerChangesMade = false;
											boolean groupAutoSwitched = false;
											// The target's settings are fetched and changed even
											// when the target is offline.
											PlayerSettings kickedPlayerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(kickedUUID);
											
											// remove of this group in playersettings active groups list if needed
											Set<Long> activeGroups = kickedPlayerSettings.getActiveGroups();
											// The flag is set only if the group was really in the
											// active set, so this step alone never triggers a
											// settings event for nothing.
											if (activeGroups.contains(currentPlayerGroup.getID())) {
												activeGroups.remove(currentPlayerGroup.getID());
												kickedPlayerSettings.setActiveGroups(activeGroups);
												kickedPlayerChangesMade = true;
											}
											
											// check if auto switch group is enabled
											// check if previous group that kicked player was in is this our actual changed group
											if (kickedPlayerSettings.getCurrentGroupID().equals(currentPlayerGroup.getID())) {
												if (instance.getSettings().AUTO_SWITCH_GROUP_ON_KICK_AND_BAN) {
													// This is called after the target was removed from
													// the members above. The first entry of the returned
													// list becomes the new current group.
													List<Group> otherGroups = instance.getUtils().getGroupUtils().getAllPlayerGroups(kickedUUID);
													if (!otherGroups.isEmpty()) {
														Group newActiveGroup = otherGroups.get(0);
														kickedPlayerSettings.setCurrentGroupID(newActiveGroup.getID());
														groupAutoSwitched = true;
														kickedPlayerChangesMade = true;
														
														// send info messages
														if (onlineKickedPlayer != null) {
															// send message to player
															instance.getMessenger().sendMessage(onlineKickedPlayer, instance.getMessages().INFO_YOU_GROUP_SWITCHED.replace("<group>", newActiveGroup.getName()));
															
															// broadcast
															if (instance.getSettings().ANNOUNCE_PLAYER_GROUP_SWITCH) {
																List<UUID> excludedRecipientsOnNewGroup = Arrays.asList(onlineKickedPlayer.getUniqueId());
																instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), newActiveGroup, excludedRecipientsOnNewGroup, instance.getMessages().INFO_PLAYER_GROUP_SWITCHED.replaceAll("<player>", onlineKickedPlayer.getName()).replace("<group>", newActiveGroup.getName()));
															}
														}
													}
												}
												
												// -1 is stored when no switch took place, either
												// because the setting is off or because the list was
												// empty.
												if (!groupAutoSwitched) {
													kickedPlayerSettings.setCurrentGroupID(-1L);
													kickedPlayerChangesMade = true;
												}
											}
											
											// The event is deferred to the next tick, like the
											// group event scheduled earlier.
											if (kickedPlayerChangesMade) instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(kickedPlayerSettings);
											
											// The final broadcast goes out after the removal, uses
											// the name as typed in args[1] and uses the overload
											// without a sender or exclusion list.
											instance.getUtils().getGroupUtils().messageAllGroupMembers(
													currentPlayerGroup, 
													instance.getMessages().INFO_PLAYER_KICKED.replaceAll("<player>", args[1]).replaceAll("<executor>", sender.getName())
													);
										}
										else {
											instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_CANNOT_KICK_HIGHER_RANK.replaceAll("<player>", args[1]));
										}
									}
									else {
										instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_NOT_IN_GROUP.replaceAll("<player>", args[1]));
									}
								}
								else {
									instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_NOT_FOUND);
								}
							}
							else {
								instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_OWNER_CANNOT_LEAVE);
							}
						}
						else {
							instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
						}
					}
					else {
						instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_ACTIVE_GROUP);
					}
				}
				else {
					instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_ENTER_PLAYER_NAME);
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
