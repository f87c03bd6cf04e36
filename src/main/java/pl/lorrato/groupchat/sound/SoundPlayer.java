package pl.lorrato.groupchat.sound;

import java.util.List;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;

/**
 * Class for playing sounds for players
 */
public class SoundPlayer {
	
	private GroupChat instance;
	
	
	public SoundPlayer(GroupChat plugin) {
		this.instance = plugin;
	}
	
	
	/**
	 * Plays the given sound with the parameters for the given player
	 * @param player
	 * @param name
	 * @param volume
	 * @param pitch
	 */
	public void play(Player player, String name, float volume, float pitch) {
		player.playSound(player.getLocation(), Sound.valueOf(name), volume, pitch);
	}
	
	/**
	 * Play the given sounds for the given player
	 * @param player
	 * @param sounds
	 */
	private void play(Player player, List<SoundConfigurationEntry> sounds) {
		
		long accumulated_delay = 0l;
		for (SoundConfigurationEntry sound_entry : sounds) {
			
			//Schedule or play sound now
			if (accumulated_delay > 0) {
				instance.getScheduler().runSyncLater(() -> {
					play(player, sound_entry.getSoundInternalName(), sound_entry.getVolume(), sound_entry.getPitch());
				}, accumulated_delay);
			} else {
				play(player, sound_entry.getSoundInternalName(), sound_entry.getVolume(), sound_entry.getPitch());
			}
			
			//Add delay (if given)
			if (sound_entry.getPauseAfterInTicks() > 0l) {
				accumulated_delay += sound_entry.getPauseAfterInTicks();
			}
			
		}
		
	}
	
	public void play(Player player, SoundConfiguration soundConfig) {
		play(player, soundConfig.getSounds());
	}
	
}
