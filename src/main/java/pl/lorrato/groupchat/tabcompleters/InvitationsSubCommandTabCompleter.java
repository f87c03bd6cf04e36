/*
 * Suggests page numbers for the invitations subcommand, sized by the player's invitation count and
 * the configured entries per page. The full page list is cached per player UUID, and prefix
 * lookups within TTL are answered from it until clearCache empties it.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Invitation;

public class InvitationsSubCommandTabCompleter {
    private GroupChat instance;

    public InvitationsSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }
    private final SimpleTabCache cache = new SimpleTabCache();
    private static final long TTL = 1000L;

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();

        if(!sender.hasPermission("groupchat.invitations") || !(sender instanceof Player)) return complete;
        Player player = (Player) sender;

        UUID id = player.getUniqueId();
        String secondArg = args.length > 1 ? args[1].toLowerCase() : "";
        if (args.length == 2) {
            List<String> filtered = cache.getFilteredIfFresh(id, secondArg, TTL);
            // Unlike the helpers completer, an empty cached list is returned too, so a player with
            // no invitations is not rebuilt while the entry is fresh.
            if (filtered != null) return filtered;
        }

        if(args.length == 2) { //strona
            List<Invitation> invitations = instance.getManagers().getInvitationsManager().getAllInvitationsForPlayer(player);
            if(invitations == null || invitations.isEmpty()) {
                // An empty list is cached so the next lookup within TTL answers without asking the
                // invitations manager.
                cache.put(id, new ArrayList<>());
                return complete;
            }
            int total = invitations.size();
            int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_INVITATIONS_SUBCOMMAND;
            // For example, 12 invitations at 5 per page gives ceil(12/5)=3, so "1","2","3".
            int pages = (int) Math.ceil((double) total / itemsPerPage);
            if (pages < 1) pages = 1;
            List<String> base = new ArrayList<>(pages);
            for (int i = 0; i < pages; i++) base.add(String.valueOf(i + 1));
            cache.put(id, new ArrayList<>(base));
            if (secondArg.isEmpty()) {
                return new ArrayList<>(base);
            }
            // Matching is textual, so typing "1" keeps "1" and also "10" to "19" when that many
            // pages exist.
            for (String p : base) {
                if (p != null && p.toLowerCase().startsWith(secondArg)) {
                    complete.add(p);
                }
            }
        }
        return complete;
    }

    public void clearCache() { cache.clear(); }
}
