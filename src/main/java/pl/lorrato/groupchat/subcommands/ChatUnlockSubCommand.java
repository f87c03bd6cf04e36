package pl.lorrato.groupchat.subcommands;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.Group;

public class ChatUnlockSubCommand {
	
	/*
	 * Instance of the main class.
	 */
	private GroupChat instance;
	
	/**
	 * Creates new instance of ChatUnlockSubCommand.
	 * @param plugin - Instance of GroupChat class.
	 */
	public ChatUnlockSubCommand(final GroupChat plugin) {
		this.instance = plugin;
	}
	
	/**
	 * Executes "/gc unlock" command.
	 * 
	 * @param sender - Sender of the command.
	 * @param args - Arguments of the command.
	 */
	public void execute(CommandSender sender, String[] args) {
		// Player-only command.
		if (!(sender instanceof Player)) {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
			return;
		}
		
		Player player = (Player) sender;
		
		// Player must have permission.
		if (!player.hasPermission("groupchat.unlock")) {
			instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);
			return;
		}
		
		// Player must have active group.
		Group currentGroup = instance.getUtils().getGroupUtils()
				.getPlayerCurrentGroup(player.getUniqueId());
		if (currentGroup == null) {
			instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_ACTIVE_GROUP);
			return;
		}
		
		// Player must have rank >= 3 in the group.
		int rankValue = instance.getUtils().getGroupUtils().getPlayerRankValue(
				player.getUniqueId(), currentGroup);
		if (rankValue < 3) {
			instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_REQUIRED_RANK);
			return;
		}

		// Group chat must be locked.
		if (!currentGroup.isChatLocked()) {
			instance.getMessenger().sendMessage(player,
					instance.getMessages().INFO_GROUP_CHAT_NOT_LOCKED);
			return;
		}
		
		// Unlocking group chat and notifying all group members.
		currentGroup.setChatLocked(false);
		
		// Sending group modify event on next tick.
		instance.getUtils().getMainUtils().sendGroupModifyEventOnNextTick(currentGroup);
		
		List<UUID> excluded = Arrays.asList(player.getUniqueId());
		instance.getUtils().getGroupUtils().messageAllGroupMembers(currentGroup, excluded,
				instance.getMessages().INFO_GROUP_CHAT_NOW_UNLOCKED
					.replaceAll("<executor>", player.getName()));
		instance.getMessenger().sendMessage(player,
				instance.getMessages().INFO_GROUP_CHAT_NOW_UNLOCKED
					.replaceAll("<executor>", player.getName()));
	}
}
