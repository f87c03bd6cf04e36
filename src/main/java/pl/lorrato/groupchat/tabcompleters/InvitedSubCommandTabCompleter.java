/*
 * Suggests page numbers for the invited subcommand, counting the invitations sent from the
 * player's current group. Suggestions appear only when that player owns the group. Second-argument
 * results are cached per player UUID, including the empty list for players without a group or not
 * owning one. Lookups within TTL are answered from the cache until clearCache empties it.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.Invitation;

public class InvitedSubCommandTabCompleter {
    private GroupChat instance;
    private final SimpleTabCache cache = new SimpleTabCache();
    private static final long TTL = 1000L;

    public InvitedSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();

        if(!sender.hasPermission("groupchat.invited") || !(sender instanceof Player)) return complete;
        Player player = (Player) sender;

        UUID id = player.getUniqueId();
        String secondArg = args.length > 1 ? args[1].toLowerCase() : "";
        if (args.length == 2) {
            List<String> filtered = cache.getFilteredIfFresh(id, secondArg, TTL);
            if (filtered != null) return filtered;
        }

        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
        if(currentGroup == null) {
            // The empty result is stored only at the second argument, the one position whose
            // lookup reads the cache.
            if(args.length == 2) cache.put(id, new ArrayList<>());
            return complete;
        }

        // podpowiedzi tylko, gdy gracz jest właścicielem grupy
        if(!currentGroup.getOwner().equals(player.getUniqueId())) {
            if(args.length == 2) cache.put(id, new ArrayList<>());
            return complete;
        }

        // only the second argument takes a page
        if (args.length > 2) return complete;

        // gracz jest właścicielem, teraz zbuduj uzupełnienie strony
        List<Invitation> invitations = instance.getManagers().getInvitationsManager().getAllInvitationsFromGroup(currentGroup.getID());
        // A null invitation list counts as zero, which the clamp below turns into the single page
        // "1".
        int total = (invitations == null) ? 0 : invitations.size();
        int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_INVITED_SUBCOMMAND;
        int pages = (int) Math.ceil((double) total / itemsPerPage);
        if (pages < 1) pages = 1;
        List<String> base = new ArrayList<>(pages);
        for (int i = 0; i < pages; i++) base.add(String.valueOf(i + 1));
        if (base.isEmpty()) base.add(instance.getMessages().TABCOMPLETE_EMPTY_PAGE_NUMBER);
        // base itself goes into the cache, while the caller gets a copy or a freshly filtered
        // list.
        if(args.length == 2) cache.put(id, base);

        if (secondArg.isEmpty()) {
            return new ArrayList<>(base);
        }
        // Matching is textual: with 12 pages, "1" keeps "1", "10", "11" and "12".
        for (String page : base) {
            if (page != null && page.toLowerCase().startsWith(secondArg)) {
                complete.add(page);
            }
        }
        return complete;
    }

    public void clearCache() { cache.clear(); }
}
