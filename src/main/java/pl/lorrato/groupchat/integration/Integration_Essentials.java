/*
 * Adapts the Essentials plugin for vanish checks and ignore lists. The constructor resolves the
 * plugin once, and every method goes through that stored reference. A lookup by name first tries
 * the user for the online player of that name, then falls back to the offline record. A lookup by
 * UUID asks Essentials directly.
 */
package pl.lorrato.groupchat.integration;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class Integration_Essentials implements IVanishProvider, Listener {

    private Essentials ess;

    public Integration_Essentials() {
        ess = (Essentials) Bukkit.getServer().getPluginManager().getPlugin("Essentials");
    }

    public boolean isVanished(Player player) {
        if(!ess.getUser(player).isVanished())
            return false;
        return true;
    }
    
    /**
     * Returns true only when both names resolve to users and the ignoring user lists the ignored
     * one. An unresolved name on either side gives false.
     */
    public boolean isIgnored(String ignoredName, String ignoringName) {
    	User ignoringUser = getUser(ignoringName);
    	if(ignoringUser == null) return false;
    	User ignoredUser = getUser(ignoredName);
    	if(ignoredUser == null) return false;
    	return ignoringUser.isIgnoredPlayer(ignoredUser);
    }
    
    private User getUser(String name) {
    	User user = ess.getUser(Bukkit.getPlayer(name));
    	if(user != null) return user;
    	else return ess.getOfflineUser(name);
    }
    
	private User getUser(UUID uuid) {
    	return ess.getUser(uuid);
    }
    
    /**
     * Maps each named user who has a non-empty ignore list to the distinct last names of the
     * players they ignore. Ignored entries that lack a user or a name are skipped.
     */
    public Map<String, List<String>> getAllIgnores() {
    	Map<String, List<String>> ignoredMap = new HashMap<>();
    	for(UUID uuid : ess.getUserMap().getAllUniqueUsers()) {
    		User user = getUser(uuid);
    		if(user == null) continue;
    		String name = user.getLastAccountName();
    		if(name == null) continue;
    		List<UUID> ignored_uuids = user._getIgnoredPlayers();
    		if(ignored_uuids == null || ignored_uuids.size() < 1) continue;
    		List<String> ignored_names = new ArrayList<>();
    		for(UUID ignored_uuid : user._getIgnoredPlayers()) {
    			User ignored_user = getUser(ignored_uuid);
    			if(ignored_user == null) continue;
    			String last_account_name = ignored_user.getLastAccountName();
    			if(last_account_name == null) continue;
    			if(!ignored_names.contains(last_account_name))
    				ignored_names.add(last_account_name);
    		}
    		ignoredMap.put(name, ignored_names);
    	}
    	return ignoredMap;
    }
}
