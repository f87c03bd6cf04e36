/*
 * Suggests names of public groups the player could join. A group qualifies when the player is
 * neither a member nor banned and its name is non-empty; names are sorted case-insensitively. The
 * sorted list is cached per player UUID and filtered by the typed prefix. When no group qualifies
 * or nothing matches, a group short-name placeholder is shown instead.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.GroupType;

public class JoinSubCommandTabCompleter {
    private GroupChat instance;

    public JoinSubCommandTabCompleter(GroupChat plugin) {
        instance = plugin;
    }
    private final SimpleTabCache cache = new SimpleTabCache();
    private static final long TTL = 1000L;

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        if(!sender.hasPermission("groupchat.join") || !(sender instanceof Player)) return complete;

        String secondArg = args.length > 1 ? args[1].toLowerCase() : "";

        if (args.length == 2 && sender instanceof Player) {
            UUID id = ((Player) sender).getUniqueId();
            // Only a non-null cached result skips the rebuild. An empty list is never stored
            // below, so a player with no joinable groups is rebuilt on every press.
            List<String> cached = cache.getFilteredIfFresh(id, secondArg, TTL);
            if (cached != null) return cached;
        }

        if (args.length == 2) { //nazwa grupy
            // Pobierz wszystkie publiczne grupy, których gracz nie jest członkiem
            UUID id = ((Player) sender).getUniqueId();
            List<String> base = new ArrayList<>();
            for(Group g : instance.getManagers().getGroupsManager().getAllGroups()) {
                if(g.getType() != GroupType.PUBLIC) continue;
                if(g.isMember(id)) continue;
                if(g.isBanned(id)) continue; // nie sugeruj, jeśli gracz jest zbanowany
                String shortname = g.getName();
                if (shortname == null || shortname.isEmpty()) continue;
                base.add(shortname);
            }
            base.sort(String::compareToIgnoreCase);
            if (base.isEmpty()) {
                complete.add(instance.getMessages().TABCOMPLETE_EMPTY_GROUP_SHORTNAME);
            } else {
                if (secondArg == null || secondArg.isEmpty()) {
                    complete.addAll(base);
                } else {
                    for (String s : base) {
                        if (s.toLowerCase().startsWith(secondArg)) {
                            complete.add(s);
                        }
                    }
                    // A prefix that fits no group still shows the placeholder rather than an empty
                    // list.
                    if (complete.isEmpty()) {
                        complete.add(instance.getMessages().TABCOMPLETE_EMPTY_GROUP_SHORTNAME);
                    }
                }
                // The whole sorted list is cached rather than the filtered result, since each
                // cache lookup takes the prefix itself.
                cache.put(id, base);
            }
        }
        return complete;
    }
}
