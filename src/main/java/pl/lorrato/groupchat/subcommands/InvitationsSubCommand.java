/*
 * Lists, page by page, the groups that have invited the player. Invitations come from the
 * invitations manager, and each one becomes a display line by looking up its group's name. The
 * page number from args[1] selects a slice of those lines, shown between a header and a footer.
 * Entries keep their position in the full list, so numbering continues across pages.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.Invitation;
import pl.lorrato.groupchat.utils.Utils;

public class InvitationsSubCommand {

    private GroupChat instance;

    public InvitationsSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }

        Player player = (Player) sender;

        if(!player.hasPermission("groupchat.invitations")) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }

        List<Invitation> invitations = instance.getManagers().getInvitationsManager().getAllInvitationsForPlayer(player);

        // A null or empty list gets the no-invitations reply before the page argument is even
        // checked.
        if (invitations == null || invitations.isEmpty()) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_INVITATIONS_NONE.replaceAll("<player>", player.getName()));
            return;
        }

        int page = 1;

        // The page defaults to 1, and a non-integer args[1] gets the type-a-number reply.
        if (args.length > 1) {
            if (!Utils.isInteger(args[1])) {
                instance.getMessenger().sendMessage(player, instance.getMessages().INFO_TYPE_NUMBER);
                return;
            }
            page = Integer.valueOf(args[1]);
        }

        // Build all display lines (one per invitation)
        List<String> lines = new ArrayList<>();
        for (Invitation inv : invitations) {
            String groupName = null;
            if (inv.getInvitingGroupID() != null) {
                Group g = instance.getManagers().getGroupsManager().getGroup(inv.getInvitingGroupID());
                if (g != null) groupName = g.getName();
            }
            // Invitations with no group ID, or whose group no longer exists, are skipped, so lines
            // can be shorter than invitations.
            if (groupName == null) continue;

            lines.add(instance.getMessages().INFO_INVITATIONS_ENTRY.replace("<group>", groupName));
        }

        // Example: 7 lines at 5 per page gives ceil(1.4) = 2 pages. If every invitation was
        // skipped, 0 pages is raised to 1, so page 1 still shows the header and footer with no
        // entries.
        int totalPages = (int) Math.ceil((double) lines.size() / instance.getSettings().MAX_ENTRIES_PER_PAGE_INVITATIONS_SUBCOMMAND);
        if (totalPages < 1) totalPages = 1;

        if (page < 1 || page > totalPages) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PAGE);
            return;
        }

        // Header
        for (String headerLine : instance.getMessages().INFO_INVITATIONS_HEADER) {
            // Header, entry and footer lines are sent with an empty custom prefix, unlike the
            // plain replies above.
            instance.getMessenger().sendMessageWithCustomPrefix(player, headerLine.replaceAll("<page>", String.valueOf(page)).replaceAll("<lastpage>", String.valueOf(totalPages)), "");
        }

        // Content (absolute numbering)
        int startIdx = (page - 1) * instance.getSettings().MAX_ENTRIES_PER_PAGE_INVITATIONS_SUBCOMMAND;
        // Page 2 of the example above covers indexes 5 and 6, printed as numbers 6 and 7; min
        // keeps the last page inside the list.
        int endIdx = Math.min(startIdx + instance.getSettings().MAX_ENTRIES_PER_PAGE_INVITATIONS_SUBCOMMAND, lines.size());
        for (int i = startIdx; i < endIdx; i++) {
            instance.getMessenger().sendMessageWithCustomPrefix(player, lines.get(i).replaceAll("<number>", String.valueOf(i + 1)), "");
        }

        // Footer
        instance.getMessenger().sendMessageWithCustomPrefix(player, instance.getMessages().INFO_INVITATIONS_FOOTER, "");
    }
}
