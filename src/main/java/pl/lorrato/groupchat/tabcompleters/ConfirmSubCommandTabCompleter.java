/*
 * Offers the single word delete as the confirm subcommand's second argument, but only to senders
 * holding both groupchat.confirm and groupchat.deletehistory; every other case gets an empty list.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;

public class ConfirmSubCommandTabCompleter {

    private GroupChat instance;

    public ConfirmSubCommandTabCompleter(GroupChat plugin){
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args){
        List<String> complete = new ArrayList<String>();
        if(!sender.hasPermission("groupchat.confirm")) return complete;
        if(args.length == 2 && sender.hasPermission("groupchat.deletehistory")) complete.add("delete");
        return complete;
    }
}
