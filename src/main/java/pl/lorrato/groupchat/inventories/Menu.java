/*
 * Contract for paged click menus. Fields declared in an interface are implicitly public static
 * final. The page list and the three caller maps are therefore one shared set for every
 * implementation, keyed by inventory and then by slot.
 */
package pl.lorrato.groupchat.inventories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.Inventory;

import pl.lorrato.groupchat.data.InventoryLoadResult;

public interface Menu {
	
	final List<Inventory> pages = new ArrayList<>();
	final Map<Inventory, Map<Integer, Caller>> leftClickCallers = new HashMap<>();
	final Map<Inventory, Map<Integer, Caller>> rightClickCallers = new HashMap<>();
	final Map<Inventory, Map<Integer, Caller>> shiftRightClickCallers = new HashMap<>();
	
	public InventoryLoadResult load();
	
	public Inventory get(int page);
	
	public List<Inventory> getPages();
	
	public Caller getLeftClickCaller(Inventory inv, int slot);
	
	public Caller getRightClickCaller(Inventory inv, int slot);

	public Caller getShiftRightClickCaller(Inventory inv, int slot);
	
}
