/*
 * Suggests page numbers for the banned-players listing, one per page of the sender's current
 * group's ban list. Results for the second argument are stored per player UUID in a SimpleTabCache
 * and reused while getFilteredIfFresh returns them, so a hit skips the group lookup and the page
 * count; clearCache drops what is stored.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class BannedSubCommandTabCompleter {

    private GroupChat instance;
    private final SimpleTabCache cache = new SimpleTabCache();

    /**
     * Freshness limit handed to the cache on each lookup.
     */
    private static final long TTL = 1000L;

    public BannedSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if (sender.hasPermission("groupchat.banned") && sender instanceof Player) {
            Player player = (Player) sender;
            UUID id = player.getUniqueId();
            String secondArg = args.length > 1 ? args[1].toLowerCase() : "";

            // return the player's cached page numbers, filtered by the typed prefix, while still fresh
            if (args.length == 2) {
                List<String> filtered = cache.getFilteredIfFresh(id, secondArg, TTL);
                if (filtered != null) {
                    return filtered;
                }
            }

            Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
            if (currentGroup == null) {
                // An empty result is cached too, so repeated presses by a player without a group
                // also skip the lookup while the entry is fresh.
                if (args.length == 2) cache.put(id, new ArrayList<>());
                return complete;
            }
            if (!currentGroup.isMember(player.getUniqueId())) {
                if (args.length == 2) cache.put(id, new ArrayList<>());
                return complete;
            }

            List<UUID> banned = new ArrayList<>(currentGroup.getBannedPlayers());
            int total = (banned == null) ? 0 : banned.size();
            int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_BANNED_SUBCOMMAND;
            // Rounds up: 12 bans at 5 per page give ceil(2.4) = 3 pages, while an empty ban list
            // gives 0, which is raised to 1 so page "1" is still offered.
            int pages = (int) Math.ceil((double) total / itemsPerPage);
            if (pages < 1) pages = 1;

            List<String> base = new ArrayList<>();
            for (int i = 0; i < pages; i++) base.add(String.valueOf(i + 1));
            if (base.isEmpty()) base.add(instance.getMessages().TABCOMPLETE_EMPTY_PAGE_NUMBER);

            if (args.length == 2) {
                cache.put(id, base);
            }

            // Returns a copy rather than base, which was just handed to the cache.
            if (secondArg.isEmpty()) {
                return new ArrayList<>(base);
            }

            for (String page : base) {
                if (page == null) continue;
                // Plain prefix match on the page text: typing 1 with 12 pages keeps 1, 10, 11 and
                // 12.
                if (page.toLowerCase().startsWith(secondArg)) {
                    complete.add(page);
                }
            }
            return complete;
        }
        return complete;
    }

    /**
     * Invalidate cached values.
     */
    public void clearCache() {
        cache.clear();
    }
}
