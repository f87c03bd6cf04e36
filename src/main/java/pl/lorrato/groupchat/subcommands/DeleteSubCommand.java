package pl.lorrato.groupchat.subcommands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.PlayerSettings;

public class DeleteSubCommand {

	/*
	 * Instance of the main class.
	 */
	private GroupChat instance;
	
	/**
	 * Creates new instance of DeleteSubCommand.
	 * 
	 * @param plugin - Instance of GroupChat class.
	 */
	public DeleteSubCommand(final GroupChat plugin) {
		this.instance = plugin;
	}

	/**
	 * Executes "/gc delete" command.
	 * 
	 * @param sender - Sender of the command.
	 * @param args - Arguments of the command.
	 */
	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof Player) {
			final Player player = (Player) sender;
			
			// Player must have permission.
			if (!player.hasPermission("groupchat.delete")) {
				instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
				return;
			}
			
			// Player must have active group.
			final Group group = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(player.getUniqueId());
			
			if (group == null) {
				instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_ACTIVE_GROUP);
				return;
			}
			
			// Player must be the owner of deleting group.
			// Players with permission can delete non-owned groups.
			if (group.getOwner().equals(player.getUniqueId())
					|| player.hasPermission("groupchat.delete.unowned")) {
				processDelete(player, group);
			} else {
				instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
			}
		} else {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}
	
	/**
	 * Deletes group and sends information about it to the sender and all
	 * other members.
	 * 
	 * @param executor - The sender of the command.
	 * @param group - The group that is being deleted.
	 */
	private void processDelete(CommandSender executor, Group group) {
		// Sending info message to other members of the group that their group is now being deleted.
		// This must come before the loop below, which drops the group from the members' active
		// groups (messageAllGroupMembers only reaches members who still show the group).
		List<UUID> notNotified = executor instanceof Player
				? Arrays.asList(((Player) executor).getUniqueId()) : new ArrayList<UUID>();
		instance.getUtils().getGroupUtils().messageAllGroupMembers(Bukkit.getConsoleSender(), group, notNotified,
				instance.getMessages().INFO_GROUP_DELETED_MEMBER
					.replace("<name>", group.getName()));
		
		group.getMembers().forEach(member -> {
			PlayerSettings memberSettings =
					instance.getManagers().getPlayerSettingsManager().getPlayerSettings(member);
			// Verify if the member has this group as the current group set,
			// unload it.
			if (memberSettings.getCurrentGroupID().equals(group.getID())) {
				List<Group> memberGroups =
						instance.getUtils().getGroupUtils().getAllPlayerGroups(member);
				
				// To avoid current group to be -1L when there are more groups
				// where the player is a member of.
				boolean group_changed = false;
				for (Group otherGroup : memberGroups) {
					if (!otherGroup.getID().equals(group.getID())) {
						memberSettings.setCurrentGroupID(otherGroup.getID());
						group_changed = true;
						break;
					}
				}
				
				// Current group is unset.
				if (!group_changed) {
					memberSettings.setCurrentGroupID(-1L);
				}
				
				// Sending player settings modify event on next tick.
				instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(memberSettings);
			}
			
			// Verify if the member has this group as an active group,
			// unload it.
			Set<Long> activeGroups = memberSettings.getActiveGroups();
			if (activeGroups.contains(group.getID())) {
				activeGroups.remove(group.getID());
				memberSettings.setActiveGroups(activeGroups);
				// Sending player settings modify event on next tick.
				instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(memberSettings);
			}
		});
		
		// Notifying group executor that group is being deleted.
		instance.getMessenger().sendMessage(executor,
				instance.getMessages().INFO_GROUP_DELETED);
		
		// Removing group from groups manager.
		instance.getManagers().getGroupsManager().removeGroup(group.getID());
		
		// Removing its invitations and unsaved messages, as a new group may get the freed ID.
		instance.getManagers().getInvitationsManager().getAllInvitationsFromGroup(group.getID())
				.forEach(instance.getManagers().getInvitationsManager()::removeInvitation);
		List<Message> pendingMessages = instance.getManagers().getPendingMessagesManager().getPendingMessages();
		synchronized (pendingMessages) {
			pendingMessages.removeIf(message -> message.getGroupID().equals(group.getID()));
		}
		
		// Removing group data from the storage.
		instance.getScheduler().runAsync(() -> {
			instance.getStorage().deleteGroup(group.getID());
			instance.getStorage().deleteGroupMessages(group.getID());
		});
	}
}
