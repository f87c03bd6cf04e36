/*
 * Handles the moderators subcommand of a group chat. With no extra argument or a page number, it
 * lists the moderators of the sender's current group page by page. With add, remove, trust or
 * untrust, it changes one member's rank. Every path first needs the groupchat.moderators
 * permission, a player sender and an active group. Rank changes pass through ensureOwner,
 * getTargetNameOrNotify, resolvePlayerNameToUUIDOrNotify and ensureMember in that order, each
 * messaging the sender and returning false or null on failure, before reaching promoteToModerator
 * or demoteFromModerator, which rewrite the group's rank map, schedule a group modify event for
 * the next tick and announce the change to all members.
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

public class ModeratorsSubCommand {
    private GroupChat plugin;

    public ModeratorsSubCommand(GroupChat instance) {
        this.plugin = instance;
    }

    /**
     * args[0] is not read here; args[1] is either a page number or the action word, args[2] is the
     * target player name and args[3] is an optional trust flag used only by add.
     */
    public void execute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("groupchat.moderators")) {
            plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_NO_PERMISSION);
            return;
        }

        if (!(sender instanceof Player)) {
            plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }

        Player player = (Player) sender;
        Group group = plugin.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
        if (group == null) {
            plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_NO_ACTIVE_GROUP);
            return;
        }

        List<UUID> allModerators = group.getAllModerators();

        // Listing mode covers two cases: exactly one argument shows page 1, and two arguments
        // whose second is an integer show that page. Any other shape falls through to the action
        // branch.
        if (args.length == 1 || (args.length == 2 && Utils.isInteger(args[1]))) {
            if (allModerators.size() <= 0) {
                plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_GROUP_MODERATORS_NONE.replace("<group>", group.getDisplayName()));
                return;
            }
            int page = 1;

            if (args != null && (args.length > 1)) {
                if (!Utils.isInteger(args[1])) {
                    plugin.getMessenger().sendMessage(player, plugin.getMessages().INFO_TYPE_NUMBER);
                    return;
                }
                page = Integer.valueOf(args[1]);
            }

            int itemsPerPage = plugin.getSettings().MAX_ENTRIES_PER_PAGE_MODERATORS_SUBCOMMAND;

            // The double cast keeps integer division from truncating: with 7 moderators at 5 per
            // page, 7 / 5.0 = 1.4 rounds up to 2 pages.
            int totalPages = (int)Math.ceil((double)allModerators.size() / itemsPerPage);
            if (totalPages < 1)
                totalPages = 1;

            // Pages are 1-based, so page 0, a negative page or one past the last page is refused
            // before any header line is sent.
            if (page < 1 || page > totalPages) {
                plugin.getMessenger().sendMessage(player, plugin.getMessages().INFO_NO_PAGE);
                return;
            }

            for (String headerLine : plugin.getMessages().INFO_GROUP_MODERATORS_HEADER) {
                // Header lines are sent with an empty prefix, with <group>, <page> and <lastpage>
                // filled in.
                plugin.getMessenger().sendMessageWithCustomPrefix(player,
                        headerLine.replace("<group>", group.getDisplayName()).replaceAll("<page>", String.valueOf(page)).replaceAll("<lastpage>", String.valueOf(totalPages)), "");
            }

            // For page 2 of 7 moderators at 5 per page, startIdx is 5 and endIdx is min(10, 7) =
            // 7, so list indexes 5 and 6 are shown.
            int startIdx = (page - 1) * itemsPerPage;
            int endIdx = Math.min(startIdx + itemsPerPage, allModerators.size());

            for (int i = startIdx; i < endIdx; i++) {
                UUID moderatorUUID = allModerators.get(i);
                // Trusted moderators are rendered with their own entry template.
                String messageVariant = group.isTrustedModerator(moderatorUUID) ? plugin.getMessages().INFO_GROUP_MODERATORS_TRUSTED_ENTRY : plugin.getMessages().INFO_GROUP_MODERATORS_ENTRY;

                // <number> is the 1-based position in the whole list, so the page-2 example above
                // prints 6 and 7 rather than restarting at 1.
                plugin.getMessenger().sendMessageWithCustomPrefix(sender, messageVariant.replaceAll("<number>", String.valueOf(i + 1)).replaceAll("<player>", plugin.getUtils().getMainUtils().getPlayerNameFromUUID(moderatorUUID)), "");
            }
            plugin.getMessenger().sendMessageWithCustomPrefix(sender, plugin.getMessages().INFO_GROUP_MODERATORS_FOOTER, "");
        } else {
            // In action mode, each action checks its own permission before ownership, so a sender
            // who lacks the permission never sees the not-owner message.
            if (args[1].equalsIgnoreCase("add")) {
                if (!sender.hasPermission("groupchat.moderators.add")) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_NO_PERMISSION);
                    return;
                }

                // Only the group owner may change moderator ranks.
                if (!ensureOwner(player, group, sender)) return;
                String moderatorName = getTargetNameOrNotify(sender, args);
                if (moderatorName == null) return;
                UUID moderatorUUID = resolvePlayerNameToUUIDOrNotify(sender, moderatorName);
                if (moderatorUUID == null) return;

                if (!ensureMember(sender, group, moderatorUUID)) return;

                // Because ensureOwner already passed, a target equal to the sender is the owner,
                // so the request is refused instead of giving the owner a moderator rank.
                if (moderatorUUID.equals(player.getUniqueId())) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_PLAYER_ALREADY_OWNER);
                    return;
                }

                if (group.isModerator(moderatorUUID)) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_PLAYER_ALREADY_MODERATOR);
                    return;
                }

                // An add with a fourth argument of trust, as in add Name trust, grants the trusted
                // rank directly, but it also needs groupchat.moderators.trust.
                boolean trusted = isTrustedModeratorAdd(args);
                if (trusted) {
                    if (!sender.hasPermission("groupchat.moderators.trust")) {
                        plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_NO_PERMISSION);
                        return;
                    }
                    if (group.isTrustedModerator(moderatorUUID)) {
                        plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_PLAYER_ALREADY_TRUSTED_MODERATOR);
                        return;
                    }
                }

                promoteToModerator(sender, group, moderatorUUID, moderatorName, trusted);
            } else if (args[1].equalsIgnoreCase("remove")) {
                if (!sender.hasPermission("groupchat.moderators.remove")) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_NO_PERMISSION);
                    return;
                }

                if (!ensureOwner(player, group, sender)) return;
                String moderatorName = getTargetNameOrNotify(sender, args);
                if (moderatorName == null) return;
                UUID moderatorUUID = resolvePlayerNameToUUIDOrNotify(sender, moderatorName);
                if (moderatorUUID == null) return;

                if (!ensureMember(sender, group, moderatorUUID)) return;

                // Remove works only on someone who already is a moderator.
                if (!group.isModerator(moderatorUUID)) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_PLAYER_NOT_MODERATOR);
                    return;
                }

                // false selects full removal of the rank entry in demoteFromModerator, not a step
                // down to plain moderator.
                demoteFromModerator(sender, group, moderatorUUID, moderatorName, false);
            } else if (args[1].equalsIgnoreCase("trust")) {
                if (!sender.hasPermission("groupchat.moderators.trust")) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_NO_PERMISSION);
                    return;
                }

                if (!ensureOwner(player, group, sender)) return;
                String moderatorName = getTargetNameOrNotify(sender, args);
                if (moderatorName == null) return;
                UUID moderatorUUID = resolvePlayerNameToUUIDOrNotify(sender, moderatorName);
                if (moderatorUUID == null) return;

                if (!ensureMember(sender, group, moderatorUUID)) return;

                if (!group.isModerator(moderatorUUID)) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_PLAYER_NOT_MODERATOR);
                    return;
                }
                // Trust only upgrades an existing plain moderator; someone already trusted is
                // reported rather than rewritten.
                if (group.isTrustedModerator(moderatorUUID)) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_PLAYER_ALREADY_TRUSTED_MODERATOR);
                    return;
                }

                promoteToModerator(sender, group, moderatorUUID, moderatorName, true);
            } else if (args[1].equalsIgnoreCase("untrust")) {
                if (!sender.hasPermission("groupchat.moderators.untrust")) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_NO_PERMISSION);
                    return;
                }

                if (!ensureOwner(player, group, sender)) return;
                String moderatorName = getTargetNameOrNotify(sender, args);
                if (moderatorName == null) return;
                UUID moderatorUUID = resolvePlayerNameToUUIDOrNotify(sender, moderatorName);
                if (moderatorUUID == null) return;

                if (!ensureMember(sender, group, moderatorUUID)) return;

                if (!group.isModerator(moderatorUUID)) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_PLAYER_NOT_MODERATOR);
                    return;
                }
                if (!group.isTrustedModerator(moderatorUUID)) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_PLAYER_NOT_TRUSTED_MODERATOR);
                    return;
                }

                // true steps the trusted moderator back to plain MODERATOR, keeping them in the
                // rank map.
                demoteFromModerator(sender, group, moderatorUUID, moderatorName, true);
            } else {
                // For an unknown action, the sender gets whichever of the add and remove help
                // lines they have permission for. The no-permission message is sent only when they
                // have neither.
                boolean helpSent = false;
                if (sender.hasPermission("groupchat.moderators.add")) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().HELP_COMMAND_MODERATORS_ADD);
                    helpSent = true;
                }
                if (sender.hasPermission("groupchat.moderators.remove")) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().HELP_COMMAND_MODERATORS_REMOVE);
                    if (!helpSent) helpSent = true;
                }

                if (!helpSent) {
                    plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_NO_PERMISSION);
                }
            }
        }
    }

    private boolean ensureOwner(Player player, Group group, CommandSender sender) {
        if (!plugin.getUtils().getGroupUtils().isPlayerOwnerInGroup(player, group)) {
            plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_YOU_NOT_OWNER);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a fourth argument exists and equals trust, ignoring case; shorter
     * input means a plain add.
     */
    private boolean isTrustedModeratorAdd(String[] args) {
        if (args.length < 4) return false;
        return args[3].equalsIgnoreCase("trust");
    }

    /**
     * Returns the third argument as the target name, or messages the sender and returns null when
     * it is missing, so callers stop on null.
     */
    private String getTargetNameOrNotify(CommandSender sender, String[] args) {
        if (args.length < 3) {
            plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_ENTER_PLAYER_NAME);
            return null;
        }
        return args[2];
    }

    /**
     * Returns null after telling the sender when the name cannot be mapped to a UUID, so callers
     * only need to check for null.
     */
    private UUID resolvePlayerNameToUUIDOrNotify(CommandSender sender, String playerName) {
        UUID uuid = plugin.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(playerName);
        if (uuid == null) {
            plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_PLAYER_NOT_FOUND);
        }
        return uuid;
    }

    /**
     * The not-in-group message names the target through a lookup from UUID to name.
     */
    private boolean ensureMember(CommandSender sender, Group group, UUID uuid) {
        if (!group.isMember(uuid)) {
            plugin.getMessenger().sendMessage(sender, plugin.getMessages().INFO_PLAYER_NOT_IN_GROUP.replace("<player>", plugin.getUtils().getMainUtils().getPlayerNameFromUUID(uuid)));
            return false;
        }
        return true;
    }

    /**
     * Both ranks are written with put, so any existing entry for the UUID is replaced rather than
     * duplicated. The map is written back with setAllRanks before the modify event is scheduled,
     * and the announcement goes to every group member, not only the sender.
     */
    private void promoteToModerator(CommandSender sender, Group group, UUID uuid, String playerName, boolean trust) {
        Map<UUID, GROUP_RANK> existingRanks = group.getAllRanks();
        if (trust) {
            existingRanks.put(uuid, GROUP_RANK.TRUSTED_MODERATOR);
        } else {
            existingRanks.put(uuid, GROUP_RANK.MODERATOR);
        }
        group.setAllRanks(existingRanks);
        plugin.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(group);

        if (trust) {
            plugin.getUtils().getGroupUtils().messageAllGroupMembers(group, plugin.getMessages().INFO_PLAYER_NOW_TRUSTED_MODERATOR.replaceAll("<player>", playerName));
        } else {
            plugin.getUtils().getGroupUtils().messageAllGroupMembers(group, plugin.getMessages().INFO_PLAYER_NOW_MODERATOR.replaceAll("<player>", playerName));
        }
    }

    /**
     * Unlike promotion, the announcement here goes out before the map is written back. Untrust
     * overwrites the entry with MODERATOR, while full removal drops the key so the member has no
     * stored rank.
     */
    private void demoteFromModerator(CommandSender sender, Group group, UUID uuid, String playerName, boolean untrust) {
        Map<UUID, GROUP_RANK> existingRanks = group.getAllRanks();
        if (untrust) {
            existingRanks.put(uuid, GROUP_RANK.MODERATOR);
            plugin.getUtils().getGroupUtils().messageAllGroupMembers(group, plugin.getMessages().INFO_PLAYER_NOW_NOT_TRUSTED_MODERATOR.replaceAll("<player>", playerName));
        } else {
            existingRanks.remove(uuid);
            plugin.getUtils().getGroupUtils().messageAllGroupMembers(group, plugin.getMessages().INFO_PLAYER_NOW_NOT_MODERATOR.replaceAll("<player>", playerName));
        }
        group.setAllRanks(existingRanks);
        plugin.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(group);
    }
}
