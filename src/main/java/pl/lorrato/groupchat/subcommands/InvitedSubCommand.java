/*
 * Lists, page by page, the players invited to the sender's current group. Invitations for that
 * group come from the invitations manager, and each becomes one display line with the invited
 * player's name. The page number in args[1] picks the slice shown between a header and a footer.
 * Entries are numbered by their position in the full list.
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

public class InvitedSubCommand {

    private GroupChat instance;

    public InvitedSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }

        Player player = (Player) sender;

        if(!player.hasPermission("groupchat.invited")) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }

        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());

        if (currentGroup == null) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_ACTIVE_GROUP);
            return;
        }

        List<Invitation> invitations = instance.getManagers().getInvitationsManager().getAllInvitationsFromGroup(currentGroup.getID());

        // A group with no pending invitations gets a reply naming the group, before the page
        // argument is checked.
        if (invitations == null || invitations.isEmpty()) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_INVITED_NONE.replace("<group>", currentGroup.getName()));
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

        // Build all display lines (one per invited player)
        List<String> lines = new ArrayList<>();
        for (Invitation inv : invitations) {
            String playerName = instance.getUtils().getMainUtils().getPlayerNameFromUUID(inv.getInvitedPlayerUUID());
            // A UUID with no known name is shown as its UUID string, so no invitation is dropped
            // and lines match invitations one to one.
            if (playerName == null) playerName = inv.getInvitedPlayerUUID().toString();

            lines.add(instance.getMessages().INFO_INVITED_ENTRY.replaceAll("<player>", playerName));
        }

        int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_INVITED_SUBCOMMAND;
        // Example: 12 invitations at 5 per page gives ceil(2.4) = 3 pages, and page 3 covers
        // indexes 10 and 11, shown as numbers 11 and 12. The raise to 1 keeps page 1 valid
        // whenever the division yields 0.
        int totalPages = (int) Math.ceil((double) lines.size() / itemsPerPage);
        if (totalPages < 1) totalPages = 1;

        // Page 0, negative pages and pages past the last get the no-page reply.
        if (page < 1 || page > totalPages) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PAGE);
            return;
        }

        // Header
        for (String headerLine : instance.getMessages().INFO_INVITED_HEADER) {
            // Header lines also fill in the group name, which the invitations list header does
            // not.
            instance.getMessenger().sendMessageWithCustomPrefix(player, headerLine.replaceAll("<page>", String.valueOf(page)).replaceAll("<lastpage>", String.valueOf(totalPages)).replace("<group>", currentGroup.getName()), "");
        }

        // Content (absolute numbering)
        int startIdx = (page - 1) * itemsPerPage;
        // min trims the last page to the lines that exist, and numbering uses the absolute index
        // plus one.
        int endIdx = Math.min(startIdx + itemsPerPage, lines.size());
        for (int i = startIdx; i < endIdx; i++) {
            instance.getMessenger().sendMessageWithCustomPrefix(player, lines.get(i).replaceAll("<number>", String.valueOf(i + 1)), "");
        }

        // Footer
        instance.getMessenger().sendMessageWithCustomPrefix(player, instance.getMessages().INFO_INVITED_FOOTER, "");
    }

}
