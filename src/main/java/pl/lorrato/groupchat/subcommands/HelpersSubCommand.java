/*
 * Lists, adds or removes helpers of the sender's current group. execute checks the base
 * permission, that the sender is a player and that a current group exists. It then dispatches on
 * the arguments: no argument or a number lists the helpers, "add" and "remove" change ranks, and
 * anything else shows usage. Add and remove run a chain of private checks, each of which sends its
 * own failure message and returns false or null, so execute just stops. Rank changes write the
 * whole rank map back, schedule a group modify event on the next tick and notify every member.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.GROUP_RANK;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.utils.Utils;

public class HelpersSubCommand {

	private GroupChat plugin;

	public HelpersSubCommand(GroupChat instance) {
		this.plugin = instance;
	}

	public void execute(CommandSender sender, String[] cmdArgs) {
		if (sender.hasPermission("groupchat.helpers")) {
			if (sender instanceof Player) {
				Player player = (Player) sender;
				// The group acted on is the player's current group, not one named in the
				// arguments. With none, the no-active-group message is sent.
				Group group = this.plugin.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
				if (group != null) {
					List<UUID> helpers = group.getHelpers();
					// No argument or a page number lists the helpers
					if (cmdArgs.length == 1 || (cmdArgs.length == 2 && Utils.isInteger(cmdArgs[1]))) {
						// An empty helper list gives the none message, whatever page was asked
						// for.
						if (helpers.size() > 0) {
							int page = 1;
							if (cmdArgs != null && cmdArgs.length > 0) {
								if (cmdArgs.length > 1) {
									if (!Utils.isInteger(cmdArgs[1])) {
										this.plugin.getMessenger().sendMessage(player,
												this.plugin.getMessages().INFO_TYPE_NUMBER);
										return;
									}

									page = Integer.valueOf(cmdArgs[1]);
								}
							}

							int size = this.plugin.getSettings().MAX_ENTRIES_PER_PAGE_HELPERS_SUBCOMMAND;
							// For example, 7 helpers with 5 per page gives ceil(1.4) = 2 pages.
							int lastPage = (int) Math.ceil((double) helpers.size() / size);
							if (lastPage < 1) {
								lastPage = 1;
							}

							if (page < 1 || page > lastPage) {
								this.plugin.getMessenger().sendMessage(player, this.plugin.getMessages().INFO_NO_PAGE);
								return;
							}

							for (String msg : this.plugin.getMessages().INFO_GROUP_HELPERS_HEADER) {
								// The group's display name and both page numbers are put into
								// every header line.
								this.plugin.getMessenger().sendMessageWithCustomPrefix(player,
										msg.replace("<group>", group.getDisplayName()).replaceAll("<page>",
												String.valueOf(page)).replaceAll("<lastpage>",
														String.valueOf(lastPage)),
										"");
							}

							// Entry numbers count across pages: page 2 at 5 per page numbers its
							// helpers from 6.
							int startIdx = (page - 1) * size;
							int endIdx = Math.min(startIdx + size, helpers.size());
							for (int i = startIdx; i < endIdx; i++) {
								UUID id = helpers.get(i);
								this.plugin.getMessenger().sendMessageWithCustomPrefix(sender,
										this.plugin.getMessages().INFO_GROUP_HELPERS_ENTRY
												.replaceAll("<number>", String.valueOf((i + 1)))
												.replaceAll("<player>",
														this.plugin.getUtils().getMainUtils().getPlayerNameFromUUID(
																id)),
										"");
							}

							this.plugin.getMessenger().sendMessageWithCustomPrefix(sender,
									this.plugin.getMessages().INFO_GROUP_HELPERS_FOOTER, "");
						} else {
							this.plugin.getMessenger().sendMessage(sender,
									this.plugin.getMessages().INFO_GROUP_HELPERS_NONE);
						}
					} else if (cmdArgs[1].equalsIgnoreCase("add")) {
						// Adding needs groupchat.helpers.add on top of groupchat.helpers, and
						// ensureOwner then limits it to the group owner.
						if (sender.hasPermission("groupchat.helpers.add")) {
							if (ensureOwner(player, group, sender)) {
								String target = getTargetNameOrNotify(sender, cmdArgs);
								if (target != null) {
									UUID targetId = resolvePlayerNameToUUIDOrNotify(sender, target);
									if (targetId != null) {
										if (ensureMember(sender, group, targetId)) {
											if (!group.isHelper(targetId)) {
												// The sender passed ensureOwner, so naming
												// themselves gives the already-owner message instead
												// of a rank change.
												if (!targetId.equals(player.getUniqueId())) {
													promoteToHelper(sender, group, targetId, target);
												} else {
													this.plugin.getMessenger().sendMessage(sender,
															this.plugin.getMessages().INFO_PLAYER_ALREADY_OWNER);
												}
											} else {
												this.plugin.getMessenger().sendMessage(sender,
														this.plugin.getMessages().INFO_PLAYER_ALREADY_HELPER);
											}
										}
									}
								}
							}
						} else {
							this.plugin.getMessenger().sendMessage(sender,
									this.plugin.getMessages().INFO_NO_PERMISSION);
						}
					} else if (cmdArgs[1].equalsIgnoreCase("remove")) {
						// Removing mirrors adding: a separate permission, owner only, and the
						// target must be a member who is currently a helper.
						if (sender.hasPermission("groupchat.helpers.remove")) {
							if (ensureOwner(player, group, sender)) {
								String target = getTargetNameOrNotify(sender, cmdArgs);
								if (target != null) {
									UUID targetId = resolvePlayerNameToUUIDOrNotify(sender, target);
									if (targetId != null) {
										if (ensureMember(sender, group, targetId)) {
											if (group.isHelper(targetId)) {
												demoteFromHelper(sender, group, targetId, target);
											} else {
												this.plugin.getMessenger().sendMessage(sender,
														this.plugin.getMessages().INFO_PLAYER_NOT_HELPER);
											}
										}
									}
								}
							}
						} else {
							this.plugin.getMessenger().sendMessage(sender,
									this.plugin.getMessages().INFO_NO_PERMISSION);
						}
					} else {
						// An unknown second argument shows one usage line for each of add and
						// remove the sender may use. The no-permission message is sent only when
						// neither applies.
						boolean sentHelpMsg = false;
						if (sender.hasPermission("groupchat.helpers.add")) {
							this.plugin.getMessenger().sendMessage(sender,
									this.plugin.getMessages().HELP_COMMAND_HELPERS_ADD);
							sentHelpMsg = true;
						}

						if (sender.hasPermission("groupchat.helpers.remove")) {
							this.plugin.getMessenger().sendMessage(sender,
									this.plugin.getMessages().HELP_COMMAND_HELPERS_REMOVE);
							if (!sentHelpMsg) {
								sentHelpMsg = true;
							}
						}

						if (!sentHelpMsg) {
							this.plugin.getMessenger().sendMessage(sender,
									this.plugin.getMessages().INFO_NO_PERMISSION);
						}
					}
				} else {
					this.plugin.getMessenger().sendMessage(sender,
							this.plugin.getMessages().INFO_NO_ACTIVE_GROUP);
				}
			} else {
				this.plugin.getMessenger().sendMessage(sender,
						this.plugin.getMessages().INFO_YOU_NOT_PLAYER);
			}
		} else {
			this.plugin.getMessenger().sendMessage(sender,
					this.plugin.getMessages().INFO_NO_PERMISSION);
		}
	}

	/**
	 * Sends the not-owner message itself, so callers only need to stop on false.
	 */
	private boolean ensureOwner(Player player, Group group, CommandSender sender) {
		if (!this.plugin.getUtils().getGroupUtils().isPlayerOwnerInGroup(player, group)) {
			this.plugin.getMessenger().sendMessage(sender, this.plugin.getMessages().INFO_YOU_NOT_OWNER);
			return false;
		}

		return true;
	}

	/**
	 * The target name is cmdArgs[2], and any later arguments are ignored.
	 */
	private String getTargetNameOrNotify(CommandSender sender, String[] cmdArgs) {
		if (cmdArgs.length < 3) {
			this.plugin.getMessenger().sendMessage(sender, this.plugin.getMessages().INFO_ENTER_PLAYER_NAME);
			return null;
		}

		return cmdArgs[2];
	}

	/**
	 * Returns null after sending the not-found message when the name has no known UUID.
	 */
	private UUID resolvePlayerNameToUUIDOrNotify(CommandSender sender, String playerName) {
		UUID uuid = this.plugin.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(playerName);
		if (uuid == null) {
			this.plugin.getMessenger().sendMessage(sender, this.plugin.getMessages().INFO_PLAYER_NOT_FOUND);
		}

		return uuid;
	}

	/**
	 * The not-in-group message names the player by converting the UUID back to a name, not by the
	 * typed text.
	 */
	private boolean ensureMember(CommandSender sender, Group group, UUID uuid) {
		if (!group.isMember(uuid)) {
			this.plugin.getMessenger().sendMessage(sender, this.plugin.getMessages().INFO_PLAYER_NOT_IN_GROUP.replace("<player>", this.plugin.getUtils().getMainUtils().getPlayerNameFromUUID(uuid)));
			return false;
		}

		return true;
	}

	/**
	 * Overwrites any rank the target already had in the map with HELPER, then passes the map back
	 * through setAllRanks.
	 */
	private void promoteToHelper(CommandSender sender, Group group, UUID targetId, String target) {
		Map<UUID, GROUP_RANK> ranks = group.getAllRanks();
		ranks.put(targetId, GROUP_RANK.HELPER);
		group.setAllRanks(ranks);
		// The modify event is scheduled for the next tick, and the announcement goes to all
		// members, the target included.
		this.plugin.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(group);
		this.plugin.getUtils().getGroupUtils().messageAllGroupMembers(group,
				this.plugin.getMessages().INFO_PLAYER_NOW_HELPER.replaceAll("<player>", target));
	}

	private void demoteFromHelper(CommandSender sender, Group group, UUID targetId, String target) {
		Map<UUID, GROUP_RANK> ranks = group.getAllRanks();
		// Demotion deletes the target's entry rather than giving them another rank, so afterwards
		// the map holds no rank for them.
		ranks.remove(targetId);
		group.setAllRanks(ranks);
		this.plugin.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(group);
		this.plugin.getUtils().getGroupUtils().messageAllGroupMembers(group,
				this.plugin.getMessages().INFO_PLAYER_NOW_NOT_HELPER.replaceAll("<player>", target));
	}
}
