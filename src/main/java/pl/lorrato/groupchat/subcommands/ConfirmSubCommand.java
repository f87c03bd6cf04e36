package pl.lorrato.groupchat.subcommands;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.data.ConsoleSenderTempData;
import pl.lorrato.groupchat.data.PlayerTempData;

public class ConfirmSubCommand {

	/*
	 * Instance of the main class.
	 */
	private GroupChat instance;
	
	/**
	 * Creates new instance of ConfirmSubCommand.
	 * 
	 * @param plugin - Instance of GroupChat class.
	 */
	public ConfirmSubCommand(final GroupChat plugin) {
		this.instance = plugin;
	}
	
	/**
	 * Executes "/gc confirm" command.
	 * 
	 * @param sender - Sender of the command.
	 * @param args - Arguments of the command.
	 */
	public void execute(CommandSender sender, String[] args) {
		if (sender.hasPermission("groupchat.confirm")) {
			if (args.length < 2) {
				instance.getMessenger().sendMessage(sender,
						instance.getMessages().HELP_COMMAND_CONFIRM);
				return;
			}
			
			switch (args[1].toUpperCase()) {
			case "DELETE":
				proceedDeletion(sender);
				break;
			default:
				instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_CONFIRM);
				return;
			}
		} else {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
		}
	}
	
	/**
	 * Proceeds deletion of the messages, which were suspended from deletion because
	 * of confirmation requirement.
	 * 
	 * @param sender - Sender of the command.
	 */
	private void proceedDeletion(CommandSender sender) {
		if (!sender.hasPermission("groupchat.deletehistory")) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
			return;
		}
		
		PlayerTempData tempData = null;
		ConsoleSenderTempData consoleTempData = null;
		List<Message> messages;
		
		if (sender instanceof Player) {
			final Player player = (Player) sender;
			tempData = instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId());
			messages = tempData.getMessagesAwaitingDeletionConfirmation();
		} else {
			consoleTempData = instance.getConsoleSenderTempData();
			messages = consoleTempData.getMessagesAwaitingDeletionConfirmation();
		}
		
		// Sender must have awaiting messages that need to be deleted!
		if (messages == null) {
			instance.getMessenger().sendMessage(sender,
					instance.getMessages().INFO_DELETE_CONFIRMATION_NO_MESSAGES);
			return;
		}
		
		instance.getStorage().deleteMessages(messages);
		instance.getMessenger().sendMessage(sender,
				instance.getMessages().INFO_MESSAGES_DELETED
					.replaceAll("<number>", String.valueOf(messages.size())));
		
		if (tempData != null) {
			tempData.setMessagesAwaitingDeletionConfirmation(null);
		}
		if (consoleTempData != null) {
			consoleTempData.setMessagesAwaitingDeletionConfirmation(null);
		}
	}
}
