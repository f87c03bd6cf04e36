package pl.lorrato.groupchat.subcommands;

import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.GroupType;
import pl.lorrato.groupchat.data.PlayerSettings;

public class CreateSubCommand {

	/*
	 * Instance of the main class.
	 */
	private GroupChat instance;

	/**
	 * Creates new instance of CreateSubCommand.
	 * 
	 * @param plugin - Instance of GroupChat class.
	 */
	public CreateSubCommand(final GroupChat plugin) {
		this.instance = plugin;
	}

	/**
	 * Executes "/gc create" command.
	 * 
	 * @param sender - Sender of the command.
	 * @param args - Arguments of the command.
	 */
	public void execute(CommandSender sender, String[] args) {
		// Players only.
		if (!(sender instanceof Player)) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
			return;
		}
		
		final Player player = (Player) sender;
		
		// Player must have permission.
		if (!player.hasPermission("groupchat.create")) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
			return;
		}
		
		// Proper arguments are required.
		if (args.length <= 1) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_ENTER_GROUP_NAME);
			return;
		}
		
		// Group must not exist already.
		String groupName = args[1];
		if (instance.getManagers().getGroupsManager().groupExists(groupName)) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_GROUP_EXISTS);
			return;
		}
		
		// Verifying if the player is not exceeding group count limits,
		// unless she/he has a permission to do so.
		final int memberGroupsCount =
				instance.getManagers().getGroupsManager().getGroupsWithPlayer(player.getUniqueId()).size();
		final int ownedGroupsCount =
				instance.getManagers().getGroupsManager().getGroupsOwnedByPlayer(player.getUniqueId()).size();
		
		if (ownedGroupsCount >= instance.getSettings().MAX_OWNED_GROUPS 
				&& !player.hasPermission("groupchat.create.unlimited")) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MAX_OWNED_GROUPS);
			return;
		}
		
		if (memberGroupsCount >= instance.getSettings().MAX_MEMBER_GROUPS 
				&& !player.hasPermission("groupchat.join.unlimited")) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_MAX_MEMBER_GROUPS);
			return;
		}
		
		// All checks passed. Proceeding with group creation.
		final Group group = new Group(player.getUniqueId(), groupName);
		
		// Group type private or public?
		final GroupType type = instance.getSettings().GROUP_DEFAULT_TYPE == 1 ? GroupType.PRIVATE : GroupType.PUBLIC;
		group.setType(type);
		
		// Setting group ID.
		final Long groupID = instance.getManagers().getGroupsManager().getNextGroupID();
		group.setID(groupID);
		
		// Adding group to the groups manager.
		instance.getManagers().getGroupsManager().addGroup(group);
		
		// Sending group modify event on next tick.
		instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(group);
		
		// Setting player current and active group.
		PlayerSettings playerSettings = instance.getManagers().getPlayerSettingsManager()
				.getPlayerSettings(player.getUniqueId());
		playerSettings.setCurrentGroupID(group.getID());
		
		Set<Long> activeGroups = playerSettings.getActiveGroups();
		activeGroups.add(group.getID());
		playerSettings.setActiveGroups(activeGroups);
		
		// Sending player settings modify event on next tick.
		instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(playerSettings);
		
		instance.getMessenger().sendMessage(sender,
				instance.getMessages().INFO_GROUP_CREATED.replace("<name>", groupName));
	}
}
