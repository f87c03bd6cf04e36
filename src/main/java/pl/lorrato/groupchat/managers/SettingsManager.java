/*
 * The values of config.yml, read by the code as getSettings().X. load fills every field from the
 * main config manager (a missing key keeps its default), and save writes SpyInConsole back, the only
 * setting changed by a command.
 */
package pl.lorrato.groupchat.managers;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

import pl.lorrato.groupchat.GroupChat;

/**
 * Other code reads these public fields directly. Until load runs they hold the defaults written
 * here, except the three date-format fields, which stay null.
 */
public class SettingsManager {
private GroupChat instance;
/**
 * Set by load and used by save, so save needs load to have run first.
 */
private FileConfigManager mainConfig;

// FORMATTING
public boolean MODERN_CHAT_FORMATTING = false;
public boolean METRICS = true;
// STORAGE
public String STORAGE_TYPE = "sqlite";
public String DB_HOST = "localhost";
public int DB_PORT = 3306;
public String DB_NAME = "minecraft";
public String DB_USER = "root";
public String DB_PASS = "";
// DATES
public String TIME_ZONE = "UTC";
/**
 * withZone attaches TIME_ZONE, so values with no zone of their own, such as an Instant, can be
 * formatted with this pattern.
 */
public DateTimeFormatter MESSAGES_HISTORY_DATETIME_FORMATTER;
/**
 * The patterns as written in the file. IN_COMMAND_DATETIME_FORMATTERS holds one formatter per
 * pattern in the same order, so index i of one matches index i of the other.
 */
public List<String> IN_COMMAND_DATETIME_FORMAT_PLAIN;
public List<DateTimeFormatter> IN_COMMAND_DATETIME_FORMATTERS;
// HISTORY
public boolean MESSAGES_HISTORY_ENABLED = true;
public int MESSAGE_SAVE_INTERVAL_SECONDS = 30;
public int GLOBAL_HISTORY_CACHE_TIME_SECONDS = 300;
public int MAX_HISTORY_MESSAGES_PER_SECOND = 500;
public boolean MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION = true;
public boolean MESSAGES_DELETION_BY_INVENTORY_REQUIRES_CONFIRMATION = true;
// COMMANDS
public String SAY_COMMAND_SHORTCUT = "gs";
public String SPACE_CODE_IN_COMMANDS = "_";
// GROUPS
public int GROUP_SHORTNAME_MAXLENGTH = 16;
public int GROUP_DISPLAYNAME_MAXLENGTH = 32;
public int GROUP_DESCRIPTION_MAXLENGTH = 128;
public int GROUP_DEFAULT_TYPE = 0;
public int MAX_OWNED_GROUPS = 3;
public int MAX_MEMBER_GROUPS = 10;
public boolean ALLOW_INVITING_OFFLINE_PLAYERS = false;
public boolean ESSENTIALS_IGNORE_RESPECT = true;
public boolean ANNOUNCE_PLAYER_GROUP_SWITCH = true;
public boolean AUTO_SWITCH_GROUP_ON_LEAVE = true;
public boolean AUTO_SWITCH_GROUP_ON_KICK_AND_BAN = true;
// SOUNDS
public boolean EACH_NOTIFICATION_SOUND_REQUIRES_PERMISSION = false;
public boolean DISPLAY_INACCESSIBLE_SOUNDS_IN_SOUND_INVENTORY = true;
// TIPS AND NOTIFICATIONS
public boolean PLUGIN_TIPS = true;
public int PLUGIN_TIPS_MODE = 1;
public boolean POST_JOIN_INVITATIONS_NOTIFY_ENABLED = true;
public long POST_JOIN_INVITATIONS_NOTIFY_DELAY = 60L;
/**
 * Unlike every other field, this one is written back by save. Runtime changes to the rest are not
 * persisted and give way to the file's values on the next load.
 */
public boolean SPY_IN_CONSOLE = false;
// INVENTORIES
public Material EXIT_ITEM = Material.BARRIER;
public Material BACK_ITEM = Material.ARROW;
public Material MESSAGE_ACTION_DELETE_ITEM_MATERIAL = Material.LAVA_BUCKET;
public Material SOUND_HELP_ITEM_MATERIAL = Material.BOOK;
public Material SOUND_TOGGLE_ITEM_MATERIAL = Material.NOTE_BLOCK;
public Material SOUND_DETAILS_HELP_ITEM_MATERIAL = Material.BOOK;
// PAGES
public int MAX_ENTRIES_PER_PAGE_HELP_SUBCOMMAND = 8;
public int MAX_ENTRIES_PER_PAGE_LIST_SUBCOMMAND = 10;
public int MAX_ENTRIES_PER_PAGE_MYGROUPS_SUBCOMMAND = 10;
public int MAX_ENTRIES_PER_PAGE_INVITATIONS_SUBCOMMAND = 10;
public int MAX_ENTRIES_PER_PAGE_INVITED_SUBCOMMAND = 10;
public int MAX_ENTRIES_PER_PAGE_MODERATORS_SUBCOMMAND = 10;
public int MAX_ENTRIES_PER_PAGE_HELPERS_SUBCOMMAND = 10;
public int MAX_ENTRIES_PER_PAGE_MUTED_SUBCOMMAND = 10;
public int MAX_ENTRIES_PER_PAGE_BANNED_SUBCOMMAND = 10;

/**
 * Only stores the plugin, which getMaterial uses for logging.
 */
public SettingsManager(GroupChat plugin) {
	this.instance = plugin;
}

/**
 * Each getter gets the field's current value as its fallback, so a missing key keeps whatever the
 * field already holds. On the first load that is the initial default; on a reload it is the value
 * read last time, not the initial default. The date formatters are the exception and fall back to
 * fixed patterns.
 */
public void load(FileConfigManager config) {
	this.mainConfig = config;
	YamlConfiguration c = config.getConfig();
	MODERN_CHAT_FORMATTING = c.getBoolean("ModernChatFormatting", MODERN_CHAT_FORMATTING);
	METRICS = c.getBoolean("Metrics", METRICS);
	STORAGE_TYPE = c.getString("StorageType", STORAGE_TYPE);
	DB_HOST = c.getString("DatabaseHost", DB_HOST);
	DB_PORT = c.getInt("DatabasePort", DB_PORT);
	DB_NAME = c.getString("DatabaseName", DB_NAME);
	DB_USER = c.getString("DatabaseUser", DB_USER);
	DB_PASS = c.getString("DatabasePassword", DB_PASS);
	TIME_ZONE = c.getString("TimeZone", TIME_ZONE);
	// ZoneId.of throws a DateTimeException for an unknown zone, and ofPattern throws an
	// IllegalArgumentException for a bad pattern. Either exception ends load here, so every field
	// below keeps its earlier value.
	MESSAGES_HISTORY_DATETIME_FORMATTER = DateTimeFormatter.ofPattern(c.getString("MessagesHistoryDateTimeFormat", "yyyy-MM-dd HH:mm:ss")).withZone(ZoneId.of(TIME_ZONE));
	// contains is checked because getStringList gives an empty list, not null, for a missing key.
	// A key that is present but empty leaves no in-command formats at all.
	IN_COMMAND_DATETIME_FORMAT_PLAIN = c.contains("InCommandDateTimeFormats") ? c.getStringList("InCommandDateTimeFormats") : Arrays.asList("yyyy-MM-dd_HH:mm:ss", "yyyy-MM-dd_HH:mm");
	// A new list on each load, so formatters from an earlier load do not pile up.
	IN_COMMAND_DATETIME_FORMATTERS = new ArrayList<>();
	// These formatters have no zone, unlike the history formatter. An invalid pattern throws here
	// and ends the rest of load.
	for (String pattern : IN_COMMAND_DATETIME_FORMAT_PLAIN) IN_COMMAND_DATETIME_FORMATTERS.add(DateTimeFormatter.ofPattern(pattern));
	MESSAGES_HISTORY_ENABLED = c.getBoolean("MessagesHistoryEnabled", MESSAGES_HISTORY_ENABLED);
	MESSAGE_SAVE_INTERVAL_SECONDS = c.getInt("MessageSaveIntervalSeconds", MESSAGE_SAVE_INTERVAL_SECONDS);
	GLOBAL_HISTORY_CACHE_TIME_SECONDS = c.getInt("GlobalHistoryCacheTimeSeconds", GLOBAL_HISTORY_CACHE_TIME_SECONDS);
	MAX_HISTORY_MESSAGES_PER_SECOND = c.getInt("MaxHistoryMessagesPerSecond", MAX_HISTORY_MESSAGES_PER_SECOND);
	MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION = c.getBoolean("MessagesDeletionByCommandRequiresConfirmation", MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION);
	MESSAGES_DELETION_BY_INVENTORY_REQUIRES_CONFIRMATION = c.getBoolean("MessagesDeletionByInventoryRequiresConfirmation", MESSAGES_DELETION_BY_INVENTORY_REQUIRES_CONFIRMATION);
	SAY_COMMAND_SHORTCUT = c.getString("SayCommandShortcut", SAY_COMMAND_SHORTCUT);
	SPACE_CODE_IN_COMMANDS = c.getString("SpaceCodeInCommands", SPACE_CODE_IN_COMMANDS);
	GROUP_SHORTNAME_MAXLENGTH = c.getInt("GroupShortNameMaxLength", GROUP_SHORTNAME_MAXLENGTH);
	GROUP_DISPLAYNAME_MAXLENGTH = c.getInt("GroupDisplayNameMaxLength", GROUP_DISPLAYNAME_MAXLENGTH);
	GROUP_DESCRIPTION_MAXLENGTH = c.getInt("GroupDescriptionMaxLength", GROUP_DESCRIPTION_MAXLENGTH);
	GROUP_DEFAULT_TYPE = c.getInt("GroupDefaultType", GROUP_DEFAULT_TYPE);
	MAX_OWNED_GROUPS = c.getInt("MaxOwnedGroups", MAX_OWNED_GROUPS);
	MAX_MEMBER_GROUPS = c.getInt("MaxMemberGroups", MAX_MEMBER_GROUPS);
	ALLOW_INVITING_OFFLINE_PLAYERS = c.getBoolean("AllowInvitingOfflinePlayers", ALLOW_INVITING_OFFLINE_PLAYERS);
	ESSENTIALS_IGNORE_RESPECT = c.getBoolean("EssentialsIgnoreRespect", ESSENTIALS_IGNORE_RESPECT);
	ANNOUNCE_PLAYER_GROUP_SWITCH = c.getBoolean("AnnouncePlayerGroupSwitch", ANNOUNCE_PLAYER_GROUP_SWITCH);
	AUTO_SWITCH_GROUP_ON_LEAVE = c.getBoolean("AutoSwitchGroupOnLeave", AUTO_SWITCH_GROUP_ON_LEAVE);
	AUTO_SWITCH_GROUP_ON_KICK_AND_BAN = c.getBoolean("AutoSwitchGroupOnKickAndBan", AUTO_SWITCH_GROUP_ON_KICK_AND_BAN);
	EACH_NOTIFICATION_SOUND_REQUIRES_PERMISSION = c.getBoolean("EachNotificationSoundRequiresPermission", EACH_NOTIFICATION_SOUND_REQUIRES_PERMISSION);
	DISPLAY_INACCESSIBLE_SOUNDS_IN_SOUND_INVENTORY = c.getBoolean("DisplayInaccessibleSoundsInSoundInventory", DISPLAY_INACCESSIBLE_SOUNDS_IN_SOUND_INVENTORY);
	PLUGIN_TIPS = c.getBoolean("PluginTips", PLUGIN_TIPS);
	PLUGIN_TIPS_MODE = c.getInt("PluginTipsMode", PLUGIN_TIPS_MODE);
	POST_JOIN_INVITATIONS_NOTIFY_ENABLED = c.getBoolean("PostJoinInvitationsNotifyEnabled", POST_JOIN_INVITATIONS_NOTIFY_ENABLED);
	POST_JOIN_INVITATIONS_NOTIFY_DELAY = c.getLong("PostJoinInvitationsNotifyDelay", POST_JOIN_INVITATIONS_NOTIFY_DELAY);
	SPY_IN_CONSOLE = c.getBoolean("SpyInConsole", SPY_IN_CONSOLE);
	// The file holds these as name strings, so they go through getMaterial and not a typed getter.
	EXIT_ITEM = getMaterial(c, "ExitItem", EXIT_ITEM);
	BACK_ITEM = getMaterial(c, "BackItem", BACK_ITEM);
	MESSAGE_ACTION_DELETE_ITEM_MATERIAL = getMaterial(c, "MessageActionDeleteItemMaterial", MESSAGE_ACTION_DELETE_ITEM_MATERIAL);
	SOUND_HELP_ITEM_MATERIAL = getMaterial(c, "SoundHelpItemMaterial", SOUND_HELP_ITEM_MATERIAL);
	SOUND_TOGGLE_ITEM_MATERIAL = getMaterial(c, "SoundToggleItemMaterial", SOUND_TOGGLE_ITEM_MATERIAL);
	SOUND_DETAILS_HELP_ITEM_MATERIAL = getMaterial(c, "SoundDetailsHelpItemMaterial", SOUND_DETAILS_HELP_ITEM_MATERIAL);
	MAX_ENTRIES_PER_PAGE_HELP_SUBCOMMAND = c.getInt("MaxEntriesPerPageHelpSubCommand", MAX_ENTRIES_PER_PAGE_HELP_SUBCOMMAND);
	MAX_ENTRIES_PER_PAGE_LIST_SUBCOMMAND = c.getInt("MaxEntriesPerPageListSubCommand", MAX_ENTRIES_PER_PAGE_LIST_SUBCOMMAND);
	MAX_ENTRIES_PER_PAGE_MYGROUPS_SUBCOMMAND = c.getInt("MaxEntriesPerPageMyGroupsSubCommand", MAX_ENTRIES_PER_PAGE_MYGROUPS_SUBCOMMAND);
	MAX_ENTRIES_PER_PAGE_INVITATIONS_SUBCOMMAND = c.getInt("MaxEntriesPerPageInvitationsSubCommand", MAX_ENTRIES_PER_PAGE_INVITATIONS_SUBCOMMAND);
	MAX_ENTRIES_PER_PAGE_INVITED_SUBCOMMAND = c.getInt("MaxEntriesPerPageInvitedSubCommand", MAX_ENTRIES_PER_PAGE_INVITED_SUBCOMMAND);
	MAX_ENTRIES_PER_PAGE_MODERATORS_SUBCOMMAND = c.getInt("MaxEntriesPerPageModeratorsSubCommand", MAX_ENTRIES_PER_PAGE_MODERATORS_SUBCOMMAND);
	MAX_ENTRIES_PER_PAGE_HELPERS_SUBCOMMAND = c.getInt("MaxEntriesPerPageHelpersSubCommand", MAX_ENTRIES_PER_PAGE_HELPERS_SUBCOMMAND);
	MAX_ENTRIES_PER_PAGE_MUTED_SUBCOMMAND = c.getInt("MaxEntriesPerPageMutedSubCommand", MAX_ENTRIES_PER_PAGE_MUTED_SUBCOMMAND);
	MAX_ENTRIES_PER_PAGE_BANNED_SUBCOMMAND = c.getInt("MaxEntriesPerPageBannedSubCommand", MAX_ENTRIES_PER_PAGE_BANNED_SUBCOMMAND);
}

/**
 * Sets one key in the configuration held in memory and then writes all of it. Any other edits made
 * to the file on disk since it was last read are replaced by the values in memory.
 */
public void save() {
	mainConfig.getConfig().set("SpyInConsole", SPY_IN_CONSOLE);
	mainConfig.saveConfig();
}

/**
 * Matching ignores case because the name is upper-cased: "barrier" and "Barrier" both give
 * BARRIER. A name that is no constant, such as "barier", logs a warning and returns def.
 */
private Material getMaterial(YamlConfiguration c, String key, Material def) {
	String name = c.getString(key);
	// A missing key returns def without a warning.
	if (name == null) return def;
	try {
		return Material.valueOf(name.toUpperCase());
	} catch (IllegalArgumentException e) {
		instance.getLogger().warning("Invalid material \"" + name + "\" for " + key + " in config.yml, using " + def.name() + ".");
		return def;
	}
}

}
