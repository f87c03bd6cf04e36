/*
 * Holds one handler object per sub command, all built once in the constructor, and dispatches to
 * them in execute by the lower-cased first argument. Most handlers receive the sender together
 * with the whole argument array, with the sub command word still at index 0. The spy, tips, toggle
 * and sound handlers receive only the sender. An empty argument array or an unrecognised first
 * word falls through to the help handler. The say handler alone is built from a
 * SaySubCommandExecutorBase passed in by the caller rather than from the plugin, and
 * getSaySubCommand exposes it.
 */
package pl.lorrato.groupchat.commands;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.subcommands.BanSubCommand;
import pl.lorrato.groupchat.subcommands.BannedSubCommand;
import pl.lorrato.groupchat.subcommands.ChatLockSubCommand;
import pl.lorrato.groupchat.subcommands.ChatUnlockSubCommand;
import pl.lorrato.groupchat.subcommands.ConfirmSubCommand;
import pl.lorrato.groupchat.subcommands.CreateSubCommand;
import pl.lorrato.groupchat.subcommands.DeleteHistorySubCommand;
import pl.lorrato.groupchat.subcommands.DeleteSubCommand;
import pl.lorrato.groupchat.subcommands.HelpSubCommand;
import pl.lorrato.groupchat.subcommands.HelpersSubCommand;
import pl.lorrato.groupchat.subcommands.HideSubCommand;
import pl.lorrato.groupchat.subcommands.HistorySubCommand;
import pl.lorrato.groupchat.subcommands.InfoSubCommand;
import pl.lorrato.groupchat.subcommands.InvitationsSubCommand;
import pl.lorrato.groupchat.subcommands.InviteSubCommand;
import pl.lorrato.groupchat.subcommands.InvitedSubCommand;
import pl.lorrato.groupchat.subcommands.JoinSubCommand;
import pl.lorrato.groupchat.subcommands.KickSubCommand;
import pl.lorrato.groupchat.subcommands.LeaveSubCommand;
import pl.lorrato.groupchat.subcommands.ListSubCommand;
import pl.lorrato.groupchat.subcommands.ModeratorsSubCommand;
import pl.lorrato.groupchat.subcommands.MuteSubCommand;
import pl.lorrato.groupchat.subcommands.MutedSubCommand;
import pl.lorrato.groupchat.subcommands.MyGroupsSubCommand;
import pl.lorrato.groupchat.subcommands.RejectSubCommand;
import pl.lorrato.groupchat.subcommands.ReloadSubCommand;
import pl.lorrato.groupchat.subcommands.RevokeSubCommand;
import pl.lorrato.groupchat.subcommands.SaySubCommand;
import pl.lorrato.groupchat.subcommands.SetDescriptionSubCommand;
import pl.lorrato.groupchat.subcommands.SetDisplayNameSubCommand;
import pl.lorrato.groupchat.subcommands.SetNameSubCommand;
import pl.lorrato.groupchat.subcommands.SetOwnerSubCommand;
import pl.lorrato.groupchat.subcommands.SetTypeSubCommand;
import pl.lorrato.groupchat.subcommands.ShowSubCommand;
import pl.lorrato.groupchat.subcommands.SoundSubCommand;
import pl.lorrato.groupchat.subcommands.SpySubCommand;
import pl.lorrato.groupchat.subcommands.SwitchSubCommand;
import pl.lorrato.groupchat.subcommands.TipsSubCommand;
import pl.lorrato.groupchat.subcommands.ToggleSubCommand;
import pl.lorrato.groupchat.subcommands.UnBanSubCommand;
import pl.lorrato.groupchat.subcommands.UnmuteSubCommand;

/**
 * Plain dispatcher that does not extend Command; execute returns nothing, so any feedback to the
 * sender must come from the handlers.
 */
public class GroupChatCommand{

	/**
	 * Plugin reference handed to every handler except the say handler.
	 */
	private GroupChat instance;
	
	/**
	 * Each field holds one long-lived handler that is reused for every invocation, so any state a
	 * handler keeps persists between commands.
	 */
	private BanSubCommand banSubCommand;
	private CreateSubCommand createSubCommand;
	private DeleteSubCommand deleteSubCommand;
	private HelpSubCommand helpSubCommand;
	private InfoSubCommand infoSubCommand;
	private InviteSubCommand inviteSubCommand;
	private JoinSubCommand joinSubCommand;
	private KickSubCommand kickSubCommand;
	private LeaveSubCommand leaveSubCommand;
	private ListSubCommand listSubCommand;
	private MyGroupsSubCommand mygroupsSubCommand;
	private ReloadSubCommand reloadSubCommand;
	/**
	 * Built from the say base rather than the plugin, and reachable from outside through
	 * getSaySubCommand.
	 */
	private SaySubCommand saySubCommand;
	private SetOwnerSubCommand setownerSubCommand;
	private SetTypeSubCommand settypeSubCommand;
	private ShowSubCommand showSubCommand;
	private SwitchSubCommand switchSubCommand;
	private UnBanSubCommand unbanSubCommand;
	private MuteSubCommand muteSubCommand;
	private UnmuteSubCommand unmuteSubCommand;
	private MutedSubCommand mutedSubCommand;
	private BannedSubCommand bannedSubCommand;
	/**
	 * Reached by the word lock, not chatlock; the handler below is reached by unlock.
	 */
	private ChatLockSubCommand chatLockSubCommand;
	private ChatUnlockSubCommand chatUnlockSubCommand;
	/**
	 * This handler and the next three take only the sender, so their sub commands get no arguments
	 * from here.
	 */
	private SpySubCommand spySubCommand;
	private TipsSubCommand tipsSubCommand;
	private ToggleSubCommand toggleSubCommand;
	private SoundSubCommand soundSubCommand;
	private HideSubCommand hideSubCommand;
	private ConfirmSubCommand confirmSubCommand;
	private SetNameSubCommand setnameSubCommand;
	private SetDisplayNameSubCommand setdisplaynameSubCommand;
	private SetDescriptionSubCommand setdescriptionSubCommand;
	private HistorySubCommand historySubCommand;
	private DeleteHistorySubCommand deletehistorySubCommand;
	private RejectSubCommand rejectSubCommand;
	private RevokeSubCommand revokeSubCommand;
	private InvitedSubCommand invitedSubCommand;
	private InvitationsSubCommand invitationsSubCommand;
	private HelpersSubCommand helpersSubCommand;
	/**
	 * Reached by both moderators and mods.
	 */
	private ModeratorsSubCommand moderatorsSubCommand;
	
	//Initialize command object with reference to the plugin and the say sub command base
	public GroupChatCommand(GroupChat plugin, SaySubCommandExecutorBase saySubCommandBase) {
		// Must be set before the handlers below are built, since each of them receives it.
		instance = plugin;
		
		//Initialize all sub command objects
		banSubCommand = new BanSubCommand(instance);
		// Handlers are created eagerly, so every one exists before the first execute call.
		createSubCommand = new CreateSubCommand(instance);
		deleteSubCommand = new DeleteSubCommand(instance);
		helpSubCommand = new HelpSubCommand(instance);
		infoSubCommand = new InfoSubCommand(instance);
		inviteSubCommand = new InviteSubCommand(instance);
		joinSubCommand = new JoinSubCommand(instance);
		kickSubCommand = new KickSubCommand(instance);
		leaveSubCommand = new LeaveSubCommand(instance);
		listSubCommand = new ListSubCommand(instance);
		mygroupsSubCommand = new MyGroupsSubCommand(instance);
		reloadSubCommand = new ReloadSubCommand(instance);
		rejectSubCommand = new RejectSubCommand(instance);
		revokeSubCommand = new RevokeSubCommand(instance);
		invitedSubCommand = new InvitedSubCommand(instance);
		invitationsSubCommand = new InvitationsSubCommand(instance);
		// The only handler not given the plugin; it wraps the base passed to this constructor.
		saySubCommand = new SaySubCommand(saySubCommandBase);
		setownerSubCommand = new SetOwnerSubCommand(instance);
		showSubCommand = new ShowSubCommand(instance);
		switchSubCommand = new SwitchSubCommand(instance);
		unbanSubCommand = new UnBanSubCommand(instance);
		muteSubCommand = new MuteSubCommand(instance);
		unmuteSubCommand = new UnmuteSubCommand(instance);
		mutedSubCommand = new MutedSubCommand(instance);
		bannedSubCommand = new BannedSubCommand(instance);
		chatLockSubCommand = new ChatLockSubCommand(instance);
		chatUnlockSubCommand = new ChatUnlockSubCommand(instance);
		spySubCommand = new SpySubCommand(instance);
		tipsSubCommand = new TipsSubCommand(instance);
		toggleSubCommand = new ToggleSubCommand(instance);
		soundSubCommand = new SoundSubCommand(instance);
		hideSubCommand = new HideSubCommand(instance);
		settypeSubCommand = new SetTypeSubCommand(instance);
		confirmSubCommand = new ConfirmSubCommand(instance);
		setnameSubCommand = new SetNameSubCommand(instance);
		setdisplaynameSubCommand = new SetDisplayNameSubCommand(instance);
		setdescriptionSubCommand = new SetDescriptionSubCommand(instance);
		historySubCommand = new HistorySubCommand(instance);
		deletehistorySubCommand = new DeleteHistorySubCommand(instance);
		helpersSubCommand = new HelpersSubCommand(instance);
		// Adding a sub command takes a field, a construction line here and a case in execute; a
		// handler without a case is never reached through execute.
		moderatorsSubCommand = new ModeratorsSubCommand(instance);
	}
	
	//Check which sub command should be executed and execute it passing command sender and sub command arguments
	public void execute(CommandSender sender, String[] args) {
		// With no arguments, help receives the empty array, so it cannot rely on args[0] on this
		// path.
		if(args.length == 0)
			helpSubCommand.execute(sender, args);
		else {
			// Only the first word is lower-cased for matching and the array passed on is left
			// untouched. So "CREATE Foo" matches create, and the handler still sees CREATE and
			// Foo.
			switch (args[0].toLowerCase()) {
			case "say":
				// Handlers get args with the sub command word at index 0, so their own parameters
				// start at index 1.
				saySubCommand.execute(sender, args);
				break;
			case "create":
				createSubCommand.execute(sender, args);
				break;
			case "delete":
				deleteSubCommand.execute(sender, args);
				break;
			case "invite":
				inviteSubCommand.execute(sender, args);
				break;
			case "join":
				joinSubCommand.execute(sender, args);
				break;
			case "leave":
				leaveSubCommand.execute(sender, args);
				break;
			case "kick":
				kickSubCommand.execute(sender, args);
				break;
			case "info":
				infoSubCommand.execute(sender, args);
				break;
			case "ban":
				banSubCommand.execute(sender, args);
				break;
			case "mute":
				muteSubCommand.execute(sender, args);
				break;
			case "unmute":
				unmuteSubCommand.execute(sender, args);
				break;
			case "unban":
				unbanSubCommand.execute(sender, args);
				break;
			// The command word differs from the handler name here, as it does for unlock below.
			case "lock":
				chatLockSubCommand.execute(sender, args);
				break;
			case "unlock":
				chatUnlockSubCommand.execute(sender, args);
				break;
			case "muted":
				mutedSubCommand.execute(sender, args);
				break;
			case "banned":
				bannedSubCommand.execute(sender, args);
				break;
			case "list":
				listSubCommand.execute(sender, args);
				break;
			case "switch":
				switchSubCommand.execute(sender, args);
				break;
			case "show":
				showSubCommand.execute(sender, args);
				break;
			case "hide":
				hideSubCommand.execute(sender, args);
				break;
			// Ownership change goes through its own handler; matching is exact, so setOwner and
			// SETOWNER also land here after lower-casing.
			case "setowner":
				setownerSubCommand.execute(sender, args);
				break;
			case "settype":
				settypeSubCommand.execute(sender, args);
				break;
			case "setname":
				setnameSubCommand.execute(sender, args);
				break;
			case "setdisplayname":
				setdisplaynameSubCommand.execute(sender, args);
				break;
			case "setdescription":
				setdescriptionSubCommand.execute(sender, args);
				break;
			case "mygroups":
				mygroupsSubCommand.execute(sender, args);
				break;
			case "history":
				historySubCommand.execute(sender, args);
				break;
				
			// These four receive no arguments, so anything typed after the word is ignored here.
			case "spy":
				spySubCommand.execute(sender);
				break;
			case "tips":
				tipsSubCommand.execute(sender);
				break;
			case "toggle":
				toggleSubCommand.execute(sender);
				break;
			case "sound":
				soundSubCommand.execute(sender);
				break;
				
			// Takes the full array like most others, unlike the four sender-only cases just above.
			case "deletehistory":
				deletehistorySubCommand.execute(sender, args);
				break;

			case "invited":
				invitedSubCommand.execute(sender, args);
				break;
				
			case "invitations":
				invitationsSubCommand.execute(sender, args);
				break;
			case "helpers":
				helpersSubCommand.execute(sender, args);
				break;
				
			// Two words share one handler, and args[0] still holds whichever one the sender typed.
			case "moderators":
			case "mods":
				moderatorsSubCommand.execute(sender, args);
				break;
			case "reject":
				rejectSubCommand.execute(sender, args);
				break;
			case "confirm":
				confirmSubCommand.execute(sender, args);
				break;
			case "reload":
				reloadSubCommand.execute(sender, args);
				break;
			case "revoke":
				revokeSubCommand.execute(sender, args);
				break;
			//////////////////////////////////////////////////////////////////////
			//Undefined sub command 											//
			//////////////////////////////////////////////////////////////////////
			default:
				helpSubCommand.execute(sender, args);
				break;
			}
		}
	}
	
	/**
	 * Returns the same say handler instance built in the constructor.
	 */
	public SaySubCommand getSaySubCommand() {
		return saySubCommand;
	}
}
