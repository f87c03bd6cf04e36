/*
 * One YAML file in the plug-in's data folder. resourceName is the default file shipped in the jar,
 * fileName the file in the data folder that it is copied to when absent. getConfig never returns
 * null: before the file exists it is an empty configuration.
 */
package pl.lorrato.groupchat.managers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;

import pl.lorrato.groupchat.GroupChat;

public class FileConfigManager {
private GroupChat instance;
private String resourceName;
private File file;
private YamlConfiguration config = null;

public FileConfigManager(GroupChat plugin, String resourceName, String fileName) {
	this.instance = plugin;
	this.resourceName = resourceName;
	this.file = new File(plugin.getDataFolder(), fileName);
}

public YamlConfiguration getConfig() {
	if (config == null) reloadConfig();
	return config;
}

public void reloadConfig() {
	config = YamlConfiguration.loadConfiguration(file);
}

public void saveDefaultConfig() {
	if (file.exists()) return;
	try (InputStream in = instance.getClass().getClassLoader().getResourceAsStream(resourceName)) {
		if (in == null) {
			instance.getLogger().warning("Default file " + resourceName + " not found in the plugin jar!");
			return;
		}
		file.getParentFile().mkdirs();
		Files.copy(in, file.toPath());
	} catch (IOException e) {
		instance.getLogger().warning("Cannot save " + file.getName() + ": " + e.getMessage());
	}
}

public void saveConfig() {
	try {
		getConfig().save(file);
	} catch (IOException e) {
		instance.getLogger().warning("Cannot save " + file.getName() + ": " + e.getMessage());
	}
}

}
