/*
 * Suggests the names of players who hold pending invitations from the sender's current group, and
 * only for that group's owner. Invited UUIDs are resolved to names; unresolved UUIDs and duplicate
 * names are dropped, and the rest are sorted and cached per player UUID for two-argument calls. A
 * fresh build is then filtered by the typed prefix. When there is no group or no invitation, a
 * single placeholder message is returned and cached instead of an empty list.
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
import pl.lorrato.groupchat.data.Invitation;

public class RevokeSubCommandTabCompleter {
    private GroupChat instance;
    // SIMPLE TIME-based cache
    private final SimpleTabCache cache = new SimpleTabCache();
    /**
     * Freshness window passed to the cache lookup.
     */
    private static final long TTL = 1000L; // 1 second

    public RevokeSubCommandTabCompleter(GroupChat plugin) {
        this.instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if(!sender.hasPermission("groupchat.revoke")) return complete;
        if(!(sender instanceof Player)) return complete;

        Player player = (Player) sender;
        UUID id = player.getUniqueId();
        String secondArg = args.length > 1 ? args[1].toLowerCase() : "";

        // Fast-path: return cached/filtered result immediately for args.length == 2 when fresh
        if (args.length == 2) {
            List<String> cached = cache.getFilteredIfFresh(id, secondArg, TTL);
            // A non-null hit is returned as is, which includes a cached placeholder list.
            if (cached != null) return cached;
        }

        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
        if(currentGroup == null) {
            // A placeholder hint is shown instead of an empty list when the player has no current
            // group.
            complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
            if (args.length == 2) cache.put(id, complete);
            return complete;
        }
        // Non-owners get an empty list and nothing is cached, so each key press repeats the group
        // lookup.
        if(!currentGroup.getOwner().equals(player.getUniqueId())) return complete;

        // Invitations are looked up by the group's ID, so only this group's outgoing invitations
        // appear.
        List<Invitation> invitations = instance.getManagers().getInvitationsManager().getAllInvitationsFromGroup(currentGroup.getID());
        if(invitations == null || invitations.isEmpty()) {
            complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PLAYER_NAME);
            if (args.length == 2) cache.put(id, complete);
            return complete;
        }

        List<String> base = new ArrayList<>();
        for(Invitation inv : invitations) {
            String playerName = instance.getUtils().getMainUtils().getPlayerNameFromUUID(inv.getInvitedPlayerUUID());
            if(playerName == null) continue;
            // Duplicates are removed by a linear contains check, so two invitations resolving to
            // the same name yield one entry.
            if(!base.contains(playerName)) base.add(playerName);
        }

        // SORT BEFORE STORING base (so cache already contains sorted list)
        Collections.sort(base, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));

        // Store raw base for any call with 2 args
        if (args.length == 2) {
            // The list is sorted before it is stored, so cache hits return names already in order.
            cache.put(id, base); // now base is sorted
        }

        // If second arg is empty => return base (sorted)
        if (secondArg.isEmpty()) {
            // A copy is returned so callers that change the list do not alter the stored base.
            return new ArrayList<>(base);
        }

        // Otherwise generate filtered complete and return immediately. Do NOT store filtered result.
        for (String playerName : base) {
            if (playerName == null) continue;
            // Case-insensitive prefix filter on the sorted base, so the output stays sorted.
            if (playerName.toLowerCase().startsWith(secondArg)) complete.add(playerName);
        }
        return complete;
    }
        /**
 * Clear cache.
 */
public void clearCache() {
    // Empties the cache so invitation changes show on the next call.
    cache.clear();
}

}
