/*
 * Lists the muted players of the sender's current group page by page. It first checks for a player
 * sender, the groupchat.muted permission, an active group and the sender's own membership. It then
 * copies the muted set into a list, validates the requested page and sends the header lines, one
 * entry for each muted player on that page and a footer, all with an empty prefix.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.utils.Utils;

public class MutedSubCommand {
    private GroupChat instance;

    public MutedSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
            return;
        }
        Player player = (Player) sender;
        if (!player.hasPermission("groupchat.muted")) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);
            return;
        }
        Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
        if (currentGroup == null) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_ACTIVE_GROUP);
            return;
        }
        if (!currentGroup.isMember(player.getUniqueId())) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_YOU_NOT_MEMBER);
            return;
        }

        // The set is copied into an ArrayList so entries can be taken by index for paging. An
        // empty set ends here with a none message, before any page number is parsed.
        List<UUID> muted = new ArrayList<>(currentGroup.getMutedPlayers());
        if (muted == null || muted.isEmpty()) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_MUTED_NONE);
            return;
        }
        int page = 1;
        // Without a second argument page 1 is shown; a second argument that is not an integer is
        // refused.
        if (args.length > 1) {
            if (!Utils.isInteger(args[1])) {
                instance.getMessenger().sendMessage(player, instance.getMessages().INFO_TYPE_NUMBER);
                return;
            }
            page = Integer.valueOf(args[1]);
        }
        int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_MUTED_SUBCOMMAND;

        // For 12 muted players at 10 per page this is ceil(1.2) = 2 pages.
        int totalPages = (int)Math.ceil((double)muted.size() / itemsPerPage);
        if (totalPages < 1)
            totalPages = 1;

        if (page < 1 || page > totalPages) {
            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PAGE);
            return;
        }

        for (String headerLine : instance.getMessages().INFO_GROUP_MUTED_HEADER) {
            instance.getMessenger().sendMessageWithCustomPrefix(player,
                    headerLine.replaceAll("<page>", String.valueOf(page)).replaceAll("<lastpage>", String.valueOf(totalPages)).replace("<group>", currentGroup.getName()), "");
        }

        // In that case page 2 gives startIdx 10 and endIdx min(20, 12) = 12, and the entries are
        // numbered 11 and 12.
        int startIdx = (page - 1) * itemsPerPage;
        int endIdx = Math.min(startIdx + itemsPerPage, muted.size());

        for (int i = startIdx; i < endIdx; i++) {
            String playerName = instance.getUtils().getMainUtils().getPlayerNameFromUUID(muted.get(i));
            // When no name is known for the UUID, its text form is shown instead, so the entry
            // still identifies the player.
            if (playerName == null) {
                playerName = muted.get(i).toString();
            }

            instance.getMessenger().sendMessageWithCustomPrefix(player,
                    instance.getMessages().INFO_GROUP_MUTED_ENTRY.replaceAll("<number>", String.valueOf(i + 1)).replaceAll("<player>", playerName), "");
        }

        instance.getMessenger().sendMessageWithCustomPrefix(player, instance.getMessages().INFO_GROUP_MUTED_FOOTER, "");
    }
}
