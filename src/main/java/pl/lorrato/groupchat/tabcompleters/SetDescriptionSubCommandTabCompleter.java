/*
 * Offers the group-description placeholder from the messages as the only suggestion for a player
 * with the setdescription permission. It appears only at the second argument, whatever text has
 * been typed there; other positions and non-players get an empty list.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;

public class SetDescriptionSubCommandTabCompleter {

    private GroupChat instance;
    public SetDescriptionSubCommandTabCompleter(GroupChat plugin) {
        this.instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if(!sender.hasPermission("groupchat.setdescription")) return complete;
        if(!(sender instanceof Player)) return complete;
        // args[1] is not checked, so the hint stays while the first description word is typed.
        if(args.length == 2) complete.add(instance.getMessages().TABCOMPLETE_EMPTY_GROUP_DESCRIPTION);
        return complete;
    }
}
