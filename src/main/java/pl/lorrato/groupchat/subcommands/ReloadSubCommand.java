/*
 * Reloads the plugin for any sender holding the reload permission, including the console, and then
 * confirms it. No arguments are read.
 */
package pl.lorrato.groupchat.subcommands;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;

public class ReloadSubCommand {

	private GroupChat instance;
	
	public ReloadSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}
	
	public void execute(CommandSender sender, String[] args) {
		if (sender.hasPermission("groupchat.reload")) {
			this.instance.getUtils().getMainUtils().reloadPlugin();
			this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_PLUGIN_RELOADED);
		} else {
			this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_PERMISSION);
		}
	}

}
