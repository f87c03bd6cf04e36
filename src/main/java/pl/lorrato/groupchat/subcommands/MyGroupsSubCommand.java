/*
 * Shows one page of the groups that getAllPlayerGroups returns for the sending player. The
 * one-argument execute passes an empty array and so always shows page 1. Otherwise the second
 * argument selects the page and MAX_ENTRIES_PER_PAGE_MYGROUPS_SUBCOMMAND sets the page size.
 * Output is header lines, one line per group and a footer, all sent with an empty prefix.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.utils.Utils;

public class MyGroupsSubCommand {
	
	private GroupChat instance;
	
	public MyGroupsSubCommand(GroupChat instance) {
		this.instance = instance;
	}

	public void execute(CommandSender sender) {
		// An empty array has length 0, so the page argument is skipped and page stays 1.
		execute(sender, new String[] {});
	}
	
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;

			// Permission is checked before any group lookup, so a player without it learns nothing
			// about their groups.
			if (player.hasPermission("groupchat.mygroups")) {
				List<Group> groups = instance.getUtils().getGroupUtils().getAllPlayerGroups(player.getUniqueId());

				// A player in no groups gets INFO_NO_GROUPS, the same message the full listing
				// uses for an empty list.
				if (groups.size() > 0) {
					
					int page = 1;
					// A null array is accepted here and treated like a missing page argument.
					if (args != null && args.length > 1) {
						if (Utils.isInteger(args[1])) {
							page = Integer.valueOf(args[1]);
						}
						else {
							instance.getMessenger().sendMessage(player, instance.getMessages().INFO_TYPE_NUMBER);
							return;
						}
					}
					
					int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_MYGROUPS_SUBCOMMAND;
					
					// For example, 7 groups at 5 per page gives ceil(1.4) = 2 pages.
					int totalPages = (int) Math.ceil((double) groups.size() / itemsPerPage);
					
					if (totalPages < 1) totalPages = 1;
					
					// Page 0, negative numbers and anything past the last page are all refused
					// with INFO_NO_PAGE.
					if (page < 1 || page > totalPages) {
						instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PAGE);
						return;
					}
					
					// send header
					for (String headerLine : instance.getMessages().INFO_MYGROUPS_HEADER) {
						instance.getMessenger().sendMessageWithCustomPrefix(player, headerLine.replaceAll("<page>", String.valueOf(page)).replaceAll("<lastpage>", String.valueOf(totalPages)), "");
					}
					
					// On page 2 at 5 per page, indexes 5 and 6 are shown.
					int startIdx = (page - 1) * itemsPerPage;
					int endIdx = Math.min(startIdx + itemsPerPage, groups.size());
					
					// Entries are numbered i + 1, so on page 2 of the example they show as 6 and 7
					// and numbering continues from the previous page.
					for (int i = startIdx; i < endIdx; i++) {
						Group group = groups.get(i);
						instance.getMessenger().sendMessageWithCustomPrefix(sender, instance.getMessages().GROUP_DISPLAY_LIST_FORMAT
								.replaceAll("<number>", String.valueOf(i + 1))
								.replace("<group>", group.getName())
								.replaceAll("<type>", instance.getUtils().getGroupUtils().getGroupTypeFormatted(group.getType()))
								.replaceAll("<memberscount>", String.valueOf(group.getMembers().size())), "");
					}
					
					// send footer message
					instance.getMessenger().sendMessageWithCustomPrefix(sender, instance.getMessages().INFO_MYGROUPS_FOOTER, "");
				}
				else {
					instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_GROUPS);
				}

			} else {
				instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
			}
		} else {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}
}
