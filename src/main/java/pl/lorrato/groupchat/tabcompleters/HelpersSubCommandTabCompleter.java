/*
 * Builds tab completions for the helpers subcommand from the sender's current group. At the second
 * argument it offers add and remove, each only when it could act on someone. If neither matches,
 * it offers page numbers instead. At the third argument it offers member names for add or helper
 * names for remove. Second-argument results are kept per player UUID in a short-lived cache that
 * clearCache empties.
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

public class HelpersSubCommandTabCompleter {
    private GroupChat instance;

    public HelpersSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }
    /**
     * Holds second-argument suggestions keyed by player UUID. TTL is the freshness limit handed to
     * each lookup.
     */
    private final SimpleTabCache cache = new SimpleTabCache();
    private static final long TTL = 1000L;

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();

        if(!sender.hasPermission("groupchat.helpers")) {
            return complete;
        }

        if(!(sender instanceof Player)) {
            return complete;
        }

        Player player = (Player) sender;
        UUID id = player.getUniqueId();
        String secondArg = args.length > 1 ? args[1].toLowerCase() : "";
        if (args.length == 2) {
            // A cached list that is empty is not returned; the list is rebuilt from group data
            // instead.
            List<String> cached = cache.getFilteredIfFresh(id, secondArg, TTL);
            if (cached != null && !cached.isEmpty()) return cached;
        }

        // Non-players were already turned away, so the group is looked up by the sender's UUID. A
        // player without a group gets nothing.
        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(id);
        if(currentGroup == null) {
            return complete;
        }

        // Pierwszy argument - akcja (add/remove) lub numer strony
        if(args.length == 2) {
            // Sugeruj akcje, jeśli zaczyna się pasującym tekstem
            // "add" pojawia się tylko, jeśli jest jakikolwiek aktualny członek, który NIE jest pomocnikiem
            if("add".startsWith(secondArg) && sender.hasPermission("groupchat.helpers.add")) {
                // add is offered only if at least one member is not yet a helper. The loop stops
                // at the first such member.
                boolean hasCandidates = false;
                for(UUID member : currentGroup.getMembers()) {
                    if(!currentGroup.isHelper(member)) { hasCandidates = true; break; }
                }
                if(hasCandidates) complete.add("add");
            }
            // "remove" pojawia się tylko, jeśli w ogóle istnieją jacyś pomocnicy
            if("remove".startsWith(secondArg) && sender.hasPermission("groupchat.helpers.remove") && !currentGroup.getHelpers().isEmpty()) {
                complete.add("remove");
            }

            // Page numbers are the fallback when the typed text fits neither allowed action, such
            // as "2" or an action the sender lacks permission for. With 7 helpers at 5 per page,
            // ceil(7/5)=2 gives "1","2". With no helpers the count is raised to 1, so "1" is still
            // offered.
            if(complete.isEmpty()) {
                int totalHelpers = currentGroup.getHelpers().size();
                int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_HELPERS_SUBCOMMAND;
                int pages = (int) Math.ceil((double) totalHelpers / itemsPerPage);
                if (pages < 1) pages = 1;
                for (int i = 0; i < pages; i++) complete.add(String.valueOf(i + 1));
                if (complete.isEmpty()) {
                    complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PAGE_NUMBER);
                }
            }
            // only the unfiltered list is cached, so a shorter prefix typed later still sees every choice
            if (secondArg.isEmpty()) cache.put(id, complete);
            // Sorting is textual and case-insensitive, so with ten or more pages "10" comes before
            // "2".
            Collections.sort(complete, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
            return complete;
        }

        // Drugi argument - nazwa gracza dla add/remove
        if(args.length == 3) {
            // Names are given only for add or remove, each gated by its own permission. Any other
            // action yields an empty list.
            String thirdArg = args[2].toLowerCase();

            if(args[1].equalsIgnoreCase("add")) {
                if(!sender.hasPermission("groupchat.helpers.add")) {
                    return complete;
                }

                // Dodaj wszystkich członków grupy, którzy NIE są pomocnikami
                for(UUID memberUUID : currentGroup.getMembers()) {
                    if(currentGroup.isHelper(memberUUID)) continue; // pomiń pomocników
                    // Members whose name can't be resolved are skipped. An empty third argument
                    // keeps every remaining name.
                    String name = instance.getUtils().getMainUtils().getPlayerNameFromUUID(memberUUID);
                    if(name == null) continue;
                    if(thirdArg.length() == 0 || name.toLowerCase().startsWith(thirdArg)) {
                        complete.add(name);
                    }
                }
            } else if(args[1].equalsIgnoreCase("remove")) {
                if(!sender.hasPermission("groupchat.helpers.remove")) {
                    return complete;
                }

                // Dodaj wszystkich pomocników
                for(UUID helperUUID : currentGroup.getHelpers()) {
                    String name = instance.getUtils().getMainUtils().getPlayerNameFromUUID(helperUUID);
                    if(name == null) continue;
                    if(thirdArg.length() == 0 || name.toLowerCase().startsWith(thirdArg)) {
                        complete.add(name);
                    }
                }
            }

            Collections.sort(complete, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
            return complete;
        }

        return complete;
    }

    /**
     * Drops all cached entries, so the next completion rebuilds from current group data.
     */
    public void clearCache() { cache.clear(); }
}
