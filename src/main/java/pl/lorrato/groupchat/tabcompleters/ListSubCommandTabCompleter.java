/*
 * Suggests page numbers for the list subcommand, counted from every group the groups manager
 * returns and the configured entries per page. Players' second-argument results are cached per
 * UUID and served from the cache within TTL. Console and other non-player senders get a fresh list
 * each time.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;

public class ListSubCommandTabCompleter {
    private GroupChat instance;

    public ListSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }
    private final SimpleTabCache cache = new SimpleTabCache();
    private static final long TTL = 1000L;

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();

        if(!sender.hasPermission("groupchat.list")) {
            return complete;
        }

        String secondArg = args.length > 1 ? args[1].toLowerCase() : "";
        if (args.length == 2 && sender instanceof Player) {
            UUID id = ((Player) sender).getUniqueId();
            List<String> cached = cache.getFilteredIfFresh(id, secondArg, TTL);
            if (cached != null) return cached;
        }
        if(args.length == 2) { //strona
            int totalGroups = instance.getManagers().getGroupsManager().getAllGroups().size();
            int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_LIST_SUBCOMMAND;
            // For example, 23 groups at 10 per page gives ceil(2.3)=3, so "1","2","3". No groups
            // still yields "1".
            int pages = (int) Math.ceil((double) totalGroups / itemsPerPage);
            if (pages < 1) pages = 1;
            // These pages are not filtered here; the typed prefix is passed only to the cache
            // lookup.
            for (int i = 0; i < pages; i++) complete.add(String.valueOf(i + 1));
            if (complete.isEmpty()) {
                complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PAGE_NUMBER);
            }
        }
        if(sender instanceof Player && args.length == 2) {
            UUID id = ((Player) sender).getUniqueId();
            cache.put(id, complete);
        }
        return complete;
    }

    public void clearCache() { cache.clear(); }
}
