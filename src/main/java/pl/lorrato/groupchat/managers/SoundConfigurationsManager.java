/*
 * Parses the sounds configuration file into numbered sound configurations held in a map keyed by
 * integer ID. load walks each top-level key, reads its sound descriptor, display name and
 * description, and hands the descriptor to getSoundFromString, which splits it into one or more
 * entries and validates each. Keys that are not integers or whose descriptor fails to parse are
 * logged as warnings and left out, so the map only holds configurations that parsed fully.
 */
package pl.lorrato.groupchat.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.SoundConstructionResult;
import pl.lorrato.groupchat.sound.SoundConfiguration;
import pl.lorrato.groupchat.sound.SoundConfigurationEntry;

public class SoundConfigurationsManager {

	private Map<Integer, SoundConfiguration> soundConfigurations = new HashMap<>();
	
	private GroupChat instance;
	
	public SoundConfigurationsManager(GroupChat plugin) {
		instance = plugin;
	}
	
	/**
	 * Checks the name against the Bukkit Sound enum constants; valueOf is case-sensitive and
	 * throws for unknown names, which is turned into false.
	 */
	private boolean isValidSoundName(String soundName) {
		if (soundName == null) return false;
	    try {
	        Sound.valueOf(soundName);
	        return true;
	    } catch (IllegalArgumentException ex) {
	        return false;
	    }
	}
	
	/**
	 * Entries are separated by ';' and fields by ','. A single field means the sound name with
	 * volume 1, pitch 1 and no delay; otherwise 3 or 4 fields give name, volume, pitch and an
	 * optional delay. For example "ENTITY_PLAYER_LEVELUP;ENTITY_PLAYER_LEVELUP,0.5,2,10" yields
	 * two entries, the second with volume 0.5, pitch 2 and delay 10. The first bad entry aborts
	 * parsing, and the result then carries an empty sound list with one error.
	 */
	private SoundConstructionResult getSoundFromString(String text) {
		
		if (text == null || text.isEmpty()) return new SoundConstructionResult(new ArrayList<>(), Arrays.asList("Sound construction text is empty!"));
		
		List<SoundConfigurationEntry> sounds = new ArrayList<>();
		
		String[] parentEntries = text.split(";");
		for (String entry : parentEntries) {
			
			String[] childEntries = entry.split(",");
			
			// Two fields, as in "NAME,0.5", fall into the long format and are rejected by the
			// length check.
			boolean isShortSoundFormat = childEntries.length == 1;
			
			String internalSoundName;
			
			if (isShortSoundFormat) {
				internalSoundName = childEntries[0];
			} else {
				if (childEntries.length < 3 || childEntries.length > 4) return new SoundConstructionResult(new ArrayList<>(), Arrays.asList("Invalid parameters length for sound entry! Required 3-4 parameters. Processed text: " + entry));
				internalSoundName = childEntries[0];
			}
			
			if (!isValidSoundName(internalSoundName)) return new SoundConstructionResult(new ArrayList<>(), Arrays.asList("Invalid in-game sound identifier for sound entry! Processed text: " + entry));
			
			float volume = 1f;
			float pitch = 1f;
			long delayAfter = 0L;
			
			if (!isShortSoundFormat) {
				try {
					volume = Float.valueOf(childEntries[1]);
					pitch = Float.valueOf(childEntries[2]);
					if (childEntries.length == 4) delayAfter = Long.valueOf(childEntries[3]);
				} catch (NumberFormatException ex) {
					return new SoundConstructionResult(new ArrayList<>(), Arrays.asList("Invalid value of volume/pitch/delay for sound entry! Processed text: " + entry));
				}
			}
			
			sounds.add(new SoundConfigurationEntry(internalSoundName, volume, pitch, delayAfter));
			
		}
		
		return new SoundConstructionResult(sounds);
		
	}
	
	public void load() {
		// Starts from an empty map, so IDs removed from the file disappear on reload.
		soundConfigurations = new HashMap<>();
		FileConfigManager config = instance.getManagers().getConfigManagers().getSoundsConfigManager();
		
		for (String number : config.getConfig().getKeys(false)) {
			
			ConfigurationSection soundSection = config.getConfig().getConfigurationSection(number);
			
			Integer id;
			try {
				id = Integer.valueOf(number);
			} catch (NumberFormatException e) {
				instance.getLogger().warning("Cannot load configuration for sound with ID \"" + number + "\". ID has to be a number!");
				continue;
			}
			
			// "SoundName" wins when present; otherwise "Sound" is read, and a section with neither
			// yields null, which getSoundFromString reports as empty text.
			String soundDescriptor = soundSection.contains("SoundName") ? soundSection.getString("SoundName") : soundSection.getString("Sound");
			
			String displayName = null;
			List<String> description = null;
			
			if (soundSection.contains("DisplayName")) displayName = soundSection.getString("DisplayName");
			if (soundSection.contains("Description")) description = soundSection.getStringList("Description");
			
			SoundConstructionResult constructionResult = getSoundFromString(soundDescriptor);
			
			if (constructionResult.hasErrors()) {
				
				instance.getLogger().warning("Cannot load configuration for sound with ID \"" + number + "\". Check details in next message.");
				constructionResult.getErrors().forEach(error -> instance.getLogger().warning(error));
				continue;
				
			}
			
			soundConfigurations.put(id, new SoundConfiguration(id, constructionResult.getSounds(), displayName, description));
			
		}
		
	}
	
	public boolean containsConfiguration(Integer id) {
		return soundConfigurations.containsKey(id);
	}
	
	public SoundConfiguration getConfiguration(Integer id) {
		return soundConfigurations.get(id);
	}
	
	public Map<Integer, SoundConfiguration> getConfigurationMap() {
		return soundConfigurations;
	}
	
}
