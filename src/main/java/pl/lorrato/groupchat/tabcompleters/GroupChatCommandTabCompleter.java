package pl.lorrato.groupchat.tabcompleters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import pl.lorrato.groupchat.GroupChat;

public class GroupChatCommandTabCompleter implements TabCompleter
{
	private GroupChat instance;
	
	private BanSubCommandTabCompleter banSubCommandTabCompleter;
	private ConfirmSubCommandTabCompleter confirmSubCommandTabCompleter;
	private CreateSubCommandTabCompleter createSubCommandTabCompleter;
	private DeleteHistorySubCommandTabCompleter deleteHistorySubCommandTabCompleter;
	private HideSubCommandTabCompleter hideSubCommandTabCompleter;
	private HistorySubCommandTabCompleter historySubCommandTabCompleter;
	private InfoSubCommandTabCompleter infoSubCommandTabCompleter;
	private InviteSubCommandTabCompleter inviteSubCommandTabCompleter;
	private JoinSubCommandTabCompleter joinSubCommandTabCompleter;
	private KickSubCommandTabCompleter kickSubCommandTabCompleter;
	private ListSubCommandTabCompleter listSubCommandTabCompleter;
	private SetOwnerSubCommandTabCompleter setOwnerSubCommandTabCompleter;
	private SetTypeSubCommandTabCompleter setTypeSubCommandTabCompleter;
	private ShowSubCommandTabCompleter showSubCommandTabCompleter;
	private SwitchSubCommandTabCompleter switchSubCommandTabCompleter;
	private UnbanSubCommandTabCompleter unbanSubCommandTabCompleter;
	private MuteSubCommandTabCompleter muteSubCommandTabCompleter;
	private UnmuteSubCommandTabCompleter unmuteSubCommandTabCompleter;
	private MutedSubCommandTabCompleter mutedSubCommandTabCompleter;
	private BannedSubCommandTabCompleter bannedSubCommandTabCompleter;
	private SetDisplayNameSubCommandTabCompleter setDisplayNameSubCommandTabCompleter;
	private SetNameSubCommandTabCompleter setNameSubCommandTabCompleter;
	private SetDescriptionSubCommandTabCompleter setDescriptionSubCommandTabCompleter;
	private MyGroupsSubCommandTabCompleter myGroupsSubCommandTabCompleter;
	private SaySubCommandTabCompleter saySubCommandTabCompleter;
	private RejectSubCommandTabCompleter rejectSubCommandTabCompleter;
	private RevokeSubCommandTabCompleter revokeSubCommandTabCompleter;
	private InvitedSubCommandTabCompleter invitedSubCommandTabCompleter;
	private InvitationsSubCommandTabCompleter invitationsSubCommandTabCompleter;
	private HelpSubCommandTabCompleter helpSubCommandTabCompleter;
	private HelpersSubCommandTabCompleter helpersSubCommandTabCompleter;
	private ModeratorsSubCommandTabCompleter moderatorsSubCommandTabCompleter;
	
	/**
	 * Class constructor.
	 * @param plugin - The implementation of the {@code GroupChat} plugin.
	 */
	public GroupChatCommandTabCompleter(GroupChat plugin)
	{
		this.instance = plugin;
		
		banSubCommandTabCompleter = new BanSubCommandTabCompleter(instance);
		confirmSubCommandTabCompleter = new ConfirmSubCommandTabCompleter(instance);
		createSubCommandTabCompleter = new CreateSubCommandTabCompleter(instance);
		deleteHistorySubCommandTabCompleter = new DeleteHistorySubCommandTabCompleter(instance);
		hideSubCommandTabCompleter = new HideSubCommandTabCompleter(instance);
		historySubCommandTabCompleter = new HistorySubCommandTabCompleter(instance);
		infoSubCommandTabCompleter = new InfoSubCommandTabCompleter(instance);
		inviteSubCommandTabCompleter = new InviteSubCommandTabCompleter(instance);
		invitedSubCommandTabCompleter = new InvitedSubCommandTabCompleter(instance);
		invitationsSubCommandTabCompleter = new InvitationsSubCommandTabCompleter(instance);
		helpSubCommandTabCompleter = new HelpSubCommandTabCompleter(instance);
		joinSubCommandTabCompleter = new JoinSubCommandTabCompleter(instance);
		kickSubCommandTabCompleter = new KickSubCommandTabCompleter(instance);
		listSubCommandTabCompleter = new ListSubCommandTabCompleter(instance);
		setOwnerSubCommandTabCompleter = new SetOwnerSubCommandTabCompleter(instance);
		setTypeSubCommandTabCompleter = new SetTypeSubCommandTabCompleter(instance);
		showSubCommandTabCompleter = new ShowSubCommandTabCompleter(instance);
		switchSubCommandTabCompleter = new SwitchSubCommandTabCompleter(instance);
		unbanSubCommandTabCompleter = new UnbanSubCommandTabCompleter(instance);
		muteSubCommandTabCompleter = new MuteSubCommandTabCompleter(instance);
		unmuteSubCommandTabCompleter = new UnmuteSubCommandTabCompleter(instance);
		mutedSubCommandTabCompleter = new MutedSubCommandTabCompleter(instance);
		bannedSubCommandTabCompleter = new BannedSubCommandTabCompleter(instance);
		setNameSubCommandTabCompleter = new SetNameSubCommandTabCompleter(instance);
		setDisplayNameSubCommandTabCompleter = new SetDisplayNameSubCommandTabCompleter(instance);
		setDescriptionSubCommandTabCompleter = new SetDescriptionSubCommandTabCompleter(instance);
		myGroupsSubCommandTabCompleter = new MyGroupsSubCommandTabCompleter(instance);
		rejectSubCommandTabCompleter = new RejectSubCommandTabCompleter(instance);
		revokeSubCommandTabCompleter = new RevokeSubCommandTabCompleter(instance);
		saySubCommandTabCompleter = new SaySubCommandTabCompleter(instance);
		helpersSubCommandTabCompleter = new HelpersSubCommandTabCompleter(instance);
		moderatorsSubCommandTabCompleter = new ModeratorsSubCommandTabCompleter(instance);
	}
	
	/**
	 * Gets the class which suggests the player names for the subcommand {@code ban}.
	 * @return class which suggests the player names for the subcommand {@code ban}. 
	 */
	private BanSubCommandTabCompleter getBanSubCommandTabCompleter() 
	{ 
		return banSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the word delete for the subcommand {@code confirm}.
	 * @return class which suggests the word delete for the subcommand {@code confirm}. 
	 */
	private ConfirmSubCommandTabCompleter getConfirmSubCommandTabCompleter() 
	{ 
		return confirmSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code create}.
	 * @return class which suggests the groups names for the subcommand {@code create}. 
	 */
	private CreateSubCommandTabCompleter getCreateSubCommandTabCompleter() 
	{ 
		return createSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the history expressions for the subcommand {@code deletehistory}.
	 * @return class which suggests the history expressions for the subcommand {@code deletehistory}. 
	 */
	private DeleteHistorySubCommandTabCompleter getDeleteHistorySubCommandTabCompleter() 
	{ 
		return deleteHistorySubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code hide}.
	 * @return class which suggests the groups names for the subcommand {@code hide}. 
	 */
	private HideSubCommandTabCompleter getHideSubCommandTabCompleter() 
	{ 
		return hideSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names, player names and history expressions for the subcommand {@code history}.
	 * @return class which suggests the groups names, player names and history expressions for the subcommand {@code history}. 
	 */
	private HistorySubCommandTabCompleter getHistorySubCommandTabCompleter() 
	{ 
		return historySubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code info}.
	 * @return class which suggests the groups names for the subcommand {@code info}. 
	 */
	private InfoSubCommandTabCompleter getInfoSubCommandTabCompleter() 
	{ 
		return infoSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the player names for the subcommand {@code invite}.
	 * @return class which suggests the player names for the subcommand {@code invite}. 
	 */
	private InviteSubCommandTabCompleter getInviteSubCommandTabCompleter() 
	{ 
		return inviteSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the page numbers for the subcommand {@code invited}.
	 * @return class which suggests the page numbers for the subcommand {@code invited}. 
	 */
	private InvitedSubCommandTabCompleter getInvitedSubCommandTabCompleter() 
	{
		 return invitedSubCommandTabCompleter;
	}
	
	/**
	 * Gets the class which suggests the page numbers for the subcommand {@code invitations}.
	 * @return class which suggests the page numbers for the subcommand {@code invitations}. 
	 */
	private InvitationsSubCommandTabCompleter getInvitationsSubCommandTabCompleter() { 
		return invitationsSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the page number for the subcommand {@code help <page>}.
	 * @return class which suggests the page number for the subcommand {@code help <page>}. 
	 */
	private HelpSubCommandTabCompleter getHelpSubCommandTabCompleter() 
	{ 
		return helpSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code join}.
	 * @return class which suggests the groups names for the subcommand {@code join}. 
	 */
	private JoinSubCommandTabCompleter getJoinSubCommandTabCompleter() 
	{ 
		return joinSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the player names for the subcommand {@code kick}.
	 * @return class which suggests the player names for the subcommand {@code kick}. 
	 */
	private KickSubCommandTabCompleter getKickSubCommandTabCompleter() 
	{ 
		return kickSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the page numbers for the subcommand {@code list}.
	 * @return class which suggests the page numbers for the subcommand {@code list}. 
	 */
	private ListSubCommandTabCompleter getListSubCommandTabCompleter() {
		return listSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the player names for the subcommand {@code setowner}.
	 * @return class which suggests the player names for the subcommand {@code setowner}. 
	 */
	private SetOwnerSubCommandTabCompleter getSetOwnerSubCommandTabCompleter() 
	{ 
		return setOwnerSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the types names for the subcommand {@code settype}.
	 * @return class which suggests the types names for the subcommand {@code settype}. 
	 */
	private SetTypeSubCommandTabCompleter getSetTypeSubCommandTabCompleter() 
	{ 
		return setTypeSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code show}.
	 * @return class which suggests the groups names for the subcommand {@code show}. 
	 */
	private ShowSubCommandTabCompleter getShowSubCommandTabCompleter() 
	{ 
		return showSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code switch}.
	 * @return class which suggests the groups names for the subcommand {@code switch}. 
	 */
	private SwitchSubCommandTabCompleter getSwitchSubCommandTabCompleter() 
	{ 
		return switchSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the player names for the subcommand {@code unban}.
	 * @return class which suggests the player names for the subcommand {@code unban}. 
	 */
	private UnbanSubCommandTabCompleter getUnbanSubCommandTabCompleter() 
	{ 
		return unbanSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the player names for the subcommand {@code mute}.
	 * @return class which suggests the player names for the subcommand {@code mute}. 
	 */
	private MuteSubCommandTabCompleter getMuteSubCommandTabCompleter() 
	{ 
		return muteSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the player names for the subcommand {@code unmute}.
	 * @return class which suggests the player names for the subcommand {@code unmute}. 
	 */
	private UnmuteSubCommandTabCompleter getUnmuteSubCommandTabCompleter() 
	{ 
		return unmuteSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the page numbers for the subcommand {@code muted}.
	 * @return class which suggests the page numbers for the subcommand {@code muted}. 
	 */
	private MutedSubCommandTabCompleter getMutedSubCommandTabCompleter() 
	{ 
		return mutedSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the page numbers for the subcommand {@code banned}.
	 * @return class which suggests the page numbers for the subcommand {@code banned}. 
	 */
	private BannedSubCommandTabCompleter getBannedSubCommandTabCompleter() 
	{ 
		return bannedSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code setdisplayname}.
	 * @return class which suggests the groups names for the subcommand {@code setdisplayname}. 
	 */
	private SetDisplayNameSubCommandTabCompleter getSetDisplayNameSubCommandTabCompleter() 
	{ 
		return setDisplayNameSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code setname}.
	 * @return class which suggests the groups names for the subcommand {@code setname}. 
	 */
	private SetNameSubCommandTabCompleter getSetNameSubCommandTabCompleter() 
	{ 
		return setNameSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the page numbers for the subcommand {@code mygroups}.
	 * @return class which suggests the page numbers for the subcommand {@code mygroups}. 
	 */
	private MyGroupsSubCommandTabCompleter getMyGroupsSubCommandTabCompleter() {
		 return myGroupsSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code reject}.
	 * @return class which suggests the groups names for the subcommand {@code reject}. 
	 */
	private RejectSubCommandTabCompleter getRejectSubCommandTabCompleter() 
	{ 
		return rejectSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the player names for the subcommand {@code revoke}.
	 * @return class which suggests the player names for the subcommand {@code revoke}. 
	 */
	private RevokeSubCommandTabCompleter getRevokeSubCommandTabCompleter() 
	{ 
		return revokeSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code setdescription}.
	 * @return class which suggests the groups names for the subcommand {@code setdescription}. 
	 */
	private SetDescriptionSubCommandTabCompleter getSetDescriptionSubCommandTabCompleter() { 
		return setDescriptionSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the groups names for the subcommand {@code say}.
	 * @return class which suggests the groups names for the subcommand {@code say}. 
	 */
	private SaySubCommandTabCompleter getSaySubCommandTabCompleter() 
	{ 
		return saySubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the player names for the subcommand {@code helpers}.
	 * @return class which suggests the player names for the subcommand {@code helpers}. 
	 */
	private HelpersSubCommandTabCompleter getHelpersSubCommandTabCompleter() 
	{ 
		return helpersSubCommandTabCompleter; 
	}
	
	/**
	 * Gets the class which suggests the player names for the subcommand {@code moderators}.
	 * @return class which suggests the player names for the subcommand {@code moderators}. 
	 */
	private ModeratorsSubCommandTabCompleter getModeratorsSubCommandTabCompleter() { 
		return moderatorsSubCommandTabCompleter; 
	}
	
	/**
	 * Gets all available subcommands for the {@code CommandSender} who exections the command.
	 * @param sender - The command executioner.
	 * @return all available subcommands for the {@code CommandSender} who exections the command.
	 */
	private List<String> getAllAvailableSubCommands(CommandSender sender)
	{
		List<String> subCommands = new ArrayList<String>();
		
		if(sender.hasPermission("groupchat.ban")) { subCommands.add("ban"); }
		if(sender.hasPermission("groupchat.lock")) { subCommands.add("lock"); }
		if(sender.hasPermission("groupchat.unlock")) { subCommands.add("unlock"); }
		if(sender.hasPermission("groupchat.confirm")) { subCommands.add("confirm"); }
		if(sender.hasPermission("groupchat.create")) { subCommands.add("create"); }
		if(sender.hasPermission("groupchat.delete")) { subCommands.add("delete"); }
		if(sender.hasPermission("groupchat.deletehistory")) { subCommands.add("deletehistory"); }
		if(sender.hasPermission("groupchat.help")) { subCommands.add("help"); }
		if(sender.hasPermission("groupchat.helpers")) { subCommands.add("helpers"); }
		if(sender.hasPermission("groupchat.hide")) { subCommands.add("hide"); }
		if(sender.hasPermission("groupchat.history")) { subCommands.add("history"); }
		if(sender.hasPermission("groupchat.info")) { subCommands.add("info"); }
		if(sender.hasPermission("groupchat.invitations")) { subCommands.add("invitations"); }
		if(sender.hasPermission("groupchat.invite")) { subCommands.add("invite"); }
		if(sender.hasPermission("groupchat.invited")) { subCommands.add("invited"); }
		if(sender.hasPermission("groupchat.join")) { subCommands.add("join"); }
		if(sender.hasPermission("groupchat.muted")) { subCommands.add("muted"); }
		if(sender.hasPermission("groupchat.banned")) { subCommands.add("banned"); }
		if(sender.hasPermission("groupchat.kick")) { subCommands.add("kick"); }
		if(sender.hasPermission("groupchat.leave")) { subCommands.add("leave"); }
		if(sender.hasPermission("groupchat.list")) { subCommands.add("list"); }
		if(sender.hasPermission("groupchat.moderators")) { subCommands.addAll(Arrays.asList("moderators", "mods")); }
		if(sender.hasPermission("groupchat.mute")) { subCommands.add("mute"); }
		if(sender.hasPermission("groupchat.mygroups")) { subCommands.add("mygroups"); }
		if(sender.hasPermission("groupchat.reject")) { subCommands.add("reject"); }
		if(sender.hasPermission("groupchat.reload")) { subCommands.add("reload"); }
		if(sender.hasPermission("groupchat.revoke")) { subCommands.add("revoke"); }
		if(sender.hasPermission("groupchat.say")) { subCommands.add("say"); }
		if(sender.hasPermission("groupchat.setdisplayname")) { subCommands.add("setdisplayname"); }
		if(sender.hasPermission("groupchat.setdescription")) { subCommands.add("setdescription"); }
		if(sender.hasPermission("groupchat.setname")) { subCommands.add("setname"); }
		if(sender.hasPermission("groupchat.setowner")) { subCommands.add("setowner"); }
		if(sender.hasPermission("groupchat.settype")) { subCommands.add("settype"); }
		if(sender.hasPermission("groupchat.show")) { subCommands.add("show"); }
		if(sender.hasPermission("groupchat.sound")) { subCommands.add("sound"); }
		if(sender.hasPermission("groupchat.spy")) { subCommands.add("spy"); }
		if(sender.hasPermission("groupchat.switch")) { subCommands.add("switch"); }
		if(sender.hasPermission("groupchat.tips")) { subCommands.add("tips"); }
		if(sender.hasPermission("groupchat.toggle")) { subCommands.add("toggle"); }
		if(sender.hasPermission("groupchat.unban")) { subCommands.add("unban"); }
		if(sender.hasPermission("groupchat.unmute")) { subCommands.add("unmute"); }
		
		return subCommands;
	}
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args)
	{
		List<String> complete = new ArrayList<String>();
		
		if(args.length == 1)
		{
			String firstArgLowerCase = args[0].toLowerCase();
			List<String> allAvailableSubCommands = getAllAvailableSubCommands(sender);
			
			if(firstArgLowerCase.isEmpty()) { complete.addAll(allAvailableSubCommands); }
			else
			{
				for(String subCommand : allAvailableSubCommands)
				{
					if(subCommand.startsWith(firstArgLowerCase))
					{
						complete.add(subCommand);
					}
				}
			}
		}
		else if(args.length >= 2)
		{
			String firstArgLowerCase = args[0].toLowerCase();
			
			switch(firstArgLowerCase)
			{
				case "ban": return getBanSubCommandTabCompleter().onTabComplete(sender, args);
				case "confirm": return getConfirmSubCommandTabCompleter().onTabComplete(sender, args);
				case "create": return getCreateSubCommandTabCompleter().onTabComplete(sender, args);
				case "deletehistory": return getDeleteHistorySubCommandTabCompleter().onTabComplete(sender, args);
				case "helpers": return getHelpersSubCommandTabCompleter().onTabComplete(sender, args);
				case "hide": return getHideSubCommandTabCompleter().onTabComplete(sender, args);
				case "history": return getHistorySubCommandTabCompleter().onTabComplete(sender, args);
				case "info": return getInfoSubCommandTabCompleter().onTabComplete(sender, args);
				case "invitations": return getInvitationsSubCommandTabCompleter().onTabComplete(sender, args);
				case "invite": return getInviteSubCommandTabCompleter().onTabComplete(sender, args);
				case "invited": return getInvitedSubCommandTabCompleter().onTabComplete(sender, args);
				case "join": return getJoinSubCommandTabCompleter().onTabComplete(sender, args);
				case "kick": return getKickSubCommandTabCompleter().onTabComplete(sender, args);
				case "muted": return getMutedSubCommandTabCompleter().onTabComplete(sender, args);
				case "banned": return getBannedSubCommandTabCompleter().onTabComplete(sender, args);
				case "list": return getListSubCommandTabCompleter().onTabComplete(sender, args);
				case "moderators": 
				case "mods": return getModeratorsSubCommandTabCompleter().onTabComplete(sender, args);
				case "mute": return getMuteSubCommandTabCompleter().onTabComplete(sender, args);
				case "mygroups": return getMyGroupsSubCommandTabCompleter().onTabComplete(sender, args);
				case "reject": return getRejectSubCommandTabCompleter().onTabComplete(sender, args);
				case "revoke": return getRevokeSubCommandTabCompleter().onTabComplete(sender, args);
				case "say": return getSaySubCommandTabCompleter().onTabComplete(sender, args);
				case "setdisplayname": return getSetDisplayNameSubCommandTabCompleter().onTabComplete(sender, args);
				case "setname": return getSetNameSubCommandTabCompleter().onTabComplete(sender, args);
				case "setdescription": return getSetDescriptionSubCommandTabCompleter().onTabComplete(sender, args);
				case "setowner": return getSetOwnerSubCommandTabCompleter().onTabComplete(sender, args);
				case "settype": return getSetTypeSubCommandTabCompleter().onTabComplete(sender, args);
				case "show": return getShowSubCommandTabCompleter().onTabComplete(sender, args);
				case "switch": return getSwitchSubCommandTabCompleter().onTabComplete(sender, args);
				case "unban": return getUnbanSubCommandTabCompleter().onTabComplete(sender, args);
				case "unmute": return getUnmuteSubCommandTabCompleter().onTabComplete(sender, args);
				case "help": return getHelpSubCommandTabCompleter().onTabComplete(sender, args);
				
				default: break;
			}
		}
		
		return complete;
	}
	
	/**
	 * Clears subcommands:
	 * {@code /groupchat reject},
	 * {@code /groupchat revoke}, {@code /groupchat invited}, {@code /groupchat invitations} caches.
	 */
	public void clearInvitationsCaches() 
	{
		if(rejectSubCommandTabCompleter != null) { rejectSubCommandTabCompleter.clearCache(); }
		if(revokeSubCommandTabCompleter != null) { revokeSubCommandTabCompleter.clearCache(); }
		if(invitedSubCommandTabCompleter != null) { invitedSubCommandTabCompleter.clearCache(); }
		if(invitationsSubCommandTabCompleter != null) { invitationsSubCommandTabCompleter.clearCache(); }
	}
	
	/**
	 * Clears subcommands:
	 * {@code /groupchat list},
	 * {@code /groupchat mygroups} caches.
	 */
	public void clearGroupsCaches()
	{
		if(listSubCommandTabCompleter != null) { listSubCommandTabCompleter.clearCache(); }
		if(myGroupsSubCommandTabCompleter != null) { myGroupsSubCommandTabCompleter.clearCache(); }
	}
}
