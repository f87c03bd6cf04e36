/*
 * Opens a paged inventory of stored chat messages for a player. The arguments choose the source:
 * the player's current group, a named group, every group at once, or a query expression. Each
 * branch checks permissions and fills a message list from storage or from the query utility. The
 * shared tail then builds a MessagesInventory from that list, or reuses the plugin-wide cached
 * inventory when the full history is wanted. The finished inventory is stored on the player's
 * temporary data and opened through the scheduler for that player, with the player's state set
 * first.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.PlayerStates;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.MessagesRetrievalResult;
import pl.lorrato.groupchat.inventories.MessagesInventory;
import pl.lorrato.groupchat.utils.StringUtils;

/**
 * args[0] is never read; every selector starts at args[1].
 */
public class HistorySubCommand {

    /**
     * Plugin instance through which settings, messages, storage, managers and the scheduler are
     * reached.
     */
    private GroupChat instance;

    public HistorySubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    /**
     * Checks run in order: permission, the history feature switch, then a player sender; any
     * failure sends one message and builds no inventory.
     */
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("groupchat.history")) {
            if(!instance.getSettings().MESSAGES_HISTORY_ENABLED) {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGES_HISTORY_DISABLED);
                return;
            }

            if(!(sender instanceof Player)) {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }

            Player player = (Player) sender;
            // Set when the request covers every stored message; it decides whether the plugin-wide
            // cached inventory is read or written below.
            boolean global_history = false;

            // A sleeping player returns here with no reply, before the wait notice is sent.
            if(player.isSleeping()) return;

            Group group = null;

            // The wait notice goes out before any storage read, since every branch below may read
            // history.
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLEASE_WAIT);

            // Starts empty, so a branch that loads nothing ends in the no-messages reply, unless a
            // cached global inventory is reused.
            List<Message> messages = new ArrayList<>();

            // With one argument the player's current group is used, or a no-active-group reply is
            // sent if there is none.
            if(args.length == 1) {
                group = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player);
                if(group == null) {
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_ACTIVE_GROUP);
                    return;
                }

                messages = instance.getStorage().getGroupMessagesFromHistory(group.getID());
            } else if(args.length == 2) {
                group = instance.getManagers().getGroupsManager().getGroup(args[1]);
                if(group == null) {
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_GROUP_NOT_EXISTS);
                    return;
                }

                if(!group.getMembers().contains(player.getUniqueId()) && !player.hasPermission("groupchat.history.others")) {
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
                    return;
                }

                messages = instance.getStorage().getGroupMessagesFromHistory(group.getID());
            } else if(args.length >= 3) {
                if(args[1].equalsIgnoreCase("-query") || args[1].equalsIgnoreCase("-q")) {  // history -query <expression>
                    if(!sender.hasPermission("groupchat.history.queries")) {
                        instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
                        return;
                    }

                    // Words from args[2] onward are rejoined with single spaces, so "-q a b c"
                    // gives the expression "a b c".
                    StringBuilder expression = new StringBuilder();

                    for(int i = 2; i < args.length; i++) {
                        expression.append(args[i]);

                        if(i + 1 < args.length) expression.append(" "); // if next argument exists, then add space
                    }

                    MessagesRetrievalResult result = instance.getUtils().getMainUtils().getMessagesMatchingExpression(expression.toString());

                    // Any error ends the command after at most one message; an error kind not
                    // listed here gets no reply at all.
                    if(result.hasError()) {
                        switch (result.getError()) {
                            case INVALID_DATETIME_FORMAT:
                                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_DATETIME_FORMAT.replaceAll("<format>", StringUtils.getStringFromList(instance.getSettings().IN_COMMAND_DATETIME_FORMAT_PLAIN)));
                                break;
                            case INVALID_EXPRESSION:
                                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_EXPRESSION);
                                break;
                            case INVALID_MESSAGE_ID:
                                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_MESSAGE_ID);
                                break;
                            case INVALID_GROUP:
                                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_GROUP);
                                break;
                            case INVALID_PLAYER:
                                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MESSAGES_QUERY_INVALID_PLAYER);
                                break;
                            default:
                                break;
                        }

                        return;
                    }

                    messages = result.getMessages();

                    // A query that matched all stored messages counts as global history: a cached
                    // global inventory is shown instead of building a new one, and a newly built
                    // one is cached.
                    if(result.containsAllStoredMessages()) global_history = true;
                } else {
                    // Without -query, exactly three arguments are read as a pair of selectors, and
                    // more than three shows the help text.
                    if(args.length > 3) {
                        instance.getMessenger().sendMessage(sender, instance.getMessages().HELP_COMMAND_HISTORY);
                        return;
                    }

                    // "* *" asks for every group's history and needs groupchat.history.others.
                    if (args[1].equalsIgnoreCase("*") && args[2].equalsIgnoreCase("*")) {
                        if (!sender.hasPermission("groupchat.history.others")) {
                            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
                            return;
                        }


                        global_history = true;

                        // Load only if not cached yet
                        if (this.instance.getGlobalHistoryInv() == null)
                            messages = instance.getStorage().getAllMessagesFromHistory();
                    } else if (args[2].equalsIgnoreCase("*")) {
                        // "<group> *" follows the same rules as the two-argument form for that
                        // group.
                        group = this.instance.getManagers().getGroupsManager().getGroup(args[1]);
                        if (group == null) {
                            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_GROUP_NOT_EXISTS);
                            return;
                        }

                        if (!group.getMembers().contains(player.getUniqueId()) && !sender.hasPermission("groupchat.history.others")) {
                            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
                            return;
                        }

                        messages = this.instance.getStorage().getGroupMessagesFromHistory(group.getID());
                    } else if (args[1].equalsIgnoreCase("*")) {
                        // "* <player>" needs the sender to name themself or hold the others
                        // permission, and the name must resolve to a UUID.
                        if (!args[2].equalsIgnoreCase(sender.getName()) && !sender.hasPermission("groupchat.history.others")) {
                            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
                            return;
                        }

                        UUID playerUUID = instance.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(args[2]);
                        if (playerUUID == null) {
                            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_PLAYER_NOT_FOUND);
                            return;
                        }

                        messages = this.instance.getStorage().getGroupMessagesFromHistory(playerUUID.toString());
                    }
                }
            }

            MessagesInventory inv = null;
            boolean from_cache = false;

            // A cached global inventory is reused as is; otherwise an empty list stops here with a
            // no-messages reply.
            if(global_history && this.instance.getGlobalHistoryInv() != null) {
                from_cache = true;
                inv = this.instance.getGlobalHistoryInv();
            } else {
                if(messages.isEmpty()) {
                    this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_MESSAGES);
                    return;
                }

                // Pages are built from the list for this player, and load runs before
                // addExtraPageItems.
                inv = new MessagesInventory(this.instance, messages, player);
                inv.load();
                inv.addExtraPageItems();
            }

            // Cache a freshly built inventory of the global history
            if(global_history && !from_cache) {
                // The inventory and the current epoch millis are stored together, so the plugin
                // knows when the cached copy was made.
                this.instance.setGlobalHistoryInv(inv);
                this.instance.setLastGlobalHistoryInvGen(System.currentTimeMillis());
            }

            // Effectively final copy of inv, which the lambda below needs because inv is
            // reassigned above.
            MessagesInventory f_inv = inv;
            // The inventory is recorded on the player's temporary data before opening, even when
            // it is the shared cached one.
            this.instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId()).setLastMessagesInventory(inv);

            // The state is set and page 1 is opened in one task run through the scheduler for this
            // player, so the player is already in WAITING_MESSAGES_HISTORY when the inventory
            // appears.
            this.instance.getScheduler().runSyncForEntity(() -> {
                this.instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_MESSAGES_HISTORY);
                player.openInventory(f_inv.get(1));
            }, player);
        } else instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
    }

}
