/*
 * Offers the group short-name placeholder from the messages config as the only suggestion for the
 * second argument of the info subcommand, and only to senders with groupchat.info; other positions
 * get nothing.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;

public class InfoSubCommandTabCompleter {
    private GroupChat instance;

    public InfoSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();

        if(!sender.hasPermission("groupchat.info")) {
            return complete;
        }

        if(args.length == 2) { //nazwa grupy
            complete.add(instance.getMessages().TABCOMPLETE_EMPTY_GROUP_SHORTNAME);
        }
        return complete;
    }
}
