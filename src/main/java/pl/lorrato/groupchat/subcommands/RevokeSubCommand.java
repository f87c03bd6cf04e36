/*
 * Lets a player with enough rank in their current group withdraw another player's pending
 * invitation to that group. Each check returns early with its own message, in this order: player
 * sender, permission, argument count, active group, rank, known target name and existing
 * invitation. Only the player who runs the command is told about the result.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.Invitation;

public class RevokeSubCommand {

	private GroupChat instance;
	
	public RevokeSubCommand(GroupChat plugin) {
		this.instance = plugin;
	}
	
	public void execute(CommandSender sender, String[] args) {
		if (!(sender instanceof Player)) {
			this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_PLAYER);
			return;
		}
		Player player = (Player) sender;
		if (!player.hasPermission("groupchat.revoke")) {
			this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_NO_PERMISSION);
			return;
		}
		// One name is needed after the subcommand; with fewer arguments the help text is shown,
		// and arguments after the second are ignored.
		if (args.length < 2) {
			this.instance.getMessenger().sendMessage(player, this.instance.getMessages().HELP_COMMAND_REVOKE);
			return;
		}
		// The group is always the player's current group, never one named in the command.
		Group currentGroup = this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
		if (currentGroup == null) {
			this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_NO_ACTIVE_GROUP);
			return;
		}
		int rankValue = this.instance.getUtils().getGroupUtils().getPlayerRankValue(player.getUniqueId(), currentGroup);
		// The rank value must be at least 3; for example, a rank value of 2 is refused, while 3 or
		// more goes on.
		if (rankValue < 3) {
			this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_NO_REQUIRED_RANK);
			return;
		}
		String targetName = args[1];
		// A null UUID means the name could not be resolved, so the command stops before looking
		// for an invitation.
		UUID targetUUID = this.instance.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(targetName);
		if (targetUUID == null) {
			this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_PLAYER_NOT_FOUND);
			return;
		}
		// The lookup is keyed by the target's UUID and the current group's ID, so only an
		// invitation to this group can be revoked.
		Invitation inv = this.instance.getManagers().getInvitationsManager().getInvitation(targetUUID, currentGroup.getID());
		if (inv == null) {
			this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_PLAYER_NOT_INVITED.replaceAll("<player>", targetName));
			return;
		}
		this.instance.getManagers().getInvitationsManager().removeInvitation(inv);
		this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_PLAYER_INVITATION_REVOKED.replaceAll("<player>", targetName));
	}

}
