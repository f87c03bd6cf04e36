/*
 * Shows one page of all groups to any sender with groupchat.list, including the console, since no
 * player check is made. The second argument picks the page, defaulting to 1, and
 * MAX_ENTRIES_PER_PAGE_LIST_SUBCOMMAND sets the page size. Header lines, one formatted line per
 * group and a footer are all sent with an empty prefix.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.List;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.utils.Utils;

public class ListSubCommand {
	
	private GroupChat instance;
	
	public ListSubCommand(GroupChat instance) {
		this.instance = instance;
	}

	public void execute(CommandSender sender, String[] args) {
		if (sender.hasPermission("groupchat.list")) {
			List<Group> groups = instance.getManagers().getGroupsManager().getAllGroups();
			// A null list and an empty list both give the same no-groups message.
			if (groups == null || groups.isEmpty()) {
				instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_GROUPS);
			}
			else {
				int page = 1;
				
				if (args.length > 1) {
					// A non-numeric page argument stops the command with the number prompt;
					// nothing is listed.
					if (Utils.isInteger(args[1])) {
						page = Integer.valueOf(args[1]);
					}
					else {
						instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_TYPE_NUMBER);
						return;
					}
				}
				
				int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_LIST_SUBCOMMAND;
				
				// For example, 23 groups at 10 per page gives ceil(2.3) = 3 pages.
				int totalPages = (int) Math.ceil((double) groups.size() / itemsPerPage);
				
				if (totalPages < 1) totalPages = 1;
				
				// Zero, negative and too-large page numbers all give the same no-page message.
				if (page < 1 || page > totalPages) {
					instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PAGE);
					return;
				}
				
				// send header
				for (String headerLine : instance.getMessages().INFO_ALLGROUPS_HEADER) {
					instance.getMessenger().sendMessageWithCustomPrefix(sender, headerLine.replaceAll("<page>", String.valueOf(page)).replaceAll("<lastpage>", String.valueOf(totalPages)), "");
				}
				
				// Page 3 at 10 per page gives startIdx 20 and endIdx min(30, 23) = 23, so entries
				// 21 to 23 are shown. <number> is i + 1, so numbering runs on across pages.
				int startIdx = (page - 1) * itemsPerPage;
				int endIdx = Math.min(startIdx + itemsPerPage, groups.size());
				
				for (int i = startIdx; i < endIdx; i++) {
					Group group = groups.get(i);
					String line = instance.getMessages().GROUP_DISPLAY_LIST_FORMAT
							.replaceAll("<number>", String.valueOf(i + 1))
							.replace("<group>", group.getName())
							.replaceAll("<type>", instance.getUtils().getGroupUtils().getGroupTypeFormatted(group.getType()))
							.replaceAll("<memberscount>", String.valueOf(group.getMembers().size()));
					
					instance.getMessenger().sendMessageWithCustomPrefix(sender, line, "");
				}
				
				// send footer message
				instance.getMessenger().sendMessageWithCustomPrefix(sender, instance.getMessages().INFO_ALLGROUPS_FOOTER, "");
			}
		}
		else {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
		}
	}
}
