/*
 * Invites a player to the sender's current group. The sender must be a player with the invite
 * permission, belong to a group, and be its owner or hold a rank value of at least 1. The target
 * comes from args[1] among online players, or by name lookup when inviting offline players is
 * enabled. It must then pass the Essentials-ignore and vanish checks, and must not be banned, a
 * member or already invited. Only then is an invitation added through the invitations manager; an
 * online target is told, and the sender gets a confirmation.
 */
package pl.lorrato.groupchat.subcommands;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class InviteSubCommand {

    private GroupChat instance;

    public InviteSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender, String[] args) {
        if(sender instanceof Player) {
            Player player = (Player) sender;

            if(player.hasPermission("groupchat.invite")) {
                // Fewer than two arguments shows the invite help instead.
                if(args.length >= 2) {
                    if(this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId()) != null) {
                        Group senderGroup = this.instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
                        int playerRank = this.instance.getUtils().getGroupUtils().getPlayerRankValue(player.getUniqueId(), senderGroup);

                        // An owner passes whatever their rank; anyone else with a rank value below
                        // 1 is refused.
                        if(!senderGroup.getOwner().equals(player.getUniqueId()) && playerRank < 1) {
                            this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_REQUIRED_RANK);
                            return;
                        }

                        Player invitedPlayer = Bukkit.getPlayer(args[1]); // Only finds online players
                        // An online match wins. An offline name is resolved only when
                        // ALLOW_INVITING_OFFLINE_PLAYERS is on; otherwise the UUID stays null and
                        // the player-not-found reply follows.
                        UUID invitedPlayerUUID = invitedPlayer != null ? invitedPlayer.getUniqueId() : (this.instance.getSettings().ALLOW_INVITING_OFFLINE_PLAYERS ? this.instance.getUtils().getMainUtils().getPlayerUUIDFromPlayerName(args[1]) : null);

                        if(invitedPlayerUUID == null) {
                            this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_PLAYER_NOT_FOUND);
                            return;
                        }

                        // With ESSENTIALS_IGNORE_RESPECT on, an ignore in either direction blocks
                        // the invite; with it off this check always passes.
                        boolean notIgnoredOnEssentials = this.instance.getSettings().ESSENTIALS_IGNORE_RESPECT
                                ? !(this.instance.getManagers().getIntegrationsManager().isIgnoredOnEssentials(player.getName(), args[1]) || this.instance.getManagers().getIntegrationsManager().isIgnoredOnEssentials(args[1], player.getName())) : true;

                        // Vanish counts only when a vanish integration is present and the target
                        // is online (an offline target is not vanished, and the providers cannot
                        // look up a null player), and groupchat.vanishbypass lets the sender
                        // invite a vanished player.
                        boolean notVanished = this.instance.getVanish() != null && invitedPlayer != null ? (!this.instance.getVanish().isVanished(invitedPlayer) || sender.hasPermission("groupchat.vanishbypass")) : true;
                        
                        // A vanished or ignoring target gets the same player-not-online reply, so
                        // the sender cannot tell which case applied.
                        if(!notVanished || !notIgnoredOnEssentials) {
                            this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_PLAYER_NOT_ONLINE);
                            return;
                        }

                        // Ban, membership and pending-invite checks all run before the invitation
                        // is stored, so this path never adds a second invitation of the same
                        // player to the same group.
                        if(senderGroup.isBanned(invitedPlayerUUID)) {
                            // The name shown is the online name, or args[1] as typed for an
                            // offline target.
                            this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_PLAYER_IS_BANNED.replaceAll("<player>", invitedPlayer != null ? invitedPlayer.getName() : args[1]));
                            return;
                        }

                        if(senderGroup.isMember(invitedPlayerUUID)) {
                            this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_PLAYER_ALREADY_MEMBER);
                            return;
                        }

                        if(this.instance.getManagers().getInvitationsManager().isPlayerInvitedToGroup(invitedPlayerUUID, senderGroup.getID())) {
                            this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_PLAYER_ALREADY_INVITED);
                            return;
                        }

                        this.instance.getManagers().getInvitationsManager().addInvitation(invitedPlayerUUID, senderGroup.getID());

                        // Only an online target is notified here.
                        if(invitedPlayer != null)
                            this.instance.getMessenger().sendMessage(invitedPlayer, this.instance.getMessages().INFO_INVITATION_GET.replace("<group>", senderGroup.getName()));

                        // The confirmation uses the name looked up from the UUID rather than
                        // args[1] as typed.
                        this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_PLAYER_INVITED.replaceAll("<player>", this.instance.getUtils().getMainUtils().getPlayerNameFromUUID(invitedPlayerUUID)));
                    } else this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_NO_ACTIVE_GROUP);
                } else this.instance.getMessenger().sendMessage(player, this.instance.getMessages().HELP_COMMAND_INVITE);
            } else this.instance.getMessenger().sendMessage(player, this.instance.getMessages().INFO_NO_PERMISSION);
        } else this.instance.getMessenger().sendMessage(sender, this.instance.getMessages().INFO_YOU_NOT_PLAYER);
    }

}
