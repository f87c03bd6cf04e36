/*
 * Suggests page numbers for the help subcommand by counting the help entries the sender has
 * permission to see, dividing that count by the configured entries per page, and offering "1" up
 * to the resulting page count. Console and other non-player senders, senders without
 * groupchat.help, and calls with any argument count other than two get an empty list.
 */
package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;

public class HelpSubCommandTabCompleter
{
	/**
	 * Settings and messages are read through this plugin reference on every completion, not at
	 * construction.
	 */
	private GroupChat instance;
	
	/**
	 * Class constructor.
	 * @param plugin - The implementation of the {@code GroupChat} plugin.
	 */
	public HelpSubCommandTabCompleter(GroupChat plugin)
	{
		this.instance = plugin;
	}
	
	/**
	 * Suggests the help page numbers available to the sender.
	 * @param sender - A command executioner.
	 * @param args - Command arguments.
	 * @return all help page numbers available to the sender.
	 */
	public List<String> onTabComplete(CommandSender sender, String[] args)
	{
		List<String> complete = new ArrayList<String>();
		
		// A console sender with groupchat.help still gets nothing, because only players pass this
		// check.
		if(!sender.hasPermission("groupchat.help") || !(sender instanceof Player)) { return complete; }
		else
		{
			// Here args[0] is the subcommand and args[1] is the page being typed. The typed text
			// does not filter the suggested numbers.
			if(args.length == 2) // command: /groupchat help <page>
			{
				// Each held permission counts as one help entry. The helpers and moderators
				// sub-permissions, such as add and remove, are counted apart from their base
				// permission.
				int commands = 0;
				
				if(sender.hasPermission("groupchat.create")) { commands++; }
				if(sender.hasPermission("groupchat.invite")) { commands++; }
				if(sender.hasPermission("groupchat.invited")) { commands++; }
				if(sender.hasPermission("groupchat.invitations")) { commands++; }
				if(sender.hasPermission("groupchat.reject")) { commands++; }
				if(sender.hasPermission("groupchat.revoke")) { commands++; }
				if(sender.hasPermission("groupchat.leave")) { commands++; }
				if(sender.hasPermission("groupchat.say")) { commands++; }
				if(sender.hasPermission("groupchat.kick")) { commands++; }
				if(sender.hasPermission("groupchat.ban")) { commands++; }
				if(sender.hasPermission("groupchat.delete")) { commands++; }
				if(sender.hasPermission("groupchat.join")) { commands++; }
				if(sender.hasPermission("groupchat.info")) { commands++; }
				if(sender.hasPermission("groupchat.list")) { commands++; }
				if(sender.hasPermission("groupchat.switch")) { commands++; }
				if(sender.hasPermission("groupchat.show")) { commands++; }
				if(sender.hasPermission("groupchat.hide")) { commands++; }
				if(sender.hasPermission("groupchat.setowner")) { commands++; }
				if(sender.hasPermission("groupchat.settype")) { commands++; }
				if(sender.hasPermission("groupchat.setname")) { commands++; }
				if(sender.hasPermission("groupchat.setdisplayname")) { commands++; }
				if(sender.hasPermission("groupchat.setdescription")) { commands++; }
				if(sender.hasPermission("groupchat.mygroups")) { commands++; }
				if(sender.hasPermission("groupchat.toggle")) { commands++; }
				if(sender.hasPermission("groupchat.sound")) { commands++; }
				if(sender.hasPermission("groupchat.tips")) { commands++; }
				if(sender.hasPermission("groupchat.spy")) { commands++; }
				if(sender.hasPermission("groupchat.history")) { commands++; }
				if(sender.hasPermission("groupchat.deletehistory")) { commands++; }
				if(sender.hasPermission("groupchat.confirm")) { commands++; }
				if(sender.hasPermission("groupchat.reload")) { commands++; }
				if(sender.hasPermission("groupchat.helpers")) { commands++; }
				if(sender.hasPermission("groupchat.helpers.add")) { commands++; }
				if(sender.hasPermission("groupchat.helpers.remove")) { commands++; }
				if(sender.hasPermission("groupchat.moderators")) { commands++; }
				if(sender.hasPermission("groupchat.moderators.add")) { commands++; }
				if(sender.hasPermission("groupchat.moderators.remove")) { commands++; }
				if(sender.hasPermission("groupchat.moderators.trust")) { commands++; }
				if(sender.hasPermission("groupchat.moderators.untrust")) { commands++; }
				if(sender.hasPermission("groupchat.muted")) { commands++; }
				if(sender.hasPermission("groupchat.banned")) { commands++; }
				if(sender.hasPermission("groupchat.mute")) { commands++; }
				if(sender.hasPermission("groupchat.unmute")) { commands++; }
				if(sender.hasPermission("groupchat.lock")) { commands++; }
				if(sender.hasPermission("groupchat.unlock")) { commands++; }
				
				int itemsPerPage = instance.getSettings().MAX_ENTRIES_PER_PAGE_HELP_SUBCOMMAND;
				// The double cast makes the division round up rather than truncate. For example,
				// 23 entries at 10 per page gives ceil(2.3) = 3 pages, so "1", "2" and "3" are
				// suggested.
				int pages = (int)Math.ceil((double) commands / itemsPerPage);
				
				// A sender holding none of the counted permissions gives ceil(0) = 0 pages. This
				// clamp still offers page "1".
				if(pages < 1) { pages = 1; }
				
				for(int i = 0; i < pages; i++) { complete.add(String.valueOf(i+1)); }
				if(complete.isEmpty()) { complete.add(instance.getMessages().TABCOMPLETE_EMPTY_PAGE_NUMBER); }
			}
		}
		
		return complete;
	}
}
