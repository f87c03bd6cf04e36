package pl.lorrato.groupchat.staticutils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemCompatUtil {
	
	private static final boolean ADVENTURE_AVAILABLE;
	
	/** Reference to the ItemMeta display name method taking a component */
	private static final Method ITEMMETA_SET_DISPLAYNAME_METHOD;
	/** Reference to the ItemMeta lore method taking a component list */
	private static final Method ITEMMETA_SET_LORE_METHOD;
	
	
	static {
		Method meta_displayname_method = null;
		Method meta_lore_method = null;
		
		Class<?> component_class = null;
		
		try {
			component_class = Class.forName("net.kyori.adventure.text.Component");
			meta_displayname_method = ItemMeta.class.getMethod("customName", component_class);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			//Adventure is not available
		}
		
		if (meta_displayname_method == null) {
			//Fall back to the "displayName" method
			try {
				component_class = Class.forName("net.kyori.adventure.text.Component");
				meta_displayname_method = ItemMeta.class.getMethod("displayName", component_class);
			} catch (ClassNotFoundException | NoSuchMethodException e) {
				//Adventure is not available
			}
		}
		
		try {
			component_class = Class.forName("net.kyori.adventure.text.Component");
			meta_lore_method = ItemMeta.class.getMethod("lore", List.class);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			//Adventure is not available
		}
		
		ADVENTURE_AVAILABLE = meta_displayname_method != null && meta_lore_method != null;
		
		ITEMMETA_SET_DISPLAYNAME_METHOD = meta_displayname_method;
		ITEMMETA_SET_LORE_METHOD = meta_lore_method;
	}
	
	
	public static ItemMeta setDisplayName(ItemMeta meta, String legacyDisplayName, Object adventureComponent) {
		
		if (ADVENTURE_AVAILABLE && adventureComponent != null) {
			//Adventure can be used
			try {
				ITEMMETA_SET_DISPLAYNAME_METHOD.invoke(meta, adventureComponent);
				return meta;
			} catch (IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		//Fall back to the legacy display name
		if (legacyDisplayName != null) {
			meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', legacyDisplayName));
		}
		
		return meta;
	}
	
	
	public static ItemMeta setLore(ItemMeta meta, List<String> legacyLore, List<?> adventureComponents) {
		
		if (ADVENTURE_AVAILABLE && adventureComponents != null) {
			//Adventure can be used
			try {
				ITEMMETA_SET_LORE_METHOD.invoke(meta, adventureComponents);
				return meta;
			} catch (IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		//Fall back to the legacy lore
		if (legacyLore != null) {
			final List<String> formatted_lore = new ArrayList<>();
			for (String line : legacyLore) {
				formatted_lore.add(ChatColor.translateAlternateColorCodes('&', line));
			}
			meta.setLore(formatted_lore);
		}
		
		return meta;
	}
	
}
