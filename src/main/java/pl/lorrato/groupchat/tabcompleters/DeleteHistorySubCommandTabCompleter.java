/*
 * Suggests the next token of the deletehistory subcommand based on how many arguments are typed,
 * and requires the groupchat.deletehistory permission. At the second argument it offers the filter
 * keywords plus configured placeholders for names or message IDs. Later positions look back at
 * earlier arguments to offer datetime placeholders or, after a name, the keywords again.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.utils.Utils;

public class DeleteHistorySubCommandTabCompleter {

    private GroupChat instance;

    public DeleteHistorySubCommandTabCompleter(GroupChat plugin){
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args){
        List<String> complete = new ArrayList<String>();
        if(!sender.hasPermission("groupchat.deletehistory")) return complete;
        
        if(args.length == 2) {
            complete.addAll(Arrays.asList("ALL","AFTER","BEFORE","SINCE","TO","RANGE"));
            complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
            complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAMES_PAIR);
            complete.add(instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_ID);
            complete.add(instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_IDS_GROUP);
        } else if(args.length == 3) {
            // A single-datetime keyword in second position wants one datetime next; RANGE wants
            // its start datetime first.
            if(args[1].equalsIgnoreCase("before") || args[1].equalsIgnoreCase("after") || args[1].equalsIgnoreCase("since") || args[1].equalsIgnoreCase("to")) {
                complete.add(instance.getMessages().TABCOMPLETE_EMPTY_DATETIME);
            } else if(args[1].equalsIgnoreCase("range")) {
                complete.add(instance.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
            } else if(!Utils.isInteger(args[1])) {
                if(!args[1].equalsIgnoreCase("ALL")){
                    complete.addAll(Arrays.asList("ALL","AFTER","BEFORE","SINCE","TO","RANGE"));
                }
            }
        } else if(args.length == 4) {
            // A keyword typed after a name is checked first; otherwise args[1] being RANGE means
            // its start is done and the end datetime comes next.
            if(args[2].equalsIgnoreCase("before") || args[2].equalsIgnoreCase("after") || args[2].equalsIgnoreCase("since") || args[2].equalsIgnoreCase("to")) {
                complete.add(instance.getMessages().TABCOMPLETE_EMPTY_DATETIME);
            } else if(args[2].equalsIgnoreCase("range")) {
                complete.add(instance.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
            } else if(args[1].equalsIgnoreCase("range")) {
                complete.add(instance.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
            }
        } else if(args.length == 5) {
            // After a name, RANGE and its start, the end datetime comes next.
            if(args[2].equalsIgnoreCase("range")) {
                complete.add(instance.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
            }
        }
        return complete;
    }
}
