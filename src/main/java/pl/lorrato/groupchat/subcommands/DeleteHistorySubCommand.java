package pl.lorrato.groupchat.subcommands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.data.MessagesRetrievalResult;
import pl.lorrato.groupchat.data.PlayerTempData;
import pl.lorrato.groupchat.utils.StringUtils;

public class DeleteHistorySubCommand {

	/*
	 * Instance of the main class.
	 */
	private GroupChat instance;
	
	/**
	 * Creates new instance of DeleteHistorySubCommand.
	 * 
	 * @param plugin - Instance of GroupChat class.
	 */
	public DeleteHistorySubCommand(final GroupChat plugin) {
		this.instance = plugin;
	}
	
	/**
	 * Executes "/gc deletehistory" command.
	 * 
	 * @param sender - Sender of the command.
	 * @param args - Arguments of the command.
	 */
	public void execute(CommandSender sender, String[] args) {
		if (sender.hasPermission("groupchat.deletehistory")) {			
			if (args.length < 2) {
				sendHelp(sender);
				return;
			}
			
			// Obtaining messages matching query expression.
			final StringBuilder expression = new StringBuilder();
			for (int i = 1; i < args.length; i++) {
				expression.append(args[i]);
				if (i + 1 < args.length)
					expression.append(" ");
			}
			MessagesRetrievalResult result = instance.getUtils().getMainUtils().
					getMessagesMatchingExpression(expression.toString());
			
			// Was there any errors related to matching messages?
			if (result.hasError()) {
				switch (result.getError()) {
				case INVALID_DATETIME_FORMAT:
					instance.getMessenger().sendMessage(sender,
							instance.getMessages().INFO_MESSAGES_QUERY_INVALID_DATETIME_FORMAT
								.replaceAll("<format>",
									StringUtils.getStringFromList(instance.getSettings().IN_COMMAND_DATETIME_FORMAT_PLAIN)));
					break;
				case INVALID_EXPRESSION:
					instance.getMessenger().sendMessage(sender,
							instance.getMessages().INFO_MESSAGES_QUERY_INVALID_EXPRESSION);
					break;
				case INVALID_MESSAGE_ID:
					instance.getMessenger().sendMessage(sender,
							instance.getMessages().INFO_MESSAGES_QUERY_INVALID_MESSAGE_ID);
					break;
				case INVALID_GROUP:
					instance.getMessenger().sendMessage(sender,
							instance.getMessages().INFO_MESSAGES_QUERY_INVALID_GROUP);
					break;
				case INVALID_PLAYER:
					instance.getMessenger().sendMessage(sender,
							instance.getMessages().INFO_MESSAGES_QUERY_INVALID_PLAYER);
					break;
				default:
					break;
				}
				return;
			}
			
			// Did we obtain any messages?
			List<Message> messages = result.getMessages();
			if (messages.isEmpty()) {
				instance.getMessenger().sendMessage(sender,
						instance.getMessages().INFO_DELETE_NO_MESSAGES);
				return;
			}
			
			// Is confirmation required from a sender to proceed with deletion?
			if (instance.getSettings().MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION) {
				if (sender instanceof Player) {
					final Player player = (Player) sender;
					
					// "Holding" messages for deletion and saving them in a temporary memory,
					// until sender decides to confirm or not to confirm the action.
					PlayerTempData tempData =
							instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId());
					tempData.setMessagesAwaitingDeletionConfirmation(messages);
				} else {
					instance.getConsoleSenderTempData().setMessagesAwaitingDeletionConfirmation(messages);
				}
				instance.getMessenger().sendMessage(sender,
						instance.getMessages().INFO_DELETE_CONFIRMATION_REQUIRED
							.replaceAll("<number>", String.valueOf(messages.size())));
				return;
			}
			
			// Deleting messages, because confirmation is not required.
			instance.getStorage().deleteMessages(messages);
			instance.getMessenger().sendMessage(sender,
					instance.getMessages().INFO_MESSAGES_DELETED.replaceAll("<number>", String.valueOf(messages.size())));
		} else {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
		}
	}

	/**
	 * Sends HELP section related to /gc deletehistory command to the sender.
	 * 
	 * @param sender - Sender of the command.
	 */
	private void sendHelp(CommandSender sender) {
		for (String line : getHelpLines(instance)) {
			instance.getMessenger().sendMessage(sender, line);
		}
	}
	
	/**
	 * The HELP section of /gc deletehistory with the accepted date formats filled in; /gc help
	 * shows the same lines.
	 */
	static List<String> getHelpLines(GroupChat instance) {
		List<String> lines = new ArrayList<>();
		for (String line : instance.getMessages().HELP_COMMAND_DELETEHISTORY) {
			lines.add(line.replaceAll("<datetimeformat>",
					StringUtils.getStringFromList(instance.getSettings().IN_COMMAND_DATETIME_FORMAT_PLAIN)));
		}
		return lines;
	}
}
