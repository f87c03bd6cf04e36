/*
 * Creates and wires every command and event handler at startup. setupListeners must run once after
 * settings and the other managers are loaded. It binds the groupchat command to a CommandListener,
 * optionally registers a configured shortcut command for the say subcommand, and then builds the
 * remaining listeners and registers them with the plugin manager. The command, click and close
 * listeners are kept so that other code can reach them through the getters.
 */
package pl.lorrato.groupchat.managers;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.help.GenericCommandHelpTopic;
import org.bukkit.help.HelpMap;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.commands.SayShortcutCommand;
import pl.lorrato.groupchat.listeners.CommandListener;
import pl.lorrato.groupchat.listeners.GroupMessageListener;
import pl.lorrato.groupchat.listeners.GroupModifyListener;
import pl.lorrato.groupchat.listeners.InventoryClickListener;
import pl.lorrato.groupchat.listeners.InventoryCloseListener;
import pl.lorrato.groupchat.listeners.PlayerJoinListener;
import pl.lorrato.groupchat.listeners.PlayerSettingsModifyListener;

public class ListenersManager {
private CommandListener cmdListener;
private PlayerSettingsModifyListener playerSettingsModifyListener;
private GroupModifyListener groupModifyListener;
private InventoryClickListener invClickListener;
private InventoryCloseListener invCloseListener;
private GroupMessageListener groupMessageListener;
private PlayerJoinListener playerJoinListener;
private GroupChat instance;

public ListenersManager(GroupChat plugin) {
	this.instance = plugin;
}

public void setupListeners() {
	/* command listener */
	this.cmdListener = new CommandListener(instance);
	this.cmdListener.registerTabCompleters();
	// The same CommandListener object supplies the tab completers registered on the line above and
	// executes the command.
	instance.getCommand("groupchat").setExecutor(this.cmdListener);
	
	// SHORTCUT command for '/groupchat say <message>'
	if (instance.getSettings().SAY_COMMAND_SHORTCUT != null && !instance.getSettings().SAY_COMMAND_SHORTCUT.trim().isEmpty()) {
		// This block runs only when SAY_COMMAND_SHORTCUT is set to non-blank text; otherwise no
		// shortcut is registered.
		String shortcut = instance.getSettings().SAY_COMMAND_SHORTCUT;
		// When getCommand finds a command for that label that already has an executor, the
		// shortcut is skipped with a warning naming the executor's class.
		if (instance.getCommand(shortcut) != null && instance.getCommand(shortcut).getExecutor() != null)
			instance.getLogger().warning("Cannot register shortcut '/"+shortcut+"' for '/groupchat say' command. This shortcut is already used by "+instance.getCommand(shortcut).getExecutor().getClass().getName()+". Try picking other name or fix this conflict.");
		else {
			try {
				// Reads the server's private commandMap field by reflection. Registering through
				// that map adds a command at runtime without a plugin descriptor entry.
				Field field = Bukkit.getServer().getClass().getDeclaredField("commandMap");
				field.setAccessible(true);
				CommandMap commandMap = (CommandMap) field.get(Bukkit.getServer());
				
				// register shortcut
				SayShortcutCommand shortcutCommand = new SayShortcutCommand(shortcut);
				// The shortcut reuses the say subcommand held by cmdListener, so it can only be
				// built after the command listener exists.
				shortcutCommand.load(instance, cmdListener.getSaySubCommandBase());
				// The label also serves as fallback prefix, so a shortcut "gs" stays reachable as
				// "/gs:gs" if the plain label is taken.
				commandMap.register(shortcut, shortcutCommand);
				
				// register help topic
				HelpMap helpMap = Bukkit.getHelpMap();
				// The help topic lists the shortcut in the server's help index next to regular
				// commands.
				GenericCommandHelpTopic topic = new GenericCommandHelpTopic(shortcutCommand);
				helpMap.addTopic(topic);
				instance.getLogger().info("Registered shortcut '/"+shortcut+"' for '/groupchat say' command.");
			} catch (Exception e) {
				// Any reflection or registration failure is logged with its stack trace. Setup
				// then continues with the remaining listeners.
				instance.getLogger().warning("Cannot register shortcut '/"+shortcut+"' for '/groupchat say' command: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/* other listeners */
	this.playerSettingsModifyListener = new PlayerSettingsModifyListener(instance);
	this.groupModifyListener = new GroupModifyListener(instance);
	this.invClickListener = new InventoryClickListener(instance);
	this.invCloseListener = new InventoryCloseListener(instance);
	this.groupMessageListener = new GroupMessageListener(instance);
	this.playerJoinListener = new PlayerJoinListener(instance);
	
	/* register other listeners */
	Bukkit.getPluginManager().registerEvents(playerSettingsModifyListener, instance);
	Bukkit.getPluginManager().registerEvents(groupModifyListener, instance);
	Bukkit.getPluginManager().registerEvents(invClickListener, instance);
	Bukkit.getPluginManager().registerEvents(invCloseListener, instance);
	Bukkit.getPluginManager().registerEvents(groupMessageListener, instance);
	Bukkit.getPluginManager().registerEvents(playerJoinListener, instance);
}

public CommandListener getCommandListener() {
	return this.cmdListener;
}

public InventoryClickListener getInventoryClickListener() {
	return this.invClickListener;
}

public InventoryCloseListener getInventoryCloseListener() {
	return this.invCloseListener;
}

}
