package pl.lorrato.groupchat.sound;

import java.util.List;

public class SoundConfiguration {

	/** the sound's ID (its number in the sounds file) */
	private Integer id;

	/** the entries played one after another */
	private List<SoundConfigurationEntry> sounds;

	/** the name shown to players, or null */
	private String displayName;

	/** the description shown to players, or null */
	private List<String> description;


	public SoundConfiguration(Integer id, List<SoundConfigurationEntry> sounds, String displayName, List<String> description) {
		this.id = id;
		this.sounds = sounds;
		this.displayName = displayName;
		this.description = description;
	}

	public Integer getId() {
		return id;
	}

	public List<SoundConfigurationEntry> getSounds() {
		return sounds;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<String> getDescription() {
		return description;
	}
}
