/*
 * For senders with groupchat.create, suggests the configured placeholder text for a group short
 * name at the second argument; any other position or sender gets an empty list.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;

public class CreateSubCommandTabCompleter {

    private GroupChat instance;

    public CreateSubCommandTabCompleter(GroupChat plugin){
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args){
        List<String> complete = new ArrayList<String>();
        if(!sender.hasPermission("groupchat.create")) return complete;

        if(args.length == 2) complete.add(instance.getMessages().TABCOMPLETE_EMPTY_GROUP_SHORTNAME);
        return complete;
    }
}
