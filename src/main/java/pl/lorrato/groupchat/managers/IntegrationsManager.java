/*
 * Detects optional companion plugins at startup and wraps them for the rest of the code.
 * setupIntegrations must run once before the getters. It picks at most one vanish provider, trying
 * PREMIUMVANISH_PLUGIN, then SUPERVANISH_PLUGIN, then VANISHNOPACKET_PLUGIN. Separately it hooks
 * ESSENTIALS_PLUGIN for ignore lists, and uses that same wrapper as vanish provider when none of
 * the others hooked. When a plugin is absent, the ignore queries answer false or an empty list
 * instead of failing.
 */
package pl.lorrato.groupchat.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.integration.IVanishProvider;
import pl.lorrato.groupchat.integration.Integration_Essentials;
import pl.lorrato.groupchat.integration.Integration_PremiumVanish;
import pl.lorrato.groupchat.integration.Integration_SuperVanish;
import pl.lorrato.groupchat.integration.Integration_Vanish_NoPacket;

public class IntegrationsManager {
/**
 * Stays null when no provider hooked, which is exactly what isVanishSupported reports.
 */
private IVanishProvider vanish = null; // vanish plugin - currently used
private Integration_Essentials essentials = null;
private GroupChat instance = null; // reference to instance of the main plugin class
private final static String PREMIUMVANISH_PLUGIN = "PremiumVanish";
private final static String SUPERVANISH_PLUGIN = "SuperVanish";
private final static String VANISHNOPACKET_PLUGIN = "VanishNoPacket";
private final static String ESSENTIALS_PLUGIN = "Essentials";
private String used_vanish_plugin_name = null; // full name of vanish plugin that is currently used

public IntegrationsManager(GroupChat plugin) {
	this.instance = plugin;
}

public void setupIntegrations() {
	// VANISH PLUGINS
	if (instance.getServer().getPluginManager().getPlugin(PREMIUMVANISH_PLUGIN) != null) {
		// The plugin is present
		try {
			// A NoClassDefFoundError here means the plugin is registered but its classes could not
			// be loaded. The error is logged, vanish stays null, and the next candidate gets its
			// turn.
			vanish = new Integration_PremiumVanish();
			used_vanish_plugin_name = PREMIUMVANISH_PLUGIN;
		} catch (NoClassDefFoundError ex) {
			sendVanishHookErrorMessages(PREMIUMVANISH_PLUGIN);
		}
	}
	// The vanish == null check stops a lower-priority plugin from replacing one that is already
	// hooked.
	if (vanish == null && instance.getServer().getPluginManager().getPlugin(SUPERVANISH_PLUGIN) != null) {
		// The plugin is present
		try {
			vanish = new Integration_SuperVanish();
			used_vanish_plugin_name = SUPERVANISH_PLUGIN;
		} catch (NoClassDefFoundError ex) {
			sendVanishHookErrorMessages(SUPERVANISH_PLUGIN);
		}
	}
	if (vanish == null && instance.getServer().getPluginManager().getPlugin(VANISHNOPACKET_PLUGIN) != null) {
		// The plugin is present
		try {
			vanish = new Integration_Vanish_NoPacket();
			used_vanish_plugin_name = VANISHNOPACKET_PLUGIN;
		} catch (NoClassDefFoundError ex) {
			sendVanishHookErrorMessages(VANISHNOPACKET_PLUGIN);
		}
	}
	// NOT-VANISH PLUGINS
	// ESSENTIALS
	if (instance.getServer().getPluginManager().getPlugin(ESSENTIALS_PLUGIN) != null) {
		// The plugin is present
		try {
			// If this constructor throws, essentials is never assigned, so isEssentialsPresent
			// stays false and no enabled message is logged.
			essentials = new Integration_Essentials();
			sendEssentialsExtendedIntegrationEnabledMessage();
			// if no vanish plugin has been hooked then set vanish provider to Essentials. It supports invisibility mode
			if (vanish == null) {
				// The same object then serves both the ignore queries and the vanish checks, and
				// getUsedVanishPluginName reports ESSENTIALS_PLUGIN.
				vanish = essentials;
				used_vanish_plugin_name = ESSENTIALS_PLUGIN;
			}
		} catch (NoClassDefFoundError ex) {
			sendVanishHookErrorMessages(ESSENTIALS_PLUGIN);
		}
	}
}

public IVanishProvider getVanish() {
	return vanish;
}

public boolean isVanishSupported() {
	return (vanish != null);
}

public String getUsedVanishPluginName() {
	return used_vanish_plugin_name;
}

public boolean isEssentialsPresent() {
	return (essentials != null);
}

public boolean isIgnoredOnEssentials(String ignored, String ignoring) {
	if (isEssentialsPresent())
		return essentials.isIgnored(ignored, ignoring);
	else return false; // essentials is not present
}

public boolean isIgnoredOnAnySupportedIntegration(String ignored, String ignoring) {
	// Only one integration is checked, so the result always equals isIgnoredOnEssentials.
	return isIgnoredOnEssentials(ignored, ignoring);
}

public List<String> getIgnoredOnEssentials(String ignoring) {
	if (isEssentialsPresent()) {
		// Looks up the ignoring player's entry in the full ignore map. A player with no entry, or
		// the absence of the hooked integration, yields a new empty list. The argument must take
		// the same form as the map keys returned by getAllIgnores.
		Map<String, List<String>> all_ignores = essentials.getAllIgnores();
		if (all_ignores.containsKey(ignoring))
			return all_ignores.get(ignoring);
		else return new ArrayList<String>(); // return empty list
	}
	else return new ArrayList<String>(); // return empty list
}

private void sendEssentialsExtendedIntegrationEnabledMessage() {
	instance.getLogger().info("Enabled extended Essentials integration.");
}

private void sendVanishHookErrorMessages(String pluginName) {
	instance.getLogger().warning("GroupChat tried to hook into "+pluginName+" plugin but it looks like it hasn't loaded properly.");
	instance.getLogger().warning("Check for error messages related to "+pluginName+" plugin and fix all found issues.");
	instance.getLogger().warning("GroupChat will continue working and try to hook into other present vanish plugins.");
}

}
