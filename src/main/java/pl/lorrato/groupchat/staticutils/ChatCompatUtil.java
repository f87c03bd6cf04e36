/*
 * Sends a command sender either an Adventure component or a legacy ampersand-coded string. The
 * static block looks up the Component class and Player.sendMessage(Component) by reflection; if
 * either is missing, only the legacy path is used. send tries the component first and falls back
 * to the legacy text if the call fails. If that text is null, nothing is sent.
 */
package pl.lorrato.groupchat.staticutils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChatCompatUtil {
	
	private static final boolean ADVENTURE_AVAILABLE;
	private static final Method SEND_COMPONENT_METHOD;
	
	
	static {
		boolean found = false;
		
		Method method = null;
		
		try {
			Class<?> component_class = Class.forName("net.kyori.adventure.text.Component");
			
			method = Player.class.getMethod("sendMessage", component_class);
			
			found = true;
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			//Adventure is not available
		}
		
		ADVENTURE_AVAILABLE = found;
		SEND_COMPONENT_METHOD = method;
	}


	public static void send(CommandSender recipient, String legacyMessage, Object adventureComponent) {
		
		if (ADVENTURE_AVAILABLE && adventureComponent != null) {
			//Adventure can be used
			try {
				SEND_COMPONENT_METHOD.invoke(recipient, adventureComponent);
				// Returning here stops the legacy fallback from sending the same message a second
				// time.
				return;
			} catch (IllegalAccessException | InvocationTargetException e) {
				// The failure is only printed, and control goes on to the legacy path.
				e.printStackTrace();
			}
		}
		
		//Fall back to the legacy message
		if (legacyMessage != null) {
			recipient.sendMessage(ChatColor.translateAlternateColorCodes('&', legacyMessage));
		}
		
	}
	
}
