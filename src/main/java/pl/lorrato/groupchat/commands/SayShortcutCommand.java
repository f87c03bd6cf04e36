/*
 * Forwards the whole command to the say executor base with a trailing true flag. load must run
 * before first use, since it sets that base and the tab suggestion text.
 */
package pl.lorrato.groupchat.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;

public class SayShortcutCommand extends Command{

	private GroupChat instance;
	
	private List<String> defaultTabCompletion = new ArrayList<>();
	
	private SaySubCommandExecutorBase saySubCommandBase;
	
	public SayShortcutCommand(String label) {
		super(label);
		
		setUsage("/" + label);
		
		setDescription("Shortcut for /groupchat say command.");
		setPermission("groupchat.say");
	}
	
	public void load(GroupChat plugin, SaySubCommandExecutorBase saySubCommandBase) {
		
		this.instance = plugin;
		this.saySubCommandBase = saySubCommandBase;
		
		defaultTabCompletion = new ArrayList<String>();
		defaultTabCompletion.add(instance.getMessages().TABCOMPLETE_EMPTY_MESSAGE_TEXT);
	}
	
	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		return saySubCommandBase.execute(sender, label, args, true);
	}
	
	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		// Only an empty first argument gets the single placeholder suggestion; anything typed
		// gives no suggestions.
		if (args.length >= 1) {
			if(args[0].length() == 0)
				return defaultTabCompletion;
		}
		return new ArrayList<String>();
	}
}
