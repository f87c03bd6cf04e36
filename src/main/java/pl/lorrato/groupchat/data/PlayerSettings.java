/*
 * Holds one player's chat preferences: notification sound number and switch, spy mode, messages,
 * tips, the count of sound tips, current group id and active group ids. Fresh objects start with
 * the defaults below, and one of the two load methods then fills them in. The setters are
 * synchronized; the getters and both load methods are not.
 */
package pl.lorrato.groupchat.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PlayerSettings {

	private UUID PLAYER_UUID = null;
	/**
	 * Set only from int values, so it is never null when getMessageNotificationSoundNumber unboxes
	 * it.
	 */
	private Integer MESSAGE_NOTIFICATION_SOUND_NUMBER = 1;
	private boolean MESSAGE_NOTIFICATION_SOUND_ENABLED = true;
	private boolean MESSAGE_SPY_ENABLED = false;
	private boolean MESSAGES_ENABLED = true;
	private boolean TIPS_ENABLED = true;
	private Integer NOTIFICATION_SOUND_TIPS_COUNT = 0;
	/**
	 * -1 until a current group id is loaded or set.
	 */
	private Long CURRENT_GROUP_ID = -1L;
	private Set<Long> ACTIVE_GROUPS = new HashSet<Long>();
	
	public PlayerSettings() { }
	
	/**
	 * Sets only the player UUID and the group data; the sound, spy, messages and tips fields keep
	 * their present values, which are the defaults on a new object.
	 */
	public void load(UUID player_uuid, Long current_group_id, Set<Long> active_groups) {
		PLAYER_UUID = player_uuid;
		CURRENT_GROUP_ID = current_group_id;
		ACTIVE_GROUPS = active_groups;
	}
	
	/**
	 * Overwrites every field at once, typically from stored data.
	 */
	public void load(UUID player_uuid, Long current_group_id, Set<Long> active_groups, int sound_number, boolean sound_enabled, 
		boolean spy_enabled, boolean msg_enabled, boolean tips_enabled, int notification_sound_tips_count) {
		PLAYER_UUID = player_uuid;
		CURRENT_GROUP_ID = current_group_id;
		ACTIVE_GROUPS = active_groups;
		MESSAGE_NOTIFICATION_SOUND_NUMBER = sound_number;
		MESSAGE_NOTIFICATION_SOUND_ENABLED = sound_enabled;
		MESSAGE_SPY_ENABLED = spy_enabled;
		MESSAGES_ENABLED = msg_enabled;
		TIPS_ENABLED = tips_enabled;
		NOTIFICATION_SOUND_TIPS_COUNT = notification_sound_tips_count;
	}
	
	public UUID getPlayerUUID() {
		return PLAYER_UUID;
	}
	
	public void setPlayerUUID(UUID uuid) {
		PLAYER_UUID = uuid;
	}
	
	public int getMessageNotificationSoundNumber() {
		return MESSAGE_NOTIFICATION_SOUND_NUMBER;
	}
	
	public boolean isMessageNotificationSoundEnabled() {
		return MESSAGE_NOTIFICATION_SOUND_ENABLED;
	}
	
	public boolean isMessageSpyEnabled() {
		return MESSAGE_SPY_ENABLED;
	}
	
	public boolean areMessagesEnabled() {
		return MESSAGES_ENABLED;
	}
	
	public boolean arePluginTipsEnabled() {
		return this.TIPS_ENABLED;
	}
	
	public int getNotificationSoundTipsCount() {
		return this.NOTIFICATION_SOUND_TIPS_COUNT;
	}
	
	public Long getCurrentGroupID() {
		return CURRENT_GROUP_ID;
	}

	/**
	 * Returns the stored set itself, so changes to it change these settings.
	 */
	public Set<Long> getActiveGroups() {
		return ACTIVE_GROUPS;
	}
	
	public synchronized void setCurrentGroupID(Long value) {
		CURRENT_GROUP_ID = value;
	}
	
	public synchronized void setActiveGroups(Set<Long> value) {
		ACTIVE_GROUPS = value;
	}
	
	public synchronized void setMessageSpyEnabled(boolean value) {
		MESSAGE_SPY_ENABLED = value;
	}
	
	public synchronized void setMessageNotificationSoundEnabled(boolean value) {
		MESSAGE_NOTIFICATION_SOUND_ENABLED = value;
	}
	
	public synchronized void setMessageNotificationSoundNumber(int newValue) {
		MESSAGE_NOTIFICATION_SOUND_NUMBER = newValue;
	}
	
	public synchronized void setMessagesEnabled(boolean value) {
		MESSAGES_ENABLED = value;
	}
	
	public synchronized void setPluginTipsEnabled(boolean value) {
		TIPS_ENABLED = value;
	}
	
	public synchronized void setNotificationSoundTipsCount(int value) {
		NOTIFICATION_SOUND_TIPS_COUNT = value;
	}

}
