/*
 * Sends chat text as Adventure components. Each message has section signs turned into ampersands,
 * and its legacy codes are converted to MiniMessage tags by StringUtils. A prefix is put in front,
 * the result is parsed by a MiniMessage limited to colour, decoration and reset tags, and it is
 * handed to ChatCompatUtil with a null legacy text. The list variants send each line separately
 * with the same prefix.
 */
package pl.lorrato.groupchat.messaging;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.minimessage.tag.standard.StandardTags;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.staticutils.ChatCompatUtil;
import pl.lorrato.groupchat.utils.StringUtils;

public class AdventureMessenger implements Messenger {
	
	private final MiniMessage miniMessage;
	
	private String prefix = "";

	
	public AdventureMessenger() {
		// Only the colour, decoration and reset tag sets are registered, so no other MiniMessage
		// tags are read as formatting.
		this.miniMessage = MiniMessage.builder()
				.tags(TagResolver.builder()
						.resolver(StandardTags.color())
						.resolver(StandardTags.decorations())
						.resolver(StandardTags.reset())
						.build())
				.build();
	}
	
	
	@Override
	public void setDefaultPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	@Override
	public void sendMessage(CommandSender recipient, String message) {
		// Turning section signs into ampersands first lets messages written in either legacy style
		// pass through the same converter.
		message = message.replace("§", "&");
		message = StringUtils.legacyCodesToMiniMessage(message);
		
		// The prefix is joined before parsing, so tags left open in the prefix also style the
		// message.
		Component component = miniMessage.deserialize(prefix + message);
		ChatCompatUtil.send(recipient, null, component);
	}
	
	@Override
	public void sendMessageWithCustomPrefix(CommandSender recipient, String message, String customPrefix) {
		message = message.replace("§", "&");
		message = StringUtils.legacyCodesToMiniMessage(message);
		
		// The custom prefix is used for this call only; the stored default prefix stays unchanged.
		Component component = miniMessage.deserialize(customPrefix + message);
		ChatCompatUtil.send(recipient, null, component);
	}
	
	
	@Override
	public void sendMessage(CommandSender recipient, List<String> messages) {
		messages.forEach(msg -> sendMessage(recipient, msg));
	}
	
	@Override
	public void sendMessageWithCustomPrefix(CommandSender recipient, List<String> messages, String customPrefix) {
		messages.forEach(msg -> sendMessageWithCustomPrefix(recipient, msg, customPrefix));
	}

}
