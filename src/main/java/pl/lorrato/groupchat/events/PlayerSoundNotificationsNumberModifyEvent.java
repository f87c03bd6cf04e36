/*
 * Settings-change event that records the sound number before and after a change. Both values
 * default to -1 and are set by the constructor, which passes the settings to the parent event.
 */
package pl.lorrato.groupchat.events;

import pl.lorrato.groupchat.data.PlayerSettings;

public class PlayerSoundNotificationsNumberModifyEvent extends PlayerSettingsModifyEvent {
	private int oldSoundID = -1;
	private int newSoundID = -1;
	public PlayerSoundNotificationsNumberModifyEvent(PlayerSettings settings, int oldSoundID, int newSoundID) {
		super(settings);
		this.oldSoundID = oldSoundID;
		this.newSoundID = newSoundID;
	}
	
	public int getOldSoundID() {
		return oldSoundID;
	}
	
	public int getNewSoundID() {
		return newSoundID;
	}
}
