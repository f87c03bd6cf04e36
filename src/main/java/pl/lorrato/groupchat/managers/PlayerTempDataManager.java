/*
 * Keeps one temporary data object per player UUID in a set guarded by its own monitor, with
 * getData looking a player up by UUID and creating and storing a new object on a miss, so callers
 * always get a non-null result.
 */
package pl.lorrato.groupchat.managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import pl.lorrato.groupchat.data.PlayerTempData;

public class PlayerTempDataManager {

	private Set<PlayerTempData> tempData = new HashSet<>();
	
	public void addData(PlayerTempData data) {
		synchronized(tempData) {
			tempData.add(data);
		}
	}
	
	public void removeData(PlayerTempData data) {
		synchronized(tempData) {
			tempData.remove(data);
		}
	}
	
	public void removeAllData() {
		synchronized(tempData) {
			tempData.clear();
		}
	}
	
	public PlayerTempData getData(UUID playerUUID) {
		
		synchronized(tempData) {
			
			for(PlayerTempData data : tempData) {
				
				if(data.getPlayerUUID().equals(playerUUID)) return data;
				
			}
			
			PlayerTempData data = new PlayerTempData(playerUUID);
			addData(data);
			return data;
			
		}
		
	}
	
}
