/*
 * Bukkit event that carries one Message. Every instance shares one static handler list, which
 * listeners register through, and listeners read the message given at construction.
 */
package pl.lorrato.groupchat.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import pl.lorrato.groupchat.Message;

public class GroupMessageEvent extends Event {
	private static final HandlerList HANDLERS = new HandlerList();
	private Message message = null;
	
	public GroupMessageEvent(Message message) {
		this.message = message;
	}
	
	public Message getMessage() {
		return this.message;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}
