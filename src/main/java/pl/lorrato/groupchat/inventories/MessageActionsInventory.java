/*
 * One-page, nine-slot menu of actions on a single history message, opened from a messages
 * inventory and able to return to it. load places the message item in slot 0 and a back item in
 * slot 8. With the delete permission it also places a delete item in slot 4, and it registers
 * left-click callers for the back and delete slots. Click lookups read the caller maps that all
 * Menu implementations share, but the page list is this object's own field. Deletion does its
 * storage work asynchronously and returns to the entity scheduler for GUI changes.
 */
package pl.lorrato.groupchat.inventories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.PlayerStates;
import pl.lorrato.groupchat.data.InventoryLoadResult;
import pl.lorrato.groupchat.items.ItemMetaEditor;

public class MessageActionsInventory implements Menu {
	
	private GroupChat instance = null;
	private Message message = null;
	private Player player = null;
	private List<Inventory> pages = new ArrayList<>();
	
	/**
	 * Records where this menu came from: the parent view to reopen, the inventory that owns it,
	 * and the index of this message's item in it, which is removed after deletion.
	 */
	private int parentMessageItemIndex = 0;
	private Inventory parentMessagesView = null;
	private MessagesInventory parentMessagesInv = null;
	
	/**
	 * When confirmation is required, the first delete click only sets this flag and a later click
	 * deletes. Nothing resets it, so after one warning every further click on this instance
	 * deletes.
	 */
	private boolean deletionConfirmed = false;
	
	public MessageActionsInventory(GroupChat plugin, Message message, Inventory parentMessagesView, MessagesInventory parentMessagesInv, int parentMessageItemIndex, Player player) {
		this.instance = plugin;
		this.parentMessagesView = parentMessagesView;
		this.parentMessagesInv = parentMessagesInv;
		this.parentMessageItemIndex = parentMessageItemIndex;
		this.message = message;
		this.player = player;
	}
	
	/**
	 * load builds this stack once. The confirmation lore added later changes this same stack.
	 */
	private ItemStack getMessageDeleteItem() {
		ItemStack is = new ItemStack(instance.getSettings().MESSAGE_ACTION_DELETE_ITEM_MATERIAL);
		ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
		ItemMeta itemMeta = is.getItemMeta();
		itemMeta = itemMetaEditor.setDisplayName(itemMeta, instance.getMessages().INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_DISPLAYNAME);
		itemMeta = itemMetaEditor.setLore(itemMeta, instance.getMessages().INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE);
		is.setItemMeta(itemMeta);
		return is;
	}
	
	private ItemStack getBackToMessagesItem() {
		ItemStack is = new ItemStack(instance.getSettings().BACK_ITEM);
		ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
		ItemMeta itemMeta = is.getItemMeta();
		itemMeta = itemMetaEditor.setDisplayName(itemMeta, instance.getMessages().INV_BACK_ITEM_DISPLAYNAME);
		is.setItemMeta(itemMeta);
		return is;
	}
	
	@Override
	public InventoryLoadResult load() {
		// The holder is null, so callers are looked up by the inventory instance itself.
		Inventory inv = instance.getInventoryCreator().createInventory(null, 9, instance.getMessages().INV_MESSAGE_ACTIONS_TITLE);
		// Each load replaces the page list, so get(1) returns the newest inventory.
		this.pages = new ArrayList<>();
		Map<Integer, Caller> leftPageCallers = new HashMap<>();
    	Map<Integer, Caller> rightPageCallers = new HashMap<>();
		
    	addMessageItem(inv);
    	addBackToMessagesItem(inv, leftPageCallers);
    	// The permission is checked here to decide whether to show the item, and checked again
    	// when it is clicked.
    	if(player.hasPermission("groupchat.history.actions.delete"))
    		addDeleteMessageItem(inv, leftPageCallers);
		
    	// The right-click map stays empty, so right-click lookups find the inventory but no slot
    	// and return null.
    	leftClickCallers.put(inv, leftPageCallers);
    	rightClickCallers.put(inv, rightPageCallers);
		this.pages.add(inv);
		return InventoryLoadResult.SUCCESS;
	}
	
	private void addBackToMessagesItem(Inventory inv, Map<Integer, Caller> leftPageCallers) {
		// The lambda's player is the clicker passed to start. The first task marks the player as
		// switching and closes the view. A second, later task reopens the parent view in the
		// history-waiting state.
		Caller left = (player) -> instance.getScheduler().runSyncForEntity(() -> {
			instance.getPlayerStates().setState(player, PlayerStates.State.SWITCHING_INVENTORY);
			player.closeInventory();
        	instance.getScheduler().runSyncForEntity(() -> {
        		instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_MESSAGES_HISTORY);
        		player.openInventory(parentMessagesView); 		
        	}, player);
		}, player);
		// The caller key and the item slot must stay equal, here 8.
		leftPageCallers.put(8, left);
		inv.setItem(8, getBackToMessagesItem());
	}
	
	private void addDeleteMessageItem(Inventory inv, Map<Integer, Caller> leftPageCallers) {
		ItemStack deleteItem = getMessageDeleteItem();
		// The whole handler runs asynchronously. Each branch goes back to the entity scheduler
		// before it touches the inventory or the player's view.
		Caller left = (player) -> instance.getScheduler().runAsync(() -> {
			// The permission is checked again at click time. Without it the player is told, the
			// GUI closes, and the parent view reopens after a delay of 10, but only if it still
			// holds items.
			if(!player.hasPermission("groupchat.history.actions.delete")) {
				instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);
				instance.getScheduler().runSyncForEntity(() -> {
					instance.getPlayerStates().setState(player, PlayerStates.State.CLOSING_GUI);
		            player.closeInventory();
		            if(parentMessagesInv.hasAnyItem())
		            	instance.getScheduler().runSyncLaterForEntity(() -> {
		            		instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_MESSAGES_HISTORY);
		            		player.openInventory(parentMessagesView);
		            	}, player, 10L);
		            
				}, player);
				return;
			}
			// Example with confirmation enabled: the first click sets the flag, adds the
			// confirmation lore to the item in slot 4, and returns. The second click reaches the
			// deletion below.
			if(instance.getSettings().MESSAGES_DELETION_BY_INVENTORY_REQUIRES_CONFIRMATION && !deletionConfirmed) {
				instance.getScheduler().runSyncForEntity(() -> {
					deletionConfirmed = true;
					ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
	            	ItemMeta itemMeta = deleteItem.getItemMeta();
	            	// getLore can be null for an item without lore, so the code starts from an
	            	// empty list in that case.
	            	List<String> lore = itemMeta.getLore() != null ? itemMeta.getLore() : new ArrayList<String>();
	            	lore.addAll(instance.getMessages().INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE_CONFIRMATION);
	            	itemMeta = itemMetaEditor.setLore(itemMeta, lore);
	            	deleteItem.setItemMeta(itemMeta);
	            	inv.setItem(4, deleteItem);
				}, player);
				return;
			}
			// The storage delete runs on the async thread before any GUI update.
			instance.getStorage().deleteMessage(message.getId());
			instance.getScheduler().runSyncForEntity(() -> {
				instance.getPlayerStates().setState(player, PlayerStates.State.CLOSING_GUI);
				player.closeInventory();
				instance.getMessenger().sendMessage(player, instance.getMessages().INFO_MESSAGES_DELETED.replaceAll("<number>", "1"));
				// Removes this message's item from the parent view and clears this player's stored
				// reference to the actions menu.
				parentMessagesInv.deleteItem(parentMessagesView, parentMessageItemIndex);
				instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId()).setLastMessageActionsInventory(null);
		        // If the parent still has items, it reopens after a delay of 10. Otherwise the
		        // player becomes idle and the stored messages inventory is cleared as well.
		        if(parentMessagesInv.hasAnyItem())
		        	instance.getScheduler().runSyncLaterForEntity(() -> {
		        		instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_MESSAGES_HISTORY);
		        		player.openInventory(parentMessagesView);
		        	}, player, 10L);
		        else {
		        	instance.getPlayerStates().setState(player, PlayerStates.State.IDLE);
		        	instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId()).setLastMessagesInventory(null);
		        }
			}, player);
		});
		leftPageCallers.put(4, left);
		inv.setItem(4, deleteItem);
	}
	
	private void addMessageItem(Inventory inv) {
		ItemStack messageItem = instance.getUtils().getMainUtils().getMessageItem(message);
		inv.setItem(0, messageItem);
	}
	
	/**
	 * Returns the interface-level maps, so entries from every Menu implementation appear here.
	 */
	public Map<Inventory, Map<Integer, Caller>> getLeftClickCallers() {
		return leftClickCallers;
	}
	
	public Map<Inventory, Map<Integer, Caller>> getRightClickCallers() {
		return rightClickCallers;
	}
	
	@Override
	public Caller getLeftClickCaller(Inventory inv, int slot) {
		// Returns null when the inventory or the slot has no caller, for example a click on the
		// message item in slot 0.
		if(leftClickCallers.containsKey(inv)) {
			Map<Integer, Caller> callers = leftClickCallers.get(inv);
			if(callers.containsKey(slot)) {
				return callers.get(slot);
			}
		}
		return null;
	}
	
	@Override
	public Caller getRightClickCaller(Inventory inv, int slot) {
		if(rightClickCallers.containsKey(inv)) {
			Map<Integer, Caller> callers = rightClickCallers.get(inv);
			if(callers.containsKey(slot)) {
				return callers.get(slot);
			}
		}
		return null;
	}
	
	/**
	 * load registers no shift-right callers, so for this menu's pages this returns null.
	 */
	@Override
	public Caller getShiftRightClickCaller(Inventory inv, int slot) {
		if(shiftRightClickCallers.containsKey(inv)) {
			Map<Integer, Caller> callers = shiftRightClickCallers.get(inv);
			if(callers.containsKey(slot)) {
				return callers.get(slot);
			}
		}
		return null;
	}

	@Override
	public Inventory get(int page) {
		// Pages are numbered from 1. With one page, get(1) returns it and get(2) returns null.
		if(pages.size() >= page)
			return pages.get(page - 1);
		return null;
	}
	
	@Override
	public List<Inventory> getPages() {
		// Returns the live list, not a copy.
		return pages;
	}
}
