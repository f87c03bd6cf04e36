/*
 * Suggests player names to invite into the sender's current group, leaving out that group's
 * members. Candidates come from the main utils' applicable player completions. They are then
 * filtered by the typed prefix and sorted case-insensitively.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class InviteSubCommandTabCompleter {
    private GroupChat instance;

    public InviteSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();

        if(!sender.hasPermission("groupchat.invite") || !(sender instanceof Player)) {
            return complete;
        }
        // args[1] is read without a length check, so callers must pass at least two arguments.
        String secondArg = args[1].toLowerCase();
        Player player = (Player) sender;

        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player);
        if(currentGroup == null) {
            return complete;
        }

        List<String> memberNames = new ArrayList<>();
        for(UUID memberUUID : currentGroup.getMembers()) {
            String memberPlayerName = instance.getUtils().getMainUtils().getPlayerNameFromUUID(memberUUID);
            if(memberPlayerName == null) continue;

            memberNames.add(memberPlayerName);
        }

        List<String> possibleCompletions = instance.getUtils().getMainUtils().getApplicablePlayerCompletions(sender, secondArg);
        for(String playerName : possibleCompletions) {
            // The member check compares names exactly, case included, against names resolved from
            // member UUIDs. A member whose name resolves to null is not in that list, so that
            // member is not excluded.
            if(memberNames.contains(playerName)) continue;
            if(secondArg.length() == 0 || playerName.toLowerCase().startsWith(secondArg)) {
                complete.add(playerName);
            }
        }

        Collections.sort(complete, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
        return complete;
    }
}
