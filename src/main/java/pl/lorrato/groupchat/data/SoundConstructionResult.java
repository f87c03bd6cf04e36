/*
 * Pairs the sound entries that were built from configuration with the error messages collected
 * while building them. Callers check hasErrors before trusting the list of sounds.
 */
package pl.lorrato.groupchat.data;

import java.util.ArrayList;
import java.util.List;

import pl.lorrato.groupchat.sound.SoundConfigurationEntry;

public class SoundConstructionResult {

	private List<SoundConfigurationEntry> sounds;
	private List<String> errors;
	
	public SoundConstructionResult(List<SoundConfigurationEntry> sounds) {
		this.sounds = sounds;
		// The one-argument form gives an empty error list, so hasErrors returns false.
		errors = new ArrayList<>();
	}
	
	public SoundConstructionResult(List<SoundConfigurationEntry> sounds, List<String> error_messages) {
		this.sounds = sounds;
		errors = error_messages;
	}
	
	public List<SoundConfigurationEntry> getSounds() { return this.sounds; }
	
	public List<String> getErrors() { return this.errors; }
	
	/**
	 * Both a null error list and an empty one count as having no errors.
	 */
	public boolean hasErrors() { return (this.getErrors() != null && this.getErrors().size() > 0); }	
	
}
