package pl.lorrato.groupchat.sound;

public class SoundConfigurationEntry {
	
	/** The sound's name (internal name of the sound) */
	private String soundInternalName;
	
	/** the sound's volume */
	private float volume = 1f;
	
	/** the sound's pitch */
	private float pitch = 1f;
	
	/** the pause after playing the sound in ticks */
	private long pauseAfterInTicks = 0l;
	
	
	public SoundConfigurationEntry(String soundInternalName, float volume, float pitch, long delayAfterInTicks) {
		this.soundInternalName = soundInternalName;
		this.volume = volume;
		this.pitch = pitch;
		this.pauseAfterInTicks = delayAfterInTicks;
	}
	
	
	public String getSoundInternalName() {
		return soundInternalName;
	}
	
	
	public float getVolume() {
		return volume;
	}
	
	public float getPitch() {
		return pitch;
	}
	
	public long getPauseAfterInTicks() {
		return pauseAfterInTicks;
	}

}
