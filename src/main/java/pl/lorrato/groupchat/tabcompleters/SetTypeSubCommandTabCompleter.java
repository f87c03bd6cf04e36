/*
 * Offers the two literal values "0" and "1" for the set-type subcommand to senders holding its
 * permission, and nothing to anyone else.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;

public class SetTypeSubCommandTabCompleter {
    private GroupChat instance;

    public SetTypeSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if (!sender.hasPermission("groupchat.settype")) {
            return complete;
        }

        // Suggestions appear only while the second argument is being typed, and the typed text is
        // not used to filter the two values.
        if (args.length == 2) {
            complete.add("0");
            complete.add("1");
        }

        return complete;
    }
}
