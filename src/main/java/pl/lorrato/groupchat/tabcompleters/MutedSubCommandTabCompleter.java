/*
 * Suggests page numbers for the muted-players listing, one for each page of the current group's
 * muted list, with at least one page. Two-argument results are cached per player UUID, and empty
 * lists are cached too when the player has no group or is not a member. Any cached non-null list
 * is returned directly; a fresh build caches the unfiltered pages and then filters them by the
 * typed prefix.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class MutedSubCommandTabCompleter {
    private GroupChat instance;
    // SIMPLE TIME-based cache
    private final SimpleTabCache cache = new SimpleTabCache();
    /**
     * Freshness window passed to the cache lookup.
     */
    private static final long TTL = 1000L; // 1 second

    public MutedSubCommandTabCompleter(GroupChat plugin) {
        this.instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if(!sender.hasPermission("groupchat.muted")) return complete;
        if(!(sender instanceof Player)) return complete;

        Player player = (Player) sender;
        UUID id = player.getUniqueId();
        String secondArg = args.length > 1 ? args[1].toLowerCase() : "";

        // FAST-PATH: return cached/filtered result immediately if cache is still fresh
        if (args.length == 2) {
            List<String> filtered = cache.getFilteredIfFresh(id, secondArg, TTL);
            // Any non-null result counts as a hit, including an empty list cached for a player
            // without a group.
            if (filtered != null) return filtered;
        }

        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
        if(currentGroup == null) {
            // An empty entry is cached so repeated presses within the window skip the group
            // lookup.
            if (args.length == 2) cache.put(id, new ArrayList<>());
            return complete;
        }
        // The player must also be a member of the current group, not just have one set.
        if(!currentGroup.isMember(player.getUniqueId())) {
            if (args.length == 2) cache.put(id, new ArrayList<>());
            return complete;
        }
        List<UUID> muted = new ArrayList<>(currentGroup.getMutedPlayers());
        int total = muted == null ? 0 : muted.size();
        int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_MUTED_SUBCOMMAND;
        // For example, 12 muted players at 10 per page gives ceil(1.2) = 2, so "1" and "2"; none
        // muted gives 0, raised to 1 below.
        int pages = (int)Math.ceil((double)total / itemsPerPage);
        if(pages < 1) pages = 1;

        // build base suggestions (RAW)
        List<String> base = new ArrayList<>();
        for(int i = 0; i < pages; i++) base.add(String.valueOf(i + 1));
        if(base.isEmpty()) base.add(instance.getMessages().TABCOMPLETE_EMPTY_PAGE_NUMBER);

        // store RAW base in cache (args.length == 2)
        if (args.length == 2) cache.put(id, base);

        // if user hasn't typed anything, return base (copy)
        if (secondArg.isEmpty()) return new ArrayList<>(base);

        // else filter and return result immediately (we don't store filtered result)
        for (String p : base) {
            // A prefix match on the page text, so "1" keeps "1" and also "10" to "19" when that
            // many pages exist.
            if (p != null && p.toLowerCase().startsWith(secondArg)) complete.add(p);
        }
        return complete;
    }
    /**
 * Clear cache.
 */
public void clearCache() {
    // Empties the cache so the next two-argument call recomputes pages from the group.
    cache.clear();
}

}
