/*
 * Lists the banned players of the sender's current group, one page at a time. The sender must be a
 * player with the permission node who is a member of that group. An optional page number comes
 * from args[1] and defaults to 1. It is checked against a page count derived from
 * MAX_ENTRIES_PER_PAGE_BANNED_SUBCOMMAND. The command prints a header with page and group
 * placeholders, one numbered entry per banned UUID on that page, and a footer.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.utils.Utils;

public class BannedSubCommand {

    private GroupChat instance;

    public BannedSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {

        if (!(sender instanceof Player)) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("groupchat.banned")) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }

        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());

        if (currentGroup == null) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_ACTIVE_GROUP);
            return;
        }

        // Only members may list bans, even when the group is set as the player's current group.
        if (!currentGroup.isMember(player.getUniqueId())) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_YOU_NOT_MEMBER);
            return;
        }

        // Copied into a list so entries can be taken by index; their order follows the set's
        // iteration order.
        List<UUID> banned = new ArrayList<>(currentGroup.getBannedPlayers());

        if (banned == null || banned.isEmpty()) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_BANNED_NONE);
            return;
        }

        int page = 1;

        if (args.length > 1) {

            if (!Utils.isInteger(args[1])) {
                instance.getMessenger().sendMessage(player, instance.getMessages().INFO_TYPE_NUMBER);
                return;
            }

            page = Integer.valueOf(args[1]);
        }

        int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_BANNED_SUBCOMMAND;
        // Example: 12 banned players at 5 per page give ceil(2.4) = 3 pages.
        int totalPages = (int) Math.ceil((double) banned.size() / itemsPerPage);

        if (totalPages < 1) {
            totalPages = 1;
        }

        // Pages are 1-based; 0, negative numbers, or a number past the last page all get
        // INFO_NO_PAGE.
        if (page < 1 || page > totalPages) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PAGE);
            return;
        }

        for (String headerLine : instance.getMessages().INFO_GROUP_BANNED_HEADER) {
            instance.getMessenger().sendMessageWithCustomPrefix(player, headerLine
                    .replaceAll("<page>", String.valueOf(page))
                    .replaceAll("<lastpage>", String.valueOf(totalPages))
                    .replace("<group>", currentGroup.getName()), "");
        }

		// Example: page 3 with 5 per page and 12 entries gives startIdx 10 and endIdx min(15, 12)
		// = 12, so only entries 11 and 12 are shown.
		int startIdx = (page - 1) * itemsPerPage;
		int endIdx = Math.min(startIdx + itemsPerPage, banned.size());

		for (int i = startIdx; i < endIdx; i++) {
			String playerName = instance.getUtils().getMainUtils().getPlayerNameFromUUID(banned.get(i));

			// When no name is known for the UUID, the UUID string is shown instead, so every entry
			// still prints.
			if (playerName == null) {
				playerName = banned.get(i).toString();
			}

			// <number> is the entry's position in the whole list, so numbering continues across
			// pages rather than restarting at 1.
			instance.getMessenger().sendMessageWithCustomPrefix(player, instance.getMessages().INFO_GROUP_BANNED_ENTRY
					.replaceAll("<number>", String.valueOf(i + 1))
					.replaceAll("<player>", playerName), "");
		}

		instance.getMessenger().sendMessageWithCustomPrefix(player, instance.getMessages().INFO_GROUP_BANNED_FOOTER, "");

    }
}
