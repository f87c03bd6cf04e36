/*
 * Contract for sending prefixed chat text to a command sender: a settable default prefix, or a
 * per-call custom prefix, for single messages or lists.
 */
package pl.lorrato.groupchat.messaging;

import java.util.List;

import org.bukkit.command.CommandSender;

public interface Messenger {
	
	public void setDefaultPrefix(String prefix);
	
	
	public void sendMessage(CommandSender recipient, String message);
	
	public void sendMessageWithCustomPrefix(CommandSender recipient, String message, String customPrefix);
	
	
	public void sendMessage(CommandSender recipient, List<String> messages);
	
	public void sendMessageWithCustomPrefix(CommandSender recipient, List<String> messages, String customPrefix);

}
