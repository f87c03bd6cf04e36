/*
 * Builds tab-completion suggestions for the moderators subcommand, based on the sender's current
 * group and how many arguments are present. With two arguments it offers the action words add,
 * remove, trust and untrust. Each word is offered only when it matches the typed prefix, the
 * sender holds that action's permission, and the group has a member the action could apply to;
 * otherwise it offers page numbers. With three arguments it lists matching player names for the
 * chosen action, and with four arguments after add it can offer trust. The unfiltered two-argument
 * list is cached per player UUID, and clearCache empties that cache.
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

public class ModeratorsSubCommandTabCompleter {
    /**
     * Plugin handle used to reach group utilities, name lookups, page settings and message
     * placeholders.
     */
    private GroupChat instance;
    // SIMPLE TIME-based cache
private final SimpleTabCache cache = new SimpleTabCache();
/**
 * Freshness window passed to every cache lookup.
 */
private static final long TTL = 1000L; // 1 second

    public ModeratorsSubCommandTabCompleter(GroupChat plugin) {
        this.instance = plugin;
    }

    /**
     * Index 1 is the action or page word, index 2 the target player and index 3 an optional trust
     * flag after add; each index is guarded by an args.length check before it is read.
     */
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> complete = new ArrayList<>();
        // The permission check comes first, so a sender without groupchat.moderators gets an empty
        // list even if it is a player.
        if(!sender.hasPermission("groupchat.moderators")) return complete;
        if(!(sender instanceof Player)) return complete;
        Player player = (Player) sender;
        UUID id = player.getUniqueId();
        // Lowercased so prefix checks ignore case; with fewer than two arguments it is empty, and
        // every startsWith test on it then passes.
        String secondArg = args.length > 1 ? args[1].toLowerCase() : "";

        // FAST-PATH: when cache is still fresh we return filtered result immediately.
        if (args.length == 2) {
    List<String> cached = cache.getFilteredIfFresh(id, secondArg, TTL);
    // Only a non-null, non-empty cached list counts as a hit, so an empty cached entry still falls
    // through to a full rebuild.
    if (cached != null && !cached.isEmpty()) return cached;
}

        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(id);
        // A player with no current group gets no suggestions at any argument position.
        if(currentGroup == null) return complete;

        if(args.length == 2) {
            // For example, a prefix of "a" matches only add, while "" matches all four action
            // words; each word still needs its own permission.
            if("add".startsWith(secondArg) && sender.hasPermission("groupchat.moderators.add")) {
                // check if there is any member who is not a moderator yet
                boolean hasCandidates = false;
                for(UUID member : currentGroup.getMembers()) {
                    // One member who is not yet a moderator is enough, so the loop stops at the
                    // first match.
                    if(!currentGroup.isModerator(member)) { hasCandidates = true; break; }
                }
                if(hasCandidates) complete.add("add");
            }
            // remove only needs at least one moderator to exist, with no per-member check.
            if("remove".startsWith(secondArg) && sender.hasPermission("groupchat.moderators.remove") && !currentGroup.getAllModerators().isEmpty()) complete.add("remove");
            if("trust".startsWith(secondArg) && sender.hasPermission("groupchat.moderators.trust")) {
                // check if there are any untrusted moderators
                boolean hasCandidates = false;
                for(UUID m : currentGroup.getAllModerators()) {
                    // trust is offered only if some moderator is still untrusted.
                    if(!currentGroup.isTrustedModerator(m)) { hasCandidates = true; break; }
                }
                if(hasCandidates) complete.add("trust");
            }
            if("untrust".startsWith(secondArg) && sender.hasPermission("groupchat.moderators.untrust")) {
                // check if there are any trusted moderators
                boolean hasCandidates = false;
                for(UUID m : currentGroup.getAllModerators()) {
                    // untrust is the mirror case and needs at least one trusted moderator.
                    if(currentGroup.isTrustedModerator(m)) { hasCandidates = true; break; }
                }
                if(hasCandidates) complete.add("untrust");
            }
            // page numbers or empty page marker
            if(complete.isEmpty()) {
                // Reached when no action word matched, e.g. a prefix of "2"; page numbers are
                // added without being filtered by the prefix.
                final int totalMods = currentGroup.getAllModerators().size();
                final int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_MODERATORS_SUBCOMMAND;
                // For example, 7 moderators at 5 per page gives ceil(1.4) = 2, so "1" and "2"; 0
                // moderators gives 0, which the next line raises to 1.
                int pages = (int)Math.ceil((double)totalMods / itemsPerPage);
                if(pages < 1) pages = 1;
                for(int i = 0; i < pages; i++) complete.add(String.valueOf(i + 1));
                if(complete.isEmpty()) complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PAGE_NUMBER);
            }

            // STORE IN CACHE (RAW): only the unfiltered list, so a shorter prefix typed later still sees every choice
            if (secondArg.isEmpty()) cache.put(id, complete);

            // SORT
            Collections.sort(complete, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
            // Case-insensitive sort, with any null entries placed last.
            return complete;
        } else if(args.length == 3) {
            // Lowercased prefix for the target name; an empty value keeps every candidate.
            String thirdArg = args[2].toLowerCase();
            // The action word is matched ignoring case, so "ADD" works like "add"; an unknown word
            // leaves the list empty.
            if(args[1].equalsIgnoreCase("add")) {
                if(!sender.hasPermission("groupchat.moderators.add")) return complete;
                for(UUID memberUUID : currentGroup.getMembers()) {
                    // Existing moderators are skipped because add only applies to plain members.
                    if(currentGroup.isModerator(memberUUID)) continue;
                    String name = instance.getUtils().getMainUtils().getPlayerNameFromUUID(memberUUID);
                    // UUIDs whose name cannot be resolved are left out rather than shown as
                    // blanks.
                    if(name == null) continue;
                    if(thirdArg.length() == 0 || name.toLowerCase().startsWith(thirdArg)) complete.add(name);
                }
            } else if(args[1].equalsIgnoreCase("remove")) {
                if(!sender.hasPermission("groupchat.moderators.remove")) return complete;
                // remove lists every moderator, trusted or not.
                for(UUID modUUID : currentGroup.getAllModerators()) {
                    String name = instance.getUtils().getMainUtils().getPlayerNameFromUUID(modUUID);
                    if(name == null) continue;
                    if(thirdArg.length() == 0 || name.toLowerCase().startsWith(thirdArg)) complete.add(name);
                }
            } else if(args[1].equalsIgnoreCase("trust")) {
                if(!sender.hasPermission("groupchat.moderators.trust")) return complete;
                for(UUID modUUID : currentGroup.getAllModerators()) {
                    // trust lists only moderators who are not yet trusted.
                    if(currentGroup.isTrustedModerator(modUUID)) continue;
                    String name = instance.getUtils().getMainUtils().getPlayerNameFromUUID(modUUID);
                    if(name == null) continue;
                    if(thirdArg.length() == 0 || name.toLowerCase().startsWith(thirdArg)) complete.add(name);
                }
            } else if(args[1].equalsIgnoreCase("untrust")) {
                if(!sender.hasPermission("groupchat.moderators.untrust")) return complete;
                for(UUID modUUID : currentGroup.getAllModerators()) {
                    // untrust lists only moderators who are already trusted.
                    if(!currentGroup.isTrustedModerator(modUUID)) continue;
                    String name = instance.getUtils().getMainUtils().getPlayerNameFromUUID(modUUID);
                    if(name == null) continue;
                    if(thirdArg.length() == 0 || name.toLowerCase().startsWith(thirdArg)) complete.add(name);
                }
            }
            Collections.sort(complete, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
            return complete;
        } else if(args.length == 4) {
            if(args[1].equalsIgnoreCase("add")) {
                String fourthArg = args[3].toLowerCase();
                // Handles the form add <name> trust: the word is offered only after add, when it
                // matches the fourth-argument prefix and the sender may trust.
                if("trust".startsWith(fourthArg) && sender.hasPermission("groupchat.moderators.trust")) {
                    String targetName = args.length > 2 ? args[2] : null;
                    if(targetName != null) {
                        UUID uuid = instance.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(targetName);
                        if(uuid != null && currentGroup.isMember(uuid) && !currentGroup.isTrustedModerator(uuid)) complete.add("trust"); else complete.add("trust");
                    } else complete.add("trust");
                }
            }
            Collections.sort(complete, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
            return complete;
        }
        // Argument counts other than 2, 3 or 4 always produce an empty list.
        return complete;
    }
    /**
 * Clear cache.
 */
public void clearCache() {
    // Drops every player's cached entry, so the next two-argument call rebuilds its list.
    cache.clear();
}

}
