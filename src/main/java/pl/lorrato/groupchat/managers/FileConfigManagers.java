/*
 * Builds the three file-backed configuration managers (main, language and sounds) and reloads them
 * together. setupConfigs must run before any getter or reloadConfigs, because every field stays
 * null until then. The main config is created first because its ModernChatFormatting flag and the
 * server version decide which bundled default becomes the language file.
 */
package pl.lorrato.groupchat.managers;

import pl.lorrato.groupchat.GroupChat;

public class FileConfigManagers {
private FileConfigManager langConfig;
private FileConfigManager mainConfig;
private FileConfigManager soundsConfig;
private GroupChat instance;

public FileConfigManagers(GroupChat plugin) {
	this.instance = plugin;
}

public FileConfigManager getMainConfigManager() {
	return mainConfig;
}

public FileConfigManager getLangConfigManager() {
	return langConfig;
}

public FileConfigManager getSoundsConfigManager() {
	return soundsConfig;
}

public void setupConfigs() {
	// Each manager is given two file names. Across the language branches below only the first name
	// changes, and the second is always lang.yml.
	this.mainConfig = new FileConfigManager(instance, "config.yml", "config.yml");
	this.mainConfig.getConfig(); // load config
	this.mainConfig.saveDefaultConfig(); // save default config if not exists
	
	// pick the default lang file by chat formatting mode and server version
	if (mainConfig.getConfig().getBoolean("ModernChatFormatting")) {
		// The version check is made inside both formatting branches, so four combinations are
		// possible, each with its own first file name.
		if (instance.getUtils().getMainUtils().isMinecraftVersionAtLeast("1.13")) {
			this.langConfig = new FileConfigManager(instance, "lang.yml", "lang.yml");
		} else {
			this.langConfig = new FileConfigManager(instance, "lang-pre1_13.yml", "lang.yml");
		}
	} else {
		if (instance.getUtils().getMainUtils().isMinecraftVersionAtLeast("1.13")) {
			this.langConfig = new FileConfigManager(instance, "lang-legacy.yml", "lang.yml");
		} else {
			this.langConfig = new FileConfigManager(instance, "lang-legacy-pre1_13.yml", "lang.yml");
		}
	}
	this.langConfig.getConfig(); // load config
	this.langConfig.saveDefaultConfig(); // save default config if not exists
	
	// The first sounds file name comes from the utilities instead of being fixed here, while the
	// second is always sounds.yml.
	this.soundsConfig = new FileConfigManager(instance, instance.getUtils().getMainUtils().getValidDefaultSoundsFileName(), "sounds.yml");
	this.soundsConfig.getConfig(); // load config
	this.soundsConfig.saveDefaultConfig(); // save default config if not exists
}

public void reloadConfigs() {
	this.mainConfig.reloadConfig();
	this.langConfig.reloadConfig();
	this.soundsConfig.reloadConfig();
}

}
