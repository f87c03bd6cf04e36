/*
 * Builds the paged chat-history GUI for one player. load walks the message list and puts each
 * message item in slots 0–44 of successive 54-slot pages; whenever the configured per-second limit
 * is hit, it pauses the loop and sends the requester a progress percentage. Each clickable slot
 * gets a Caller stored per page in leftClickCallers, and the click lookups read these back by
 * inventory and slot. Navigation callers fetch pages through get when clicked, so they depend on
 * the pages list that load fills. addExtraPageItems needs the final page count, so it must run
 * after load.
 */
package pl.lorrato.groupchat.inventories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.PlayerStates;
import pl.lorrato.groupchat.data.InventoryLoadResult;
import pl.lorrato.groupchat.items.ItemMetaEditor;

/**
 * Constructs inventory with provided information
 */
public class MessagesInventory implements Menu {

    private GroupChat instance = null;
    /**
     * Iterated once per load; its size is the denominator of the progress percentage.
     */
    private List<Message> messages = null;
    /**
     * Built pages in order, where page n sits at index n − 1, which get relies on; replaced at the
     * start of each load.
     */
    private List<Inventory> pages = new ArrayList<Inventory>();
    /**
     * Receives the progress notices, renders each message item, and its permission decides whether
     * message slots get an actions caller.
     */
    private Player requesting_player = null;
    private volatile long time;/*
	 * start of the current one second window (for messages per second limit from config)
	 */
    private volatile int processed_count = 0;/*
	 * external count for all messages (to calculate percentage value)
	 */
    private volatile int window_count = 0;/*
	 * counter for messages per second (resets around 1 second)
	 */

    /**
     * Constructor to set instance of plugin to other fields of this class
     *
     * @param plugin GroupChat plugin instance
     * @param messages messages which will be displayed in user's view
     */
    public MessagesInventory(GroupChat plugin, List<Message> messages, Player requesting_player) {
        instance = plugin;
        this.messages = messages;
        this.requesting_player = requesting_player;
    }

    /**
     * Builds the history pages, throttled to the configured messages per second limit
     */
    @Override
    public InventoryLoadResult load() {
        // Creates the first page. With an empty message list this page is never added to pages, so
        // load still returns SUCCESS but get(1) returns null.
        Inventory inv = instance.getInventoryCreator()
                .createInventory(null, 54, instance.getMessages().INV_MESSAGES_HISTORY_TITLE);
        pages = new ArrayList<Inventory>();
        // count is the 0-based slot of the next message (0–44). pageslot 45 is the first slot of
        // the bottom control row, giving the previous-page slot 45 and the next-page slot 53.
        int count = 0;
        int pageslot = 45;
        int pagesCount = 1;
        processed_count = 0;
        window_count = 0;
        Iterator<Message> it = messages.iterator();
        Map<Integer, Caller> leftPageCallers = new HashMap<Integer, Caller>();
        Map<Integer, Caller> rightPageCallers = new HashMap<Integer, Caller>();
        // time marks the start of the current throttle window. part_duration sums only the time
        // spent inside loop iterations since the last pause.
        time = System.currentTimeMillis();
        long part_duration = 0;
        long start = 0;
        long current_time = 0;
        long end = 0;
        while (it.hasNext()) {
            start = System.currentTimeMillis();
            processed_count++;
            window_count++;
            current_time = System.currentTimeMillis();
            // Pauses once window_count reaches MAX_HISTORY_MESSAGES_PER_SECOND and either the
            // measured work since the last pause is at least a second or the window is still
            // inside its first second. Example: with a limit of 100, the 100th message arrives 300
            // ms into the window with 200 ms of work, so the else branch sleeps 1000 − 300 = 700
            // ms.
            if (window_count >= instance.getSettings().MAX_HISTORY_MESSAGES_PER_SECOND &&
                    part_duration >= 1000 ||
                    window_count >= instance.getSettings().MAX_HISTORY_MESSAGES_PER_SECOND &&
                    current_time - time <= 1000) {
                if (part_duration > 1000) {
                    try {
                        // Work alone took more than a second, so it sleeps only the excess: 1300
                        // ms of work gives a 300 ms sleep.
                        Thread.sleep(part_duration - 1000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag rather than dropping it; loading then
                        // continues without the rest of the pause.
                        Thread.currentThread().interrupt();
                    }
                } else {
                    try {
                        Thread.sleep(1000 - (current_time - time));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (requesting_player != null &&
                        requesting_player.isOnline()) {
                    // Progress is processed_count / messages.size() × 100, rounded to 2 places and
                    // then truncated to int; 250 of 1000 gives "25%".
                    instance.getMessenger().sendMessage(requesting_player, instance.getMessages().INFO_PLEASE_WAIT + " " +
                            (int) instance
                                    .getUtils()
                                    .getMainUtils()
                                    .round(((double) processed_count / messages.size()) *
                                            100D, 2)
                            +
                            "%");
                }
                // Starts a new window after the pause, so the next batch is measured from now.
                window_count = 0;
                time = System.currentTimeMillis();
                part_duration = 0;
            }
            Message message = it.next();
            // Without this permission the message item is still shown, but its slot gets no
            // left-click caller and getLeftClickCaller returns null for it.
            if (requesting_player.hasPermission("groupchat.history.actions")) {
                // Copies the page and slot into effectively final locals, because a lambda cannot
                // capture inv and count while they keep changing in the loop.
                Inventory pageInv = inv;
                int slotIndex = count;
                Caller left = (player) -> {
                    // Closes the history first. A second scheduled task then builds the actions
                    // menu for this message, records it in the player's temp data and opens its
                    // first page, with the state set to SWITCHING_INVENTORY during the swap.
                    instance.getScheduler().runSyncForEntity(() -> {
                        instance.getPlayerStates().setState(player, PlayerStates.State.SWITCHING_INVENTORY);
                        player.closeInventory();
                        instance.getScheduler().runSyncForEntity(() -> {
                            // Passes this menu, the page and the slot so the actions menu can
                            // refer back to where the message sits.
                            MessageActionsInventory maInv = new MessageActionsInventory(instance, message, pageInv,
                                    this, slotIndex, player);
                            maInv.load();
                            instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId())
                                    .setLastMessageActionsInventory(maInv);
                            instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_MESSAGE_ACTIONS);
                            player.openInventory(maInv.get(1));
                        }, player);
                    }, player);
                };
                leftPageCallers.put(count, left);
            }
            ItemStack messageItem = instance.getUtils().getMainUtils().getMessageItem(message, requesting_player, true);
            inv.setItem(count, messageItem);
            // True for the last message or when slot 44 is filled. As a result, every page that
            // load stores has an exit item at slot 49, and every page after the first gets a
            // previous-page arrow at slot 45.
            if (!it.hasNext() || count == 44) {
                // last item on this page: add exit and previous page buttons
                addExitItem(inv, leftPageCallers);
                if (pagesCount > 1)
                    addPreviousPageItem(inv, pagesCount - 1, pageslot, 1, leftPageCallers);
            }
            if (!it.hasNext()) {
                // last message: store the final page
                pages.add(inv);
                // The working caller maps are copied into fresh maps before being stored under
                // this page.
                Map<Integer, Caller> finalLeftPageCallers = new HashMap<>(leftPageCallers);
                Map<Integer, Caller> finalRightPageCallers = new HashMap<>(rightPageCallers);
                leftClickCallers.put(inv, finalLeftPageCallers);
                rightClickCallers.put(inv, finalRightPageCallers);
                end = System.currentTimeMillis();
                part_duration += (end - start);
                // The loop normally ends here, so the return after the loop is reached only for an
                // empty list. Example: with exactly 45 messages, the 45th lands at count 44 with
                // nothing after it, so the page is stored here without a next-page arrow.
                return InventoryLoadResult.SUCCESS;
            } else {
                // A full page gets a next-page arrow at slot 53 pointing to pagesCount + 1 and is
                // stored, and a fresh page and fresh caller maps start. The continue skips
                // count++, so the next message lands in slot 0.
                if (count == 44) {
                    // create new page
                    addNextPageItem(inv, pagesCount + 1, pageslot + 8, 1, leftPageCallers);
                    pages.add(inv);
                    Map<Integer, Caller> finalLeftPageCallers = new HashMap<>(leftPageCallers);
                    Map<Integer, Caller> finalRightPageCallers = new HashMap<>(rightPageCallers);
                    leftClickCallers.put(inv, finalLeftPageCallers);
                    rightClickCallers.put(inv, finalRightPageCallers);
                    leftPageCallers = new HashMap<>();
                    rightPageCallers = new HashMap<>();
                    pagesCount++;
                    count = 0;
                    inv = instance.getInventoryCreator()
                            .createInventory(null, 54,
                                    instance.getMessages().INV_MESSAGES_HISTORY_TITLE);
                    end = System.currentTimeMillis();
                    part_duration += (end - start);
                    continue;
                }
            }
            end = System.currentTimeMillis();
            part_duration += (end - start);
            count++;
        }
        return InventoryLoadResult.SUCCESS;
    }

    /**
     * Create exit item for this inventory
     *
     * @return ItemStack which is used to exit this inventory
     */
    private ItemStack getExitItem() {
        // Builds a new stack on each call from the configured EXIT_ITEM material and exit display
        // name.
        ItemStack is = new ItemStack(instance.getSettings().EXIT_ITEM);
        ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
        ItemMeta itemMeta = is.getItemMeta();
        itemMeta = itemMetaEditor
                .setDisplayName(itemMeta, instance.getMessages().INV_EXIT_ITEM_DISPLAYNAME);
        is.setItemMeta(itemMeta);
        return is;
    }

    /**
     * Places the exit item in the inventory and registers its left click caller,
     * which closes the GUI
     */
    private void addExitItem(Inventory inv, Map<Integer, Caller> leftPageCallers) {
        // Sets CLOSING_GUI before closing and IDLE after, inside a task scheduled for the clicking
        // player.
        Caller left = (player) -> {
            instance.getScheduler().runSyncForEntity(() -> {
                instance.getPlayerStates().setState(player, PlayerStates.State.CLOSING_GUI);
                player.closeInventory();
                instance.getPlayerStates().setState(player, PlayerStates.State.IDLE);
            }, player);
        };
        // On these 54-slot pages, size − 5 is slot 49, the middle of the bottom row.
        leftPageCallers.put(inv.getSize() - 5, left);
        inv.setItem(inv.getSize() - 5, getExitItem());
    }

    /**
     * Method for creating next page item, item which will go to the given page
     * of this inventory
     */
    public void addNextPageItem(Inventory inv, int nextPageNumber, int slot, int itemCount,
                                Map<Integer, Caller> leftPageCallers) {
        // The arrow's lore shows the target page number, and its stack amount is itemCount, so the
        // 10- and 50-page jumps show as stacks of 10 or 50 arrows.
        ItemStack nextPageItem = new ItemStack(Material.ARROW);
        ItemMeta pageItemMeta = nextPageItem.getItemMeta();
        ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
        pageItemMeta = itemMetaEditor
                .setDisplayName(pageItemMeta, instance.getMessages().INV_NEXT_PAGE);
        List<String> pageItemLore = new ArrayList<String>();
        pageItemLore
                .add(instance.getMessages().INV_PAGE_NUMBER.replaceAll("<number>",
                        String.valueOf(nextPageNumber)));
        pageItemMeta = itemMetaEditor.setLore(pageItemMeta, pageItemLore);
        nextPageItem.setItemMeta(pageItemMeta);
        nextPageItem.setAmount(itemCount);
        // The page is looked up through get at click time, not at creation, because on a page
        // break the next page does not exist yet. The state is SWITCHING_INVENTORY while opening
        // and WAITING_MESSAGES_HISTORY afterwards.
        Caller left = (player) -> {
            instance.getScheduler().runSyncForEntity(() -> {
                instance.getPlayerStates().setState(player, PlayerStates.State.SWITCHING_INVENTORY);
                player.openInventory(get(nextPageNumber));
                instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_MESSAGES_HISTORY);
            }, player);
        };
        // Registering the same slot again replaces the earlier caller, so the last arrow placed in
        // a slot owns it.
        leftPageCallers.put(slot, left);
        inv.setItem(slot, nextPageItem);
    }

    /**
     * Method for creating previous page item, item which will go to previous page
     * of this inventory
     *
     * @param inv                inventory in which game will set item
     * @param previousPageNumber page number to which pointer will go if click on this item
     *                           is made
     * @param slot               numeric slot representation of where this item should be
     *                           located in selected inventory
     * @param itemCount          amount of this item
     */
    public void addPreviousPageItem(Inventory inv, int previousPageNumber, int slot, int itemCount,
                                    Map<Integer, Caller> leftPageCallers) {
        ItemStack previousPageItem = new ItemStack(Material.ARROW);
        ItemMeta pageItemMeta = previousPageItem.getItemMeta();
        ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
        pageItemMeta = itemMetaEditor
                .setDisplayName(pageItemMeta, instance.getMessages().INV_PREVIOUS_PAGE);
        List<String> pageItemLore = new ArrayList<String>();
        pageItemLore.add(
                instance.getMessages().INV_PAGE_NUMBER.replaceAll("<number>", String.valueOf(previousPageNumber)));
        pageItemMeta = itemMetaEditor.setLore(pageItemMeta, pageItemLore);
        previousPageItem.setItemMeta(pageItemMeta);
        previousPageItem.setAmount(itemCount);
        // Like the next-page caller, this resolves the target page through get only when the arrow
        // is clicked.
        Caller left = (player) -> {
            instance.getScheduler().runSyncForEntity(() -> {
                instance.getPlayerStates().setState(player, PlayerStates.State.SWITCHING_INVENTORY);
                player.openInventory(get(previousPageNumber));
                instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_MESSAGES_HISTORY);
            }, player);
        };
        leftPageCallers.put(slot, left);
        inv.setItem(slot, previousPageItem);
    }

    /**
     * Invoke this method only when all pages have been already created
     * When pages are created, this method will create moving back/next 10/50 items
     * Which helps navigation of inventory that might have many pages
     */
    public void addExtraPageItems() {
        // Page numbers i are 1-based. Jump arrows go in slots 46 (back 10), 47 (back 50), 51
        // (forward 50) and 52 (forward 10), each only when its target page exists. Example: on
        // page 12 of 30, back 10 leads to page 2 and forward 10 to page 22, and neither 50-page
        // arrow appears.
        for (int i = 1; i <= pages.size(); i++) {
            Inventory inv = pages.get(i - 1);
            // Takes the caller maps that load stored for this page, adds to them in place, then
            // stores copies of them again.
            Map<Integer, Caller> leftPageCallers = leftClickCallers.get(inv);
            Map<Integer, Caller> rightPageCallers = rightClickCallers.get(inv);
            if (i - 10 > 0) {
                addPreviousPageItem(inv, i - 10, 46, 10, leftPageCallers);
            }
            if (i + 10 <= pages.size()) {
                addNextPageItem(inv, i + 10, 52, 10, leftPageCallers);
            }
            if (i - 50 > 0) {
                addPreviousPageItem(inv, i - 50, 47, 50, leftPageCallers);
            }
            if (i + 50 <= pages.size()) {
                addNextPageItem(inv, i + 50, 51, 50, leftPageCallers);
            }
            Map<Integer, Caller> finalLeftPageCallers = new HashMap<>(leftPageCallers);
            Map<Integer, Caller> finalRightPageCallers = new HashMap<>(rightPageCallers);
            leftClickCallers.put(inv, finalLeftPageCallers);
            rightClickCallers.put(inv, finalRightPageCallers);
        }
    }

    /**
     * Returns the map itself, so changes made through it change this menu's lookups.
     */
    public Map<Inventory, Map<Integer, Caller>> getLeftClickCallers() {
        return leftClickCallers;
    }

    public Map<Inventory, Map<Integer, Caller>> getRightClickCallers() {
        return rightClickCallers;
    }

    @Override
    public Caller getLeftClickCaller(Inventory inv, int slot) {
        if (leftClickCallers.containsKey(inv)) {
            Map<Integer, Caller> callers = leftClickCallers.get(inv);
            if (callers.containsKey(slot)) {
                return callers.get(slot);
            }
        }
        return null;
    }

    @Override
    public Caller getRightClickCaller(Inventory inv, int slot) {
        if (rightClickCallers.containsKey(inv)) {
            Map<Integer, Caller> callers = rightClickCallers.get(inv);
            if (callers.containsKey(slot)) {
                return callers.get(slot);
            }
        }
        return null;
    }

    /**
     * Clears the slot and drops its callers. A page whose caller map becomes empty is removed from
     * that map, so later lookups on it return null; a null inventory is ignored.
     */
    public void deleteItem(Inventory inv, int slot) {
        if (inv == null) {
            return;
        }
        inv.setItem(slot, null);
        if (leftClickCallers.containsKey(inv)) {
            Map<Integer, Caller> callers = leftClickCallers.get(inv);
            if (callers.containsKey(slot)) {
                callers.remove(slot);
            }
            if (callers.size() == 0) {
                leftClickCallers.remove(inv);
            }
        }
        if (rightClickCallers.containsKey(inv)) {
            Map<Integer, Caller> callers = rightClickCallers.get(inv);
            if (callers.containsKey(slot)) {
                callers.remove(slot);
            }
            if (callers.size() == 0) {
                rightClickCallers.remove(inv);
            }
        }
    }

    /**
     * True if any slot on any page holds a non-air item. Because load puts an exit item on every
     * stored page, this is true after a non-empty load unless those items were removed with
     * deleteItem.
     */
    public boolean hasAnyItem() {
        for (Inventory inv : pages) {
            for (ItemStack item : inv.getContents()) {
                if (item != null && item.getType() != Material.AIR) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Inventory get(int page) {
        if (pages.size() >= page) {
            return pages.get(page - 1);
        }
        return null;
    }

    @Override
    public List<Inventory> getPages() {
        return pages;
    }

    @Override
    public Caller getShiftRightClickCaller(Inventory inv, int slot) {
        if (shiftRightClickCallers.containsKey(inv)) {
            Map<Integer, Caller> callers = shiftRightClickCallers.get(inv);
            if (callers.containsKey(slot)) {
                return callers.get(slot);
            }
        }
        return null;
    }

}
