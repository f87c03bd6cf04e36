/*
 * Suggests members of the sender's current group to kick, leaving out the sender's own name. Names
 * are filtered by the typed prefix and sorted case-insensitively. Senders without the kick
 * permission, non-players and players without a group get an empty list.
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

public class KickSubCommandTabCompleter {
    private GroupChat instance;

    public KickSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();

        if(!sender.hasPermission("groupchat.kick") || !(sender instanceof Player)) {
            return complete;
        }
        // args[1] is read without a length check, so at least two arguments must be passed.
        String secondArg = args[1].toLowerCase();
        Player player = (Player) sender;

        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player);
        if(currentGroup == null) {
            return complete;
        }

        for(UUID memberUUID : currentGroup.getMembers()) {
            String memberPlayerName = instance.getUtils().getMainUtils().getPlayerNameFromUUID(memberUUID);
            if(memberPlayerName == null) continue;
            // The self-check ignores case, so the sender is dropped even if the stored name's case
            // differs from the player's current name.
            if(memberPlayerName.equalsIgnoreCase(player.getName())) continue;
            if(args[1].length() == 0 || memberPlayerName.toLowerCase().startsWith(secondArg)) {
                complete.add(memberPlayerName);
            }
        }

        Collections.sort(complete, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
        return complete;
    }
}
