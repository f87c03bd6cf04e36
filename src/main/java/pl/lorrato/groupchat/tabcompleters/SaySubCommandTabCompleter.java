/*
 * Offers one placeholder hint from the messages to a player with the say permission, only while
 * the second argument is still empty. Once any text is typed, or for non-players, the list is
 * empty.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;

public class SaySubCommandTabCompleter {
    private GroupChat instance;

    public SaySubCommandTabCompleter(GroupChat plugin) {
        this.instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if(!sender.hasPermission("groupchat.say")) return complete;
        if(!(sender instanceof Player)) return complete;
        // Both arguments must be present and the second empty, e.g. "say " yields the hint and
        // "say h" yields nothing.
        if(args.length >= 2 && args[1].length() == 0) complete.add(instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_TEXT);
        return complete;
    }
}
