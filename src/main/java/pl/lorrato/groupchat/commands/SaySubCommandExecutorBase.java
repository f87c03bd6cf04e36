/*
 * Handles the group chat "say" command by running a chain of checks before sending anything: the
 * sender must be a player with the "groupchat.say" permission, must have messages enabled, and
 * must have a current group. That group must also be among the player's active message groups, the
 * player must not be muted in it, and its chat must be unlocked unless the player has rank value 2
 * or more or the "groupchat.say.locked" permission. The first check that fails sends one feedback
 * message and stops. When all checks pass, the arguments are joined into the text, formatted by
 * the sender's rank and sent to the group, a GroupMessageEvent is fired, and the message is queued
 * for history if that setting is on.
 */
package pl.lorrato.groupchat.commands;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.PlayerSettings;
import pl.lorrato.groupchat.events.GroupMessageEvent;

public class SaySubCommandExecutorBase {
	/**
	 * Plugin main object, used to reach utils, managers, messages, the messenger and settings.
	 */
	private GroupChat instance;
	
	public SaySubCommandExecutorBase(GroupChat main) {
		instance = main;
	}
	
	/**
	 * The label is ignored, so the same flow runs under any command alias.
	 */
	public boolean execute(CommandSender sender, String label, String[] args, boolean shortcut) { // returns value that can be returned by Bukkit's onCommand
		execute(sender, args, shortcut);
		return true; // return true because we will have our feedback directly in execute method
	}
	
	/**
	 * Rank values 1 to 4 each pick their own format. Any other value, including negative or above
	 * 4, falls through to MESSAGE_FORMAT.
	 */
	private String getMessageFormatBasedOnGroupRank(Group group, UUID player_uuid) {
		int player_rank_val = instance.getUtils().getGroupUtils().getPlayerRankValue(player_uuid, group);
		
		switch (player_rank_val) {
		case 1: // helper
			return instance.getMessages().MESSAGE_FORMAT_HELPER; // message format for helper
			
		case 2: // moderator
			return instance.getMessages().MESSAGE_FORMAT_MODERATOR; // message format for moderator
			
		case 3: // trusted moderator
			return instance.getMessages().MESSAGE_FORMAT_TRUSTED_MODERATOR; // message format for trusted moderator
			
		case 4: // group owner
			return instance.getMessages().MESSAGE_FORMAT_OWNER; // message format for group owner
		
		default:
			return instance.getMessages().MESSAGE_FORMAT; // default message format that will be chosen if player is a group member (has a value of 0)
		}
	}
	
	public void execute(CommandSender sender, String[] args, boolean shortcut) {
		if(sender instanceof Player) {
			Player player = (Player) sender;
			if(player.hasPermission("groupchat.say")) {
				UUID sender_uuid = player.getUniqueId();
				
				/*
				 * Check if player has messages enabled "globally", because 
				 * if he doesn't it makes no sense to check if he can send 
				 * message to his current group.
				 */
				PlayerSettings player_settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(sender_uuid);
				// Returns before the group lookup, so a player with messages off gets only
				// INFO_MESSAGES_DISABLED, whatever the state of their group.
				if(!player_settings.areMessagesEnabled()) {
					instance.getMessenger().sendMessage(player, instance.getMessages().INFO_MESSAGES_DISABLED);
					return;
				}
				
				Group currentGroup = instance.getUtils().getGroupUtils().getPlayerCurrentGroup(sender_uuid);
				if(currentGroup != null) {
					// Having a current group is not enough: it must also be in the player's active
					// message groups, or INFO_GROUP_NOT_ACTIVE is sent with the group's name
					// filled in.
					if(instance.getUtils().getGroupUtils().getPlayerActiveMessagesGroups(sender_uuid).contains(currentGroup)) {
						if(!currentGroup.isMuted(sender_uuid)) {
							/*
							 * Don't allow to send message to the chat if it's locked and player has a rank
							 * of helper (1) or lower.
							 */
							if(!currentGroup.isChatLocked() || 
								instance.getUtils().getGroupUtils().getPlayerRankValue(sender_uuid, currentGroup) >= 2 || 
								player.hasPermission("groupchat.say.locked")) {
								StringBuilder message = new StringBuilder();
								// Example: the regular command with args ["say","hi","all"] starts
								// at index 1 and builds "hi all". The shortcut with ["hi","all"]
								// starts at 0 and gives the same text. A space is added only
								// between words, never after the last.
								for(int i=(shortcut ? 0 : 1); i<args.length; i++) { // if is shortcut command take all arguments as a message, but if it's regular command then omit first argument (which should be "say")
									message.append(args[i]);
									if((i+1) != args.length) message.append(" ");
								}
								String msg = message.toString();
								// The text is empty when no word follows "say", for example with
								// args ["say"], where the loop never runs.
								if(!msg.isEmpty()) {
									String msg_format = getMessageFormatBasedOnGroupRank(currentGroup, sender_uuid);
									// "<player>" is replaced first and "<message>" second. The
									// text goes in through replace, which takes it literally
									// rather than as a regex replacement.
									instance.getUtils().getGroupUtils().messageAllGroupMembers(player, currentGroup, msg_format.replaceAll("<player>", sender.getName()).replace("<message>", msg));
									// One Message object, stamped with the current time, is passed
									// both to the event and to the pending history queue.
									Message new_msg = new Message(sender_uuid, currentGroup.getID(), System.currentTimeMillis(), msg);
									instance.getServer().getPluginManager().callEvent(new GroupMessageEvent(new_msg)); // call event so other plugin can use it
									
									// With history disabled, the message is only broadcast and
									// announced through the event, and nothing is queued.
									if(instance.getSettings().MESSAGES_HISTORY_ENABLED) {
										instance.getManagers().getPendingMessagesManager().addPendingMessage(new_msg);
									}
								} else {
									instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_SAY_EMPTY);
								}
							} else {
								instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_GROUP_CHAT_LOCKED_CANNOT_SEND);
							}
						} else {
							instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_MUTED_CANNOT_SEND);
						}
					} else {
						instance.getMessenger().sendMessage(sender, 
							instance.getMessages().INFO_GROUP_NOT_ACTIVE.replace("<group>", currentGroup.getName()));
					}
				} else {
					instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_ACTIVE_GROUP);
				}
			} else {
				instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
			}
		} else {
			instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
		}
	}

}
