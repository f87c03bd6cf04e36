/*
 * Offers a single suggestion, a configured message text, for the show subcommand. It goes only to
 * a player who holds the permission and has a current group; console senders and players without a
 * group get an empty list.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class ShowSubCommandTabCompleter {
    private GroupChat instance;

    public ShowSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if (!sender.hasPermission("groupchat.show") || !(sender instanceof Player)) {
            return complete;
        }

        Player player = (Player) sender;
        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player);
        if (currentGroup == null) {
            return complete;
        }

        // The suggestion is the same configured text whatever has been typed in args.
        complete.add(instance.getMessages().TABCOMPLETE_EMPTY_GROUP_SHORTNAME);

        return complete;
    }
}
