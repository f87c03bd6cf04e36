/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.meta.ItemMeta;

/** Display name and lore of an item; Adventure values are kept as plain text. */
public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;

    public StandInItemMeta copy() {
        StandInItemMeta m = new StandInItemMeta();
        m.displayName = displayName;
        m.lore = lore == null ? null : new ArrayList<>(lore);
        return m;
    }

    /** The display name as set (legacy codes kept), or null. */
    public String displayNameText() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void displayName(Component name) {
        this.displayName = Text.plain(name);
    }

    @Override
    public void lore(List<? extends Component> lines) {
        if (lines == null) {
            this.lore = null;
            return;
        }
        List<String> l = new ArrayList<>();
        for (Component c : lines) l.add(Text.plain(c));
        this.lore = l;
    }
}
