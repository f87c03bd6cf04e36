package pl.lorrato.groupchat.staticutils;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

import pl.lorrato.groupchat.GroupChat;

public class InventoryEventUtils {
	
	private GroupChat instance;
	
	
	public InventoryEventUtils(GroupChat plugin) {
		this.instance = plugin;
	}
	

	
	/**
	 * Get the inventory object which was clicked in
	 * @param e
	 * @return The clicked inventory object, if clicked outside inventory, null is returned.
	 */
	public static Inventory getClickedInventory(InventoryClickEvent e) {
		
		if (e.getSlot() == -999) {
			// Clicked outside inventory
			return null;
		}
		
		if (e.getRawSlot() < e.getInventory().getSize()) {
			// Clicked in top Inventory
			return e.getInventory();
		} else {
			// Clicked in bottom Inventory
			return e.getWhoClicked().getInventory();
		}
		
	}
	
	
	/**
	 * Determines if the inventory click was made in a valid sound details inventory or not.
	 * Also checks the inventory title.
	 * @param e
	 * @return True, if the click happened in a "sound details" inventory of our plugin, false otherwhise
	 */
	public boolean isValidSoundDetailsInventory(InventoryClickEvent e) {
		
		Inventory clicked_inventory = getClickedInventory(e);
		
		if (clicked_inventory == null || clicked_inventory.getSize() != 54) {
			//sound details inventory always has 54 slots
			return false;
		}
		
		if (e.getView().getTitle() == null) {
			return false;
		}
		
		if (!e.getView().getTitle().equals(instance.getMessages().INV_SOUND_DETAILS_TITLE)) {
			return false;
		}
		
		return true;
	}
	
}
