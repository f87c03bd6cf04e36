/*
 * A Bukkit event that hands a PlayerSettings object, set only by the constructor, to its
 * listeners; both handler methods return the same static HandlerList.
 */
package pl.lorrato.groupchat.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import pl.lorrato.groupchat.data.PlayerSettings;

public class PlayerSettingsModifyEvent extends Event {
	private static final HandlerList HANDLERS = new HandlerList();
	private PlayerSettings playerSettings = null;
	
	public PlayerSettingsModifyEvent(PlayerSettings playerSettings) {
		this.playerSettings = playerSettings;
	}
	
	public PlayerSettings getPlayerSettings() {
		return playerSettings;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	/**
	 * Bukkit looks up this static method by reflection to register listeners for the event.
	 */
	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}
