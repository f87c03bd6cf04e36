package pl.lorrato.groupchat.staticutils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class InvCompatUtil {
	
	private static final boolean ADVENTURE_AVAILABLE;
	private static final Method CREATE_INVENTORY_METHOD;
	
	
	static {
		boolean found = false;
		
		Method method = null;
		
		try {
			Class<?> component_class = Class.forName("net.kyori.adventure.text.Component");
			
			method = Bukkit.class.getMethod("createInventory", InventoryHolder.class, int.class, component_class);
			
			found = true;
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			//Adventure is not available
		}
		
		ADVENTURE_AVAILABLE = found;
		CREATE_INVENTORY_METHOD = method;
	}


	public static Inventory createInventory(InventoryHolder invHolder, int size, String legacyTitle, Object adventureComponent) {

		if (ADVENTURE_AVAILABLE && adventureComponent != null) {
			//Adventure can be used
			try {
				return (Inventory) CREATE_INVENTORY_METHOD.invoke(null, invHolder, size, adventureComponent);
			} catch (IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		//Fall back to the legacy title
		if (legacyTitle != null) {
			return Bukkit.createInventory(invHolder, size, ChatColor.translateAlternateColorCodes('&', legacyTitle));
		}
		
		//No data is available as the Adventure attempt didn't work or only Adventure options were given
		return null;
	}
	

}
