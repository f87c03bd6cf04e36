/*
 * Sends chat text as plain strings. The stored or custom prefix is joined with the message, and
 * ampersand codes are translated to section-sign colours before Bukkit sends it.
 */
package pl.lorrato.groupchat.messaging;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class LegacyChatMessenger implements Messenger {
	
	private String prefix = "";

	
	@Override
	public void setDefaultPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	
	@Override
	public void sendMessage(CommandSender recipient, String message) {
		// Translation runs on the joined string, so colour codes in the prefix carry into the
		// message.
		recipient.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + message));
	}
	
	@Override
	public void sendMessageWithCustomPrefix(CommandSender recipient, String message, String customPrefix) {
		recipient.sendMessage(ChatColor.translateAlternateColorCodes('&', customPrefix + message));
	}
	
	
	@Override
	public void sendMessage(CommandSender recipient, List<String> messages) {
		// Each line is a separate chat message with the default prefix.
		messages.forEach(msg -> sendMessage(recipient, msg));
	}
	
	@Override
	public void sendMessageWithCustomPrefix(CommandSender recipient, List<String> messages, String customPrefix) {
		messages.forEach(msg -> sendMessageWithCustomPrefix(recipient, msg, customPrefix));
	}

}
