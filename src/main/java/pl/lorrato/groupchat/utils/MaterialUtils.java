/*
 * Builds the list of music disc materials on the first request by scanning every Material name for
 * the two disc prefixes. Later calls get that same list back without scanning again.
 */
package pl.lorrato.groupchat.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

import pl.lorrato.groupchat.GroupChat;

public class MaterialUtils {

    private GroupChat instance;
    /**
     * Stays null until the first getMusicDiscsMaterials call fills it. From then on every caller
     * gets this one list object, so a change one caller makes is seen by all of them.
     */
    private List<Material> musicDiscs = null;

    public MaterialUtils(GroupChat plugin) {
        this.instance = plugin;
    }

    /**
     * The music disc materials this server knows (MUSIC_DISC_* since 1.13, RECORD_* before).
     */
    public List<Material> getMusicDiscsMaterials() {
        if (musicDiscs == null) {
            musicDiscs = new ArrayList<>();
            for (Material material : Material.values()) {
                if (material.name().startsWith("MUSIC_DISC_") || material.name().startsWith("RECORD_"))
                    musicDiscs.add(material);
            }
        }
        return musicDiscs;
    }
}
