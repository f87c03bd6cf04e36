/*
 * Chooses the storage backend once from the configured storage type: "sqlite" in any letter case
 * selects SQLite, and every other value selects MySQL. getStorage returns null until setupStorage
 * has run.
 */
package pl.lorrato.groupchat.managers;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.storage.Storage;
import pl.lorrato.groupchat.storage.Storage_MySQL;
import pl.lorrato.groupchat.storage.Storage_SQLite;

public class StorageManager {
	
	private Storage storage = null;
	private GroupChat instance = null;
	
	public StorageManager(GroupChat plugin) {
		
		instance = plugin;
		
	}
	
	public void setupStorage() {
		
		if (instance.getSettings().STORAGE_TYPE.equalsIgnoreCase("sqlite")) {
			
			storage = new Storage_SQLite(instance);
			
		} else {
			
			storage = new Storage_MySQL(instance);
			
		}
		
	}
	
	public Storage getStorage() { return storage; }

}
