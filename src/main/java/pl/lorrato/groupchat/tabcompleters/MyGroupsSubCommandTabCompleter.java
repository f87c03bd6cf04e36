/*
 * Suggests page numbers for the mygroups listing: ceil(number of the player's groups / entries per
 * page), with at least one page. The unfiltered two-argument list is cached per player UUID, and
 * the result is then filtered by the typed prefix. Any other argument count gets an empty list.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;

public class MyGroupsSubCommandTabCompleter {
    private GroupChat instance;
    // SIMPLE TIME-based cache
private final SimpleTabCache cache = new SimpleTabCache();
/**
 * Freshness window passed to the cache lookup.
 */
private static final long TTL = 1000L; // 1 second

    public MyGroupsSubCommandTabCompleter(GroupChat plugin) {
        this.instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if(!sender.hasPermission("groupchat.mygroups")) return complete;
        if(!(sender instanceof Player)) return complete;
        Player player = (Player) sender;
        UUID id = player.getUniqueId();
        String secondArg = args.length > 1 ? args[1].toLowerCase() : "";

        // FAST-PATH: when cache is still fresh we return filtered result immediately.
        if (args.length == 2) {
    List<String> cached = cache.getFilteredIfFresh(id, secondArg, TTL);
    // Any non-null cached list is returned without recounting groups.
    if (cached != null) return cached;
}

        // mygroups shows page numbers + empty page marker (all pages)
        if(args.length == 2) {
            // Counts every group the player belongs to, not only the current one; 3 groups at 5
            // per page gives one page.
            int totalGroups = instance.getUtils().getGroupUtils().getAllPlayerGroups(player.getUniqueId()).size();
            int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_MYGROUPS_SUBCOMMAND;
            int pages = (int)Math.ceil((double)totalGroups / itemsPerPage);
            if(pages < 1) pages = 1;
            for(int i = 0; i < pages; i++) complete.add(String.valueOf(i + 1));
            if(complete.isEmpty()) complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PAGE_NUMBER);
        }
// Only two-argument calls reach the cache, and the put happens before the prefix filter below.
if (args.length == 2) cache.put(id, complete);
// Keeps pages whose text starts with the prefix; with 25 pages, "2" keeps "2" and "20" to "25".
complete.removeIf(page -> !page.toLowerCase().startsWith(secondArg));
return complete;
    }
    /**
 * Clear cache.
 */
public void clearCache() {
    // Empties the cache so page counts are rebuilt on the next call.
    cache.clear();
}

}
