/*
 * Tab-completes the history subcommand position by position, where args[0] is the subcommand
 * itself. The second argument gets a group-name placeholder, plus "*" and "-query" depending on
 * permission. Later positions offer player names, the interval keywords ALL, AFTER, BEFORE, SINCE,
 * TO and RANGE, and date-time placeholders. Past the player-name list, all of these need
 * groupchat.history.others. Which placeholder shows depends on earlier arguments; for example,
 * RANGE asks first for a start and then for an end date-time.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.utils.Utils;

public class HistorySubCommandTabCompleter {
    private GroupChat instance;

    public HistorySubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if(!sender.hasPermission("groupchat.history")) return complete;

        if(args.length == 2) { //nazwa grupy
            if(complete.size() == 0) complete.add(instance.getMessages().TABCOMPLETE_EMPTY_GROUP_SHORTNAME);
            if(sender.hasPermission("groupchat.history.others")) complete.add("*"); //wszystkie grupy
            if(sender.hasPermission("groupchat.history.queries")) {
                complete.add("-query"); //история с запросом
            }
        } else if(args.length == 3) { //nazwa gracza
            // The player list replaces the empty list. If no player fits the typed text, a
            // player-name placeholder stands in.
            complete = instance.getUtils().getMainUtils().getApplicablePlayerCompletions(sender, args[2]);
            if(complete.size() == 0) complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);

            if(sender.hasPermission("groupchat.history.others")) {
                // After -query or -q, the third argument is the query itself, so intervals and
                // placeholders for a name pair, a message ID and an ID group are offered.
                // Otherwise "*" picks every player of the group.
                if(args[1].equalsIgnoreCase("-query") || args[1].equalsIgnoreCase("-q")) { //intervals value
                    complete.addAll(Arrays.asList("ALL", "AFTER", "BEFORE", "SINCE", "TO", "RANGE")); //intervals
                    complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAMES_PAIR);
                    complete.add(instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_ID);
                    complete.add(instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_IDS_GROUP);
                } else complete.add("*"); //wszyscy gracze grupy
            }
        } else if(args.length == 4) {
            if(sender.hasPermission("groupchat.history.others")) {
                if (args[2].equalsIgnoreCase("before") || args[2].equalsIgnoreCase("after") || args[2].equalsIgnoreCase("since") || args[2].equalsIgnoreCase("to")) { //intervals value
                    complete.add(instance.getMessages().TABCOMPLETE_EMPTY_DATETIME);
                } else if (args[2].equalsIgnoreCase("range")) {
                    complete.add(instance.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
                } else if(!Utils.isInteger(args[2]) && !args[2].equalsIgnoreCase("ALL")) {
                    complete.addAll(Arrays.asList("ALL", "AFTER", "BEFORE", "SINCE", "TO", "RANGE")); //intervals
                }
            }
        } else if(args.length == 5) {
            if(sender.hasPermission("groupchat.history.others")) {
                if (args[3].equalsIgnoreCase("before") || args[3].equalsIgnoreCase("after") || args[3].equalsIgnoreCase("since") || args[3].equalsIgnoreCase("to")) { //intervals value
                    complete.add(instance.getMessages().TABCOMPLETE_EMPTY_DATETIME);
                } else if (args[3].equalsIgnoreCase("range")) {
                    complete.add(instance.getMessages().TABCOMPLETE_EMPTY_START_DATETIME);
                } else if (args[2].equalsIgnoreCase("range")) {
                    complete.add(instance.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
                }
            }
        } else if(args.length == 6) {
            if(sender.hasPermission("groupchat.history.others")) {
                // Covers "group player RANGE start end", where the sixth argument is the end
                // date-time.
                if (args[3].equalsIgnoreCase("range")) {
                    complete.add(instance.getMessages().TABCOMPLETE_EMPTY_END_DATETIME);
                }
            }
        }

        return complete;
    }
}
