/*
 * Shows a paged help listing to a command sender, built only from entries whose permission the
 * sender holds. Each permission check appends one block, a list of lines, in a fixed order. Most
 * blocks hold one configured line, while a few hold several: they are copied from message lists
 * or, for history deletion, taken from DeleteHistorySubCommand. The page number comes from the
 * second argument and is checked against the block count. Then the header with its page
 * placeholders filled, the blocks of that page and the footer are sent with an empty prefix.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.utils.Utils;

/**
 * Keeps no state between calls apart from the plugin reference, which supplies messages, settings
 * and the messenger.
 */
public class HelpSubCommand {

	private GroupChat instance;

	public HelpSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}

	/**
	 * Only cmdArgs[1] is read, as the page. A null array or one with fewer than two elements means
	 * page 1.
	 */
	public void execute(CommandSender sender, String[] cmdArgs) {
		// Without the base help permission nothing is built, and only the no-permission message is
		// sent.
		if (sender.hasPermission("groupchat.help")) {
			// Each entry is one help block of one or more lines, shown only with the matching permission
			List<List<String>> optionsList = new ArrayList<>();
			if (sender.hasPermission("groupchat.create")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_CREATE));
			}

			if (sender.hasPermission("groupchat.invite")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_INVITE));
			}

			if (sender.hasPermission("groupchat.invited")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_INVITED));
			}

			if (sender.hasPermission("groupchat.invitations")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_INVITATIONS));
			}

			if (sender.hasPermission("groupchat.reject")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_REJECT));
			}

			if (sender.hasPermission("groupchat.revoke")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_REVOKE));
			}

			if (sender.hasPermission("groupchat.leave")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_LEAVE));
			}

			if (sender.hasPermission("groupchat.say")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_SAY));
			}

			if (sender.hasPermission("groupchat.kick")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_KICK));
			}

			if (sender.hasPermission("groupchat.ban")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_BAN));
			}

			if (sender.hasPermission("groupchat.delete")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_DELETE));
			}

			if (sender.hasPermission("groupchat.join")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_JOIN));
			}

			if (sender.hasPermission("groupchat.info")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_INFO));
			}

			if (sender.hasPermission("groupchat.list")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_LIST));
			}

			if (sender.hasPermission("groupchat.switch")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_SWITCH));
			}

			if (sender.hasPermission("groupchat.show")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_SHOW));
			}

			if (sender.hasPermission("groupchat.hide")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_HIDE));
			}

			if (sender.hasPermission("groupchat.setowner")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_SET_OWNER));
			}

			if (sender.hasPermission("groupchat.settype")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_SET_TYPE));
			}

			if (sender.hasPermission("groupchat.setname")) {
				// A new ArrayList holds every configured line of this multi-line entry, so it
				// stays one block for paging while showing several lines.
				optionsList.add(new ArrayList<>(this.instance.getMessages().HELP_COMMAND_SETNAME));
			}

			if (sender.hasPermission("groupchat.setdisplayname")) {
				optionsList.add(new ArrayList<>(this.instance.getMessages().HELP_COMMAND_SETDISPLAYNAME));
			}

			if (sender.hasPermission("groupchat.setdescription")) {
				optionsList.add(new ArrayList<>(this.instance.getMessages().HELP_COMMAND_SETDESCRIPTION));
			}

			if (sender.hasPermission("groupchat.mygroups")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_MY_GROUPS));
			}

			if (sender.hasPermission("groupchat.helpers")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_HELPERS));
			}

			if (sender.hasPermission("groupchat.helpers.add")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_HELPERS_ADD));
			}

			if (sender.hasPermission("groupchat.helpers.remove")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_HELPERS_REMOVE));
			}

			if (sender.hasPermission("groupchat.moderators")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_MODERATORS));
			}

			if (sender.hasPermission("groupchat.moderators.add")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_MODERATORS_ADD));
			}

			if (sender.hasPermission("groupchat.moderators.remove")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_MODERATORS_REMOVE));
			}

			if (sender.hasPermission("groupchat.moderators.trust")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_MODERATORS_TRUST));
			}

			if (sender.hasPermission("groupchat.moderators.untrust")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_MODERATORS_UNTRUST));
			}

			if (sender.hasPermission("groupchat.muted")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_MUTED));
			}

			if (sender.hasPermission("groupchat.banned")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_BANNED));
			}

			if (sender.hasPermission("groupchat.mute")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_MUTE));
			}

			if (sender.hasPermission("groupchat.unmute")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_UNMUTE));
			}

			if (sender.hasPermission("groupchat.lock")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_CHATLOCK));
			}

			if (sender.hasPermission("groupchat.unlock")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_CHATUNLOCK));
			}

			if (sender.hasPermission("groupchat.toggle")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_TOGGLE));
			}

			if (sender.hasPermission("groupchat.sound")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_SOUND));
			}

			if (sender.hasPermission("groupchat.tips")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_TIPS));
			}

			if (sender.hasPermission("groupchat.spy")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_SPY));
			}
			
			if (sender.hasPermission("groupchat.history")) {
				optionsList.add(new ArrayList<>(this.instance.getMessages().HELP_COMMAND_HISTORY));
			}
			
			if (sender.hasPermission("groupchat.deletehistory")) {
				// These lines come from DeleteHistorySubCommand's static helper rather than
				// straight from the message fields.
				optionsList.add(DeleteHistorySubCommand.getHelpLines(this.instance));
			}
			
			if (sender.hasPermission("groupchat.confirm")) {
				optionsList.add(new ArrayList<>(this.instance.getMessages().HELP_COMMAND_CONFIRM));
			}

			if (sender.hasPermission("groupchat.reload")) {
				optionsList.add(Collections.singletonList(this.instance.getMessages().HELP_COMMAND_RELOAD));
			}

			// Paging counts blocks, not lines, so a page that includes a multi-line block prints
			// more lines than this setting.
			int size = this.instance.getSettings().MAX_ENTRIES_PER_PAGE_HELP_SUBCOMMAND;
			int page = 1;
			if (cmdArgs != null && cmdArgs.length > 0) {
				if (cmdArgs.length > 1) {
					// A non-numeric page stops here with the type-a-number message, and no header
					// or entries are sent.
					if (!Utils.isInteger(cmdArgs[1])) {
						this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_TYPE_NUMBER);
						return;
					}

					page = Integer.valueOf(cmdArgs[1]);
				}
			}

			// Rounds up so a partial last page still counts. For example, 23 blocks with 10 per
			// page gives ceil(2.3) = 3 pages.
			int lastPage = (int) Math.ceil((double) optionsList.size() / size);
			// When the sender holds no entry permission the list is empty and the computed 0
			// becomes 1. Page 1 then shows only the header and footer.
			if (lastPage < 1) {
				lastPage = 1;
			}

			// Zero, negative or too-large pages give the no-page message before anything else is
			// sent.
			if (page < 1 || page > lastPage) {
				this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_PAGE);
				return;
			}

			// The header is copied before placeholders are replaced, so the configured message
			// list keeps its <page> and <lastpage> tokens for later calls.
			List<String> header = new ArrayList<>(this.instance.getMessages().INFO_HELP_HEADER);
			for (int i = 0; i < header.size(); i++) {
				header.set(i, header.get(i).replace("<page>", String.valueOf(page)).replace("<lastpage>",
						String.valueOf(lastPage)));
			}

			for (String msg : header) {
				// The empty custom prefix sends header, entry and footer lines without the usual
				// message prefix.
				this.instance.getMessenger().sendMessageWithCustomPrefix(sender, msg, "");
			}

			// For page 3 of 23 blocks at 10 per page, startIdx is 20 and endIdx is min(30, 23) =
			// 23, so blocks 20 to 22 are shown.
			int startIdx = (page - 1) * size;
			int endIdx = Math.min(startIdx + size, optionsList.size());
			for (int i = startIdx; i < endIdx; i++) {
				List<String> messages = optionsList.get(i);
				for (String msg : messages) {
					this.instance.getMessenger().sendMessageWithCustomPrefix(sender, msg, "");
				}
			}

			// The footer is sent after the entries on every valid page, including an empty page 1.
			this.instance.getMessenger().sendMessageWithCustomPrefix(sender, this.instance.getMessages().INFO_HELP_FOOTER,
					"");
		} else {
			this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_PERMISSION);
		}
	}
}
