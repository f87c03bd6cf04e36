/*
 * Keeps an in-memory map of per-player settings keyed by UUID, filled from storage in bulk or per
 * player, and lets a timer write changed entries back. Callers mark a settings object as changed
 * through addPendingChanges, and a repeating async task started by registerSaveTask drains that
 * queue into storage through savePendingChanges. Missing settings are created on demand and queued
 * at once, so they reach storage on the next save. reloadSettings reads fresh values from storage
 * and applies them on the synchronous scheduler to the object already in the map.
 */
package pl.lorrato.groupchat.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.UniversalScheduler;
import pl.lorrato.groupchat.data.PlayerSettings;

public class PlayerSettingsManager {

	
	/**
	 * Replaced wholesale by loadAllFromStorage and deleteAllPlayerSettingsLocally, so callers
	 * holding the map from getAllSettings keep the old instance after either call.
	 */
	private Map<UUID, PlayerSettings> localPlayerSettings = new HashMap<>();
	/**
	 * Holds at most 256 entries, and add throws IllegalStateException once that many are waiting.
	 */
	private volatile BlockingQueue<PlayerSettings> pendingChanges = new ArrayBlockingQueue<>(256);
	
	private UniversalScheduler.UniversalTask registeredTask = null;

	private GroupChat instance;
	
	public PlayerSettingsManager(GroupChat plugin) {
		instance = plugin;
	}
	
	/**
	 * Builds a fresh map rather than clearing the old one, so entries for players not returned by
	 * storage are dropped.
	 */
	public void loadAllFromStorage() {
		List<PlayerSettings> all_settings = instance.getStorage().getAllPlayerSettings();
		localPlayerSettings = new HashMap<>();
		for (PlayerSettings settings : all_settings) {
			localPlayerSettings.put(settings.getPlayerUUID(), settings);
		}
	}
	
	public void loadFromStorage(UUID uuid) {
		PlayerSettings settings = instance.getStorage().getPlayerSettings(uuid);
		localPlayerSettings.put(uuid, settings);
	}
	
	/**
	 * Never returns null for a new UUID: an unknown player gets a default settings object that is
	 * also queued for saving.
	 */
	public PlayerSettings getPlayerSettings(UUID uuid) {
		if (localPlayerSettings.containsKey(uuid)) {
			return localPlayerSettings.get(uuid);
		} else {
			createNewSettings(uuid);
			return localPlayerSettings.get(uuid);
		}
	}
	
	public void addPendingChanges(UUID uuid) {
		// The contains check keeps one queue slot per settings object, using the equality that
		// PlayerSettings defines.
		if (!pendingChanges.contains(getPlayerSettings(uuid))) pendingChanges.add(getPlayerSettings(uuid));
	}
	
	public void addPendingChanges(PlayerSettings data) {
		if (!pendingChanges.contains(data)) pendingChanges.add(data);
	}

	public Map<UUID, PlayerSettings> getAllSettings() {
		return localPlayerSettings;
	}

	public synchronized void addPlayerSettings(UUID uuid, PlayerSettings settings) {
		localPlayerSettings.put(uuid, settings);
	}
	
	public synchronized void createNewSettings(UUID uuid) {
		PlayerSettings settings = new PlayerSettings();
		settings.setPlayerUUID(uuid);
		localPlayerSettings.put(uuid, settings);
		pendingChanges.add(settings);
	}
	
	public synchronized void deletePlayerSettingsLocally(PlayerSettings settings) {
		
		Iterator<Map.Entry<UUID, PlayerSettings>> it = localPlayerSettings.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PlayerSettings> entry = it.next();
            // Matches by reference, so an equal but distinct settings object is not removed.
            if(entry.getValue() == settings) {
                it.remove();
                return;
            }

        }
	}
	
	public synchronized void deletePlayerSettingsLocally(UUID uuid) {
		Iterator<Map.Entry<UUID, PlayerSettings>> it = localPlayerSettings.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PlayerSettings> entry = it.next();
            if(entry.getValue().getPlayerUUID().equals(uuid)) {
                it.remove();
                return;
            }

        }
	}
	
	public synchronized void deleteAllPlayerSettingsLocally() {
		localPlayerSettings = new HashMap<>();
	}

	
	
	public void savePendingChanges() {
		
		// Works on the entries moved out of the shared queue, so the storage loop does not iterate
		// it directly and a change queued meanwhile waits for the next save.
		BlockingQueue<PlayerSettings> queue = new ArrayBlockingQueue<>(256);
		pendingChanges.drainTo(queue);
		List<UUID> already_saved = new ArrayList<>();
		
		for (PlayerSettings data : queue) {
			
			// Skips later entries whose UUID was already written in this pass, so only the first
			// queued object per player is saved.
			if (already_saved.stream().anyMatch(x -> x.equals(data.getPlayerUUID()))) continue;
			instance.getManagers().getStorageManager().getStorage().savePlayerSettings(data);
			already_saved.add(data.getPlayerUUID());
			
		}
		
		queue.clear();
		
	}
	
	public void registerSaveTask() {
		// Runs savePendingChanges off the main thread, first after a delay of 20*5 = 100 and then
		// every 100 in the scheduler's units.
		registeredTask = instance.getScheduler().runAsyncTimer(() -> {
			savePendingChanges();
		}, 20L*5, 20L*5);
	}
	
	public void cancelSaveTask() {
		if (registeredTask != null) registeredTask.cancel();
	}

	
	
	public void reloadSettings(UUID uuid) {
		
		if (uuid == null) return;
		PlayerSettings settings = getPlayerSettings(uuid);
		if (settings == null) return;
		
		PlayerSettings updated_settings = instance.getStorage().getPlayerSettings(uuid);
		
		if (updated_settings != null) {
			
			// Values are copied into locals before scheduling so the synchronous task applies
			// exactly what was read here, and load updates the existing object in place so
			// references held elsewhere see the new values.
			UUID p_uuid = updated_settings.getPlayerUUID();
			
			Long current_group_id = updated_settings.getCurrentGroupID();
			
			Set<Long> active_groups = updated_settings.getActiveGroups();
			
			int sound_number = updated_settings.getMessageNotificationSoundNumber();
			boolean sound_enabled = updated_settings.isMessageNotificationSoundEnabled();
			boolean spy_enabled = updated_settings.isMessageSpyEnabled();
			boolean msg_enabled = updated_settings.areMessagesEnabled();
			boolean tips_enabled = updated_settings.arePluginTipsEnabled();
			int notification_sound_tips_count = updated_settings.getNotificationSoundTipsCount();
			
			instance.getScheduler().runSync(() -> {
				settings.load(p_uuid, current_group_id, active_groups, sound_number, sound_enabled, spy_enabled, msg_enabled, tips_enabled, notification_sound_tips_count);
			});
			
		}
		
	}
	
	
	public boolean playerSettingsExists(UUID uuid) {
		return localPlayerSettings.containsKey(uuid);
	}

	

}
