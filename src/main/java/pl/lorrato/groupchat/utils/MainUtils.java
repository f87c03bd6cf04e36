/*
 * Collects helpers for the group chat plugin around one shared GroupChat instance: name and UUID
 * lookups, config reloading, custom events fired through the scheduler, paper items that show a
 * history message, parsing of history query expressions into storage calls, tab completion of
 * player names and server version checks. The name and UUID lookups ask the plugin's cache first,
 * then Bukkit, and store what they find. getMessageItem and getMessagesMatchingExpression both
 * rely on those lookups. getServerVersion feeds both the version comparison and the choice of
 * default sounds file. Every method reads settings, managers, storage and messages through the
 * instance, so the plugin must have them loaded before most calls.
 */
package pl.lorrato.groupchat.utils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.Message;
import pl.lorrato.groupchat.data.DateRelationType;
import pl.lorrato.groupchat.data.Group;
import pl.lorrato.groupchat.data.MessagesRetrievalError;
import pl.lorrato.groupchat.data.MessagesRetrievalResult;
import pl.lorrato.groupchat.data.PlayerSettings;
import pl.lorrato.groupchat.data.PlayerTempData;
import pl.lorrato.groupchat.events.GroupModifyEvent;
import pl.lorrato.groupchat.events.PlayerSettingsModifyEvent;
import pl.lorrato.groupchat.events.PlayerSoundNotificationsNumberModifyEvent;
import pl.lorrato.groupchat.inventories.SoundInventory;
import pl.lorrato.groupchat.items.ItemMetaEditor;

public class MainUtils {

	/**
	 * Plugin that owns the caches, managers, settings, messages, storage and scheduler that every
	 * method reaches through; set once in the constructor.
	 */
	private GroupChat instance;
	
	public MainUtils(GroupChat plugin) {
		this.instance = plugin;
	}
	
	/**
	 * Parses a UUID string without touching the plugin's cache; a malformed string yields null
	 * instead of throwing.
	 */
	public UUID getPlainUUIDFromString(String uuidStr) {
		try {
			return UUID.fromString(uuidStr);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	/**
	 * Returns the UUID the plugin already holds for this string when there is one. Otherwise it
	 * parses the string and records the result as a known player UUID under that same string. A
	 * malformed string returns null and records nothing.
	 */
	public UUID getPlayerUUIDFromString(String uuidStr) {
		UUID uuid = instance.getUUIDIfAlreadyStored(uuidStr);
		if (uuid == null) {
			try {
				uuid = UUID.fromString(uuidStr);
				instance.addKnownPlayerUUIDIfNotStored(uuid, uuidStr);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return uuid;
	}
	
	/**
	 * Resolves a name from the cache first, then from the online player, then from the offline
	 * player record, and caches any non-null name so later calls skip Bukkit. It returns null when
	 * none of these has a name, and getMessageItem then shows the raw UUID instead.
	 */
	public String getPlayerNameFromUUID(UUID uuid) {
		String playerName = instance.getPlayerNameIfAlreadyStored(uuid);
		if (playerName == null) {
			// Bukkit.getPlayer finds only players who are online; the offline lookup below covers
			// everyone else.
			OfflinePlayer player = Bukkit.getPlayer(uuid);
			if (player != null) playerName = player.getName();
			else {
				player = Bukkit.getOfflinePlayer(uuid);
				if (player != null) playerName = player.getName();
			}
			if (playerName != null)
				instance.addUUIDToPlayerNameMapping(uuid, playerName);
		}
		return playerName;
	}
	
	/**
	 * Looks up a UUID by name from the cache, then from an online player with that name, then by a
	 * case-insensitive scan over every offline player record, stopping at the first match. A found
	 * UUID is cached with the name as Bukkit reports it, which may differ in case from the
	 * argument.
	 */
	public UUID getPlayerUUIDFromPlayerName(String playerName) {
		UUID playerUUID = instance.getPlayerUUIDIfAlreadyStored(playerName);
		if (playerUUID == null) {
			OfflinePlayer player = Bukkit.getPlayer(playerName);
			if (player != null) playerUUID = player.getUniqueId();
			else {
				// This linear scan runs only when the name is neither cached nor online, so its
				// cost grows with the number of players the server has recorded.
				for (OfflinePlayer storedPlayer : Bukkit.getOfflinePlayers()) {
					if (playerName.equalsIgnoreCase(storedPlayer.getName())) {
						player = storedPlayer;
						playerUUID = storedPlayer.getUniqueId();
						break;
					}
				}
			}
			if (playerUUID != null)
				instance.addUUIDToPlayerNameMapping(playerUUID, player.getName());
		}
		return playerUUID;
	}
	
	/**
	 * Does nothing while the managers are not set up. The config files are reloaded first because
	 * the messages, settings and sound configurations then read from those reloaded managers. The
	 * messenger is rebuilt only after that.
	 */
	public void reloadPlugin() {
		if (instance.getManagers() == null) return;
		instance.getManagers().getConfigManagers().reloadConfigs();
		instance.getMessages().load(instance.getManagers().getConfigManagers().getLangConfigManager());
		instance.getSettings().load(instance.getManagers().getConfigManagers().getMainConfigManager());
		instance.getManagers().getSoundConfigurationsManager().load();
		instance.setupMessenger();
		
		// Each online player's last opened sound inventory, if there is one, is reloaded through
		// the scheduler's runSync so its contents follow the new sound configuration.
		for (Player player : Bukkit.getOnlinePlayers()) {
			PlayerTempData tempData = instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId());
			SoundInventory soundInv = tempData.getLastSoundInventory();
			if (soundInv != null)
				instance.getScheduler().runSync(() -> {
					soundInv.load();
				});
		}
	}
	
	/**
	 * Fires the event through the scheduler's runSync rather than in the caller's stack, so
	 * listeners see the settings after the caller has finished with them.
	 */
	public void sendPlayerSettingsModifyEventOnNextTick(PlayerSettings playerSettings) {
		instance.getScheduler().runSync(() -> {
			Bukkit.getServer().getPluginManager().callEvent(new PlayerSettingsModifyEvent(playerSettings));
		});
	}
	
	/**
	 * Same deferral as above, for a changed group.
	 */
	public void sendGroupModifyEventOnNextTick(Group group) {
		instance.getScheduler().runSync(() -> {
			Bukkit.getServer().getPluginManager().callEvent(new GroupModifyEvent(group));
		});
	}
	
	/**
	 * Same deferral as above; the event carries both the old and the new sound ID so listeners can
	 * compare them.
	 */
	public void sendPlayerSoundNotificationsNumberModifyEventOnNextTick(PlayerSettings playerSettings, int oldSoundID, int newSoundID) {
		instance.getScheduler().runSync(() -> {
			Bukkit.getPluginManager().callEvent(new PlayerSoundNotificationsNumberModifyEvent(playerSettings, oldSoundID, newSoundID));
		});
	}
	
	/**
	 * Returns a value in the inclusive range min to max: nextInt(max - min + 1) yields 0 to max -
	 * min, and min is then added, so getRandomInt(3, 5) picks 3, 4 or 5. Equal bounds are
	 * rejected.
	 */
	public int getRandomInt(int min, int max) {
		if (min >= max) throw new IllegalArgumentException("max must be greater than min");
		Random r = new Random();
		return r.nextInt((max - min) + 1) + min;
	}
	
    /**
     * Rounds to the given number of decimals by scaling with a power of ten, rounding to a long
     * and scaling back: round(3.14159, 2) scales to 314.159, rounds to 314 and returns 3.14.
     * Math.round sends halves upward. Negative places are rejected.
     */
    public double round (double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
    
	/**
	 * Overload with no viewer, so the actions tip is never added.
	 */
	public ItemStack getMessageItem(Message message) {
		return getMessageItem(message, null, false);
	}
	
	/**
	 * Overload with a viewer but without the actions tip.
	 */
	public ItemStack getMessageItem(Message message, Player player) {
		return getMessageItem(message, player, false);
	}
	
	/**
	 * Builds a paper item for one history message. The lore holds a sender and group line, then
	 * the content wrapped into lines, then the actions tip when it is asked for. The display name
	 * carries the message date, formatted with the history formatter from settings.
	 */
	public ItemStack getMessageItem(Message message, Player player, boolean showActionsTip) {
		ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
		ItemStack item = new ItemStack(Material.PAPER);
		ItemMeta meta = item.getItemMeta();
		List<String> lore = new ArrayList<>();
		
		// A message whose group no longer exists still renders, with an empty group name.
		Group group = instance.getManagers().getGroupsManager().getGroup(message.getGroupID());
		String groupName = group != null? group.getName() : "";
		String senderName = getPlayerNameFromUUID(message.getSenderUUID());
		// Falls back to the UUID text when no name can be found for the sender.
		if (senderName == null) senderName = message.getSenderUUID().toString();
		lore.add(instance.getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_NAME
				.replace("<sender>", senderName)
				.replace("<group_shortname>", groupName));
		String message_content = message.getMessageContent();
		// Content of 30 characters or fewer goes on one lore line. Longer content is split into
		// words and packed greedily, with the words joined exactly as StringUtils returns them and
		// nothing inserted between them.
		if (message_content.length() > 30) {
			List<String> words = StringUtils.getWordsFromMessage(message_content);
			String line = "";
			for (int i = 1; i <= words.size(); i++) {
				line += words.get(i - 1);
				
				// Because i starts at 1, words.get(i) is the word after the one just appended. For
				// example, a 25-character line followed by a 5-character word is flushed, since 25
				// + 5 >= 30, and that word starts the next line. A single word longer than 30
				// still gets a line of its own, unsplit.
				if (i + 1 <= words.size()) {
					if (line.length() + words.get(i).length() >= 30) {
						lore.add(instance.getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MESSAGE_LINE
								.replace("<text>", line));
						line = "";
					}
				} else {
					// The last word always flushes whatever text remains, so no trailing words are
					// lost.
					lore.add(instance.getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MESSAGE_LINE
							.replace("<text>", line));
					line = "";
				}
			}
		} else {
			lore.add(instance.getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MESSAGE_LINE
					.replace("<text>", message_content));
		}
		
		// Besides the flag, the tip needs a viewer who holds the history actions permission.
		if (showActionsTip && player != null && player.hasPermission("groupchat.history.actions"))
			lore.addAll(instance.getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MORE);
		meta = itemMetaEditor.setLore(meta, lore);
		meta = itemMetaEditor.setDisplayName(meta, instance.getMessages().INV_MESSAGES_HISTORY_MESSAGE_ENTRY_DATE.replaceAll("<date>", DateUtils.getFormattedDate(message.getDate(), instance.getSettings().MESSAGES_HISTORY_DATETIME_FORMATTER)));
		
		item.setItemMeta(meta);
		return item;
	}
	
	/**
	 * Tries each configured command formatter in order and returns the first successful parse; a
	 * parse failure only moves on to the next formatter. Returns null when every formatter fails
	 * or the list is empty.
	 */
	public LocalDateTime getLocalDateTimeFromCommandString(String dateTimeStr) {
		LocalDateTime localDateTime = null;
		for (DateTimeFormatter formatter : instance.getSettings().IN_COMMAND_DATETIME_FORMATTERS) {
			try {
				localDateTime = LocalDateTime.parse(dateTimeStr, formatter);
				return localDateTime;
			} catch (DateTimeParseException e){}
		}
		return localDateTime;
	}
	
	/**
	 * Turns a space-separated query into one storage call and returns either the messages or a
	 * result carrying an error. The word count picks the shape. One word is ALL or a comma list of
	 * message IDs. Two words are a player, or player,group, followed by ALL, or else a relation
	 * keyword followed by a date. Three words are RANGE with two dates, or a player, or
	 * player,group, followed by a keyword and a date. Four words are a player, or player,group,
	 * followed by RANGE and two dates.
	 */
	public MessagesRetrievalResult getMessagesMatchingExpression(String expression) {
		long timestamp = 0;
		List<Message> messages = new ArrayList<>();
		String[] parts = expression.split(" ");
		boolean allMessagesOnServer = false;
		// A string made only of spaces splits into zero parts, because split drops trailing empty
		// strings. An empty expression gives one empty part instead, which then fails as a message
		// ID. Repeated spaces create empty parts that count toward the length.
		if (parts.length == 0) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
		if (parts.length == 1) {
			// A lone ALL is the only path that marks the result as holding every stored message.
			if (parts[0].equalsIgnoreCase("ALL")) {
				messages = instance.getStorage().getAllMessagesFromHistory();
				allMessagesOnServer = true;
			} else {
				// Any ID that does not parse as a long fails the whole expression: 12,x returns
				// INVALID_MESSAGE_ID before any lookup.
				String[] ids = parts[0].split(",");
				List<Long> idsList = new ArrayList<>();
				for (String id : ids) {
					try {
						idsList.add(Long.parseLong(id));
					} catch (NumberFormatException ex) {
						return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_MESSAGE_ID);
					}
				}
				messages = instance.getStorage().getMessagesFromHistory(idsList);
			}
		}
		else if (parts.length == 2) {
			String[] namesPair = parts[0].split(",");
			// More than one comma in the first word is invalid, so it holds either a player or
			// player,group.
			if (namesPair.length > 2) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
			boolean isNamesPair = namesPair.length == 2;

			// With ALL, the first name must resolve to a player, whose UUID selects the messages.
			// An optional group name must also resolve, and its ID narrows the lookup.
			if (parts[1].equalsIgnoreCase("ALL")) {
				String playerName = namesPair[0];
				UUID playerUUID = getPlayerUUIDFromPlayerName(playerName);
				if (playerUUID == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_PLAYER);
				String playerUUIDStr = playerUUID.toString();
				Group group = null;
				if (isNamesPair) {
					group = instance.getManagers().getGroupsManager().getGroup(namesPair[1]);
					if (group == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_GROUP);
				}
				if (!isNamesPair)
					messages = instance.getStorage().getGroupMessagesFromHistory(playerUUIDStr);
				else
					messages = instance.getStorage().getGroupMessagesFromHistory(group.getID(), playerUUIDStr);
			}
			else {
				boolean isValidDateTimePresent = true;
				String dateTimeStr = parts[1];
				Instant instant = null;
				// The date is parsed before the keyword is checked, so an unknown keyword together
				// with an unparsable date reports INVALID_DATETIME_FORMAT.
				LocalDateTime localDateTime = getLocalDateTimeFromCommandString(dateTimeStr);
				if (localDateTime == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
				// The parsed local date-time is placed in the zone named in settings before
				// conversion, so the same text maps to different epoch milliseconds on servers
				// with different time zones.
				instant = localDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();
				timestamp = instant.toEpochMilli();
				// The first word chooses the relation and is matched case-insensitively by
				// upper-casing. A player name in this position falls to default and reports
				// INVALID_EXPRESSION.
				switch (parts[0].toUpperCase()) {
				case "BEFORE":
					if (!isValidDateTimePresent) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
					messages = instance.getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.BEFORE);
					break;
				case "AFTER":
					if (!isValidDateTimePresent) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
					messages = instance.getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.AFTER);
					break;
				case "TO":
					if (!isValidDateTimePresent) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
					messages = instance.getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.TO);
					break;
				case "SINCE":
					if (!isValidDateTimePresent) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
					messages = instance.getStorage().getMessagesFromHistoryRelativeToDate(timestamp, DateRelationType.SINCE);
					break;
				default:
					return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
				}
			}
		}
		else if (parts.length == 3) {
			// RANGE takes a start date and an end date, both converted in the configured zone. If
			// either fails to parse, the result is INVALID_DATETIME_FORMAT, and the two timestamps
			// go to storage in the order given.
			if (parts[0].equalsIgnoreCase("RANGE")) {
				String startDateTimeStr = parts[1];
				String endDateTimeStr = parts[2];
				Instant startInstant, endInstant = null;
				LocalDateTime startLocalDateTime, endLocalDateTime = null;
				startLocalDateTime = getLocalDateTimeFromCommandString(startDateTimeStr);
				endLocalDateTime = getLocalDateTimeFromCommandString(endDateTimeStr);
				if (startLocalDateTime == null || endLocalDateTime == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
				startInstant = startLocalDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();
				endInstant = endLocalDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();
				long startTimestamp = startInstant.toEpochMilli();
				long endTimestamp = endInstant.toEpochMilli();
				messages = instance.getStorage().getMessagesFromHistoryInDatesRange(startTimestamp, endTimestamp);
			} else {
				// Without RANGE, the three words are who, relation and date, and the date is
				// parsed before the names are resolved.
				String[] namesPair = parts[0].split(",");

				String dateTimeStr = parts[2];
				Instant instant = null;
				LocalDateTime localDateTime = getLocalDateTimeFromCommandString(dateTimeStr);
				if (localDateTime == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
				instant = localDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();
				timestamp = instant.toEpochMilli();
				
				if (namesPair.length < 2) { // single name
					// With no comma, the whole first word is taken as the player name.
					String playerName = parts[0];
					UUID playerUUID = getPlayerUUIDFromPlayerName(playerName);
					if (playerUUID == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_PLAYER);
					String playerUUIDStr = playerUUID.toString();
					
					// The middle word picks the relation, matched case-insensitively; only BEFORE,
					// AFTER, TO and SINCE are accepted.
					switch (parts[1].toUpperCase()) {
					case "BEFORE":
						messages = instance.getStorage().getGroupMessagesFromHistoryRelativeToDate(playerUUIDStr, timestamp, DateRelationType.BEFORE);
						break;
					case "AFTER":
						messages = instance.getStorage().getGroupMessagesFromHistoryRelativeToDate(playerUUIDStr, timestamp, DateRelationType.AFTER);
						break;
					case "TO":
						messages = instance.getStorage().getGroupMessagesFromHistoryRelativeToDate(playerUUIDStr, timestamp, DateRelationType.TO);
						break;
					case "SINCE":
						messages = instance.getStorage().getGroupMessagesFromHistoryRelativeToDate(playerUUIDStr, timestamp, DateRelationType.SINCE);
						break;
					default:
						return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
					}
				}
				
				else { // names pair
					String playerName = namesPair[0];
					UUID playerUUID = getPlayerUUIDFromPlayerName(playerName);
					if (playerUUID == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_PLAYER);
					String playerUUIDStr = playerUUID.toString();
					// The player and the group are both resolved before the keyword is checked, so
					// an unknown player or group is reported ahead of a bad keyword.
					Group group = instance.getManagers().getGroupsManager().getGroup(namesPair[1]);
					if (group == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_GROUP);

					switch (parts[1].toUpperCase()) {
					case "BEFORE":
						messages = instance.getStorage().getGroupMessagesFromHistoryRelativeToDate(group.getID(), playerUUIDStr, timestamp, DateRelationType.BEFORE);
						break;
					case "AFTER":
						messages = instance.getStorage().getGroupMessagesFromHistoryRelativeToDate(group.getID(), playerUUIDStr, timestamp, DateRelationType.AFTER);
						break;
					case "TO":
						messages = instance.getStorage().getGroupMessagesFromHistoryRelativeToDate(group.getID(), playerUUIDStr, timestamp, DateRelationType.TO);
						break;
					case "SINCE":
						messages = instance.getStorage().getGroupMessagesFromHistoryRelativeToDate(group.getID(), playerUUIDStr, timestamp, DateRelationType.SINCE);
						break;
					default:
						return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
					}
				}
			}
		}
		else if (parts.length == 4) {
			// The second word must be RANGE. Both dates are parsed before any name is resolved, so
			// a bad date is reported before an unknown player.
			if (parts[1].equalsIgnoreCase("RANGE")) {
				String startDateTimeStr = parts[2];
				String endDateTimeStr = parts[3];
				Instant startInstant, endInstant = null;
				LocalDateTime startLocalDateTime, endLocalDateTime = null;
				startLocalDateTime = getLocalDateTimeFromCommandString(startDateTimeStr);
				endLocalDateTime = getLocalDateTimeFromCommandString(endDateTimeStr);
				if (startLocalDateTime == null || endLocalDateTime == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_DATETIME_FORMAT);
				startInstant = startLocalDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();
				endInstant = endLocalDateTime.atZone(ZoneId.of(instance.getSettings().TIME_ZONE)).toInstant();
				long startTimestamp = startInstant.toEpochMilli();
				long endTimestamp = endInstant.toEpochMilli();
				String[] namesPair = parts[0].split(",");
				// A first word with no comma filters by player only; with a comma, the first part
				// is the player and the second part is the group name.
				if (namesPair.length < 2) {
					String playerName = parts[0];
					UUID playerUUID = getPlayerUUIDFromPlayerName(playerName);
					if (playerUUID == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_PLAYER);
					String playerUUIDStr = playerUUID.toString();
					messages = instance.getStorage().getGroupMessagesFromHistoryInDatesRange(playerUUIDStr, startTimestamp, endTimestamp);
				} else {
					String playerName = namesPair[0];
					UUID playerUUID = getPlayerUUIDFromPlayerName(playerName);
					if (playerUUID == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_PLAYER);
					String playerUUIDStr = playerUUID.toString();
					Group group = instance.getManagers().getGroupsManager().getGroup(namesPair[1]);
					if (group == null) return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_GROUP);
					messages = instance.getStorage().getGroupMessagesFromHistoryInDatesRange(group.getID(), playerUUIDStr, startTimestamp, endTimestamp);
				}
			} else return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
		}
		else return new MessagesRetrievalResult(messages).withError(MessagesRetrievalError.INVALID_EXPRESSION);
		// Reached only when a branch has assigned messages without returning an error.
		MessagesRetrievalResult result = new MessagesRetrievalResult(messages);
		if (allMessagesOnServer) result.markContainsAllStoredMessages();
		return result;
	}
	
	/**
	 * Builds tab completions from the online players. A player is skipped when vanish support is
	 * on, that player is vanished and the sender lacks the bypass permission. A player is also
	 * skipped when Essentials ignore respect is on and either one ignores the other, or when the
	 * sender is a player who cannot see them, again unless bypassed. The remaining names are kept
	 * when they start with the argument, compared case-insensitively; a null or empty argument
	 * keeps them all.
	 */
	public List<String> getApplicablePlayerCompletions(CommandSender sender, String playerArg) {
		List<String> completions = new ArrayList<>();
		boolean first_arg_not_empty = playerArg != null && !playerArg.isEmpty();
		boolean vanish_support = instance.getManagers().getIntegrationsManager().isVanishSupported();
		boolean sender_vanish_bypass = sender.hasPermission("groupchat.vanishbypass");
		boolean essentials_ignore_respect = instance.getSettings().ESSENTIALS_IGNORE_RESPECT;
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (vanish_support && instance.getVanish().isVanished(player) && !sender_vanish_bypass)
				continue;
			// The ignore check runs in both directions, so an ignore set by either player hides
			// the pair from each other's completions.
			if (essentials_ignore_respect && (instance.getManagers().getIntegrationsManager().isIgnoredOnEssentials(sender.getName(), player.getName())
					|| instance.getManagers().getIntegrationsManager().isIgnoredOnEssentials(player.getName(), sender.getName())))
				continue;
			if (sender instanceof Player && !((Player) sender).canSee(player) && !sender_vanish_bypass)
				continue;
			if (first_arg_not_empty) {
				if (player.getName().toLowerCase().startsWith(playerArg.toLowerCase()))
					completions.add(player.getName());
			} else {
				completions.add(player.getName());
			}
		}
		return completions;
	}
	
	/**
	 * Copies the online players into a new list, so callers can iterate over it or change it
	 * without touching Bukkit's own collection.
	 */
	public List<Player> getOnlinePlayersSafe() {
		return new ArrayList<>(Bukkit.getOnlinePlayers());
	}
	
	/**
	 * Keeps the part of the Bukkit version string before the first hyphen, which is the Minecraft
	 * version, such as 1.14.4.
	 */
	public String getServerVersion() {
		try {
			return Bukkit.getBukkitVersion().split("-")[0];
		} catch (ArrayIndexOutOfBoundsException whatVersionAreYouUsingException) {
			return null;
		}
	}
	
	/**
	 * True when the running version is equal to or newer than versionStr, compared number by
	 * number.
	 */
	public boolean isMinecraftVersionAtLeast(String versionStr) {
		return compareVersions(getServerVersion(), versionStr) >= 0;
	}
	
	/**
	 * Compares dotted numeric versions part by part and treats missing parts as 0. So 1.14 equals
	 * 1.14.0, and 1.9 is lower than 1.10 because 9 < 10. Returns -1 or 1 at the first part that
	 * differs and 0 when none differs. A non-numeric part makes Integer.parseInt throw.
	 */
	public int compareVersions(String v1, String v2) {
		String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int num1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int num2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;

            if (num1 < num2) return -1;
            if (num1 > num2) return 1;
        }
        return 0;
	}
	
	/**
	 * Picks the bundled default sounds file by exact match on the version from getServerVersion,
	 * with versions that share a file grouped together. Any version not listed here, including
	 * newer ones, falls through to sounds.yml.
	 */
	public String getValidDefaultSoundsFileName() {
		switch (getServerVersion()) {
		case "1.7.2":
		case "1.7.4":
		case "1.7.5":
		case "1.7.6":
		case "1.7.7":
		case "1.7.8":
		case "1.7.9":
		case "1.7.10":
		case "1.8":
		case "1.8.1":
		case "1.8.2":
		case "1.8.3":
		case "1.8.4":
		case "1.8.5":
		case "1.8.6":
		case "1.8.7":
		case "1.8.8":
		case "1.8.9":
			return "sounds_1.7-1.8.yml";
		case "1.9":
		case "1.9.1":
		case "1.9.2":
		case "1.9.3":
		case "1.9.4":
		case "1.10":
		case "1.10.1":
		case "1.10.2":
		case "1.11":
		case "1.11.1":
		case "1.11.2":
			return "sounds_1.9-1.11.yml";
		case "1.12":
		case "1.12.1":
		case "1.12.2":
			return "sounds_1.12.yml";
		case "1.13":
		case "1.13.1":
		case "1.13.2":
			return "sounds_1.13.yml";
		case "1.14":
		case "1.14.1":
		case "1.14.2":
		case "1.14.3":
		case "1.14.4":
			return "sounds_1.14.yml";
		default:
			return "sounds.yml";
		}
	}
}
