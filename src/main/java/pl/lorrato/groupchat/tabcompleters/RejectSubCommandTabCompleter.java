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
import pl.lorrato.groupchat.data.Invitation;

public class RejectSubCommandTabCompleter {
    private GroupChat instance;
    // SIMPLE TIME-based cache
    private final SimpleTabCache cache = new SimpleTabCache();
    private static final long TTL = 1000L; // 1 second

    public RejectSubCommandTabCompleter(GroupChat plugin) {
        this.instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if(!sender.hasPermission("groupchat.reject")) return complete;
        if(!(sender instanceof Player)) return complete;

        Player player = (Player) sender;
        UUID id = player.getUniqueId();
        String secondArg = args.length > 1 ? args[1].toLowerCase() : "";

        // FAST-PATH: if cache fresh, return filtered cached names immediately (no modification of stored list)
        if (args.length == 2) {
            List<String> cached = cache.getFilteredIfFresh(id, secondArg, TTL);
            if (cached != null) return cached;
        }

        List<Invitation> invitations = instance.getManagers().getInvitationsManager().getAllInvitationsForPlayer(player);
        if(invitations == null || invitations.isEmpty()) {
            // store empty list to avoid repeated work
            cache.put(id, new ArrayList<>());
            return complete;
        }

        // build names list (unique)
        List<String> base = new ArrayList<>();
        for(Invitation inv : invitations) {
            Group g = instance.getManagers().getGroupsManager().getGroup(inv.getInvitingGroupID());
            String groupName = (g != null) ? g.getName() : null;
            if(groupName == null) continue;
            if(!base.contains(groupName)) base.add(groupName);
        }

        // sort ONCE before storing
        Collections.sort(base, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));

        // STORE base (RAW) in cache
        cache.put(id, base);
        // If user hasn't typed anything for second arg, return base (copy)
        if (secondArg.isEmpty()) {
            return new ArrayList<>(base);
        }
        // Otherwise, filter immediately and return. Do NOT store filtered result.
        for (String groupName : base) {
            if (groupName == null) continue;
            if (groupName.toLowerCase().startsWith(secondArg)) complete.add(groupName);
        }
        return complete;
    }
    /**
 * Clear cache.
 */
public void clearCache() {
    cache.clear();
}

}
