/*
 * Bukkit event announcing a change to a Group. Every instance shares one static HandlerList, so
 * getHandlers and getHandlerList return the same registry.
 */
package pl.lorrato.groupchat.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import pl.lorrato.groupchat.data.Group;

public class GroupModifyEvent extends Event {
	private static final HandlerList HANDLERS = new HandlerList();
	private Group group = null;
	
	public GroupModifyEvent(Group group) {
		this.group = group;
	}
	
	public Group getGroup() {
		return group;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}
