/*
 * Holds every text of the group chat's language file as a public field that other code reads
 * directly. load walks this class's public fields by reflection. For each field typed exactly
 * String, it reads the config key equal to the field's name, so a field name and its key must
 * match character for character. Fields typed List<String> are not reached by that loop and are
 * read one by one with getStringList at the end of load. Until load runs every field is null. Each
 * later call overwrites the values in place, so a reload replaces the texts without building a new
 * instance.
 */
package pl.lorrato.groupchat.managers;

import java.lang.reflect.Field;
import java.util.List;

import pl.lorrato.groupchat.GroupChat;

/**
 * Instancja przetrzymująca {@link String}-i czatu grupowego z pliku
 * językowego.<br>
 * Wykorzystuje Reflection API do załadowania {@link String}-ów z configu, ;-)
 */
public class MessagesManager {

	/**
	 * The field name is the lookup key: load fills PLUGIN_PREFIX from the key "PLUGIN_PREFIX", so
	 * renaming this or any other String field here changes which language-file entry fills it.
	 */
	public String PLUGIN_PREFIX;
	public String GROUP_PREFIX;
	/**
	 * MESSAGE_FORMAT and the rank-specific variants below are separate keys, and load fills each
	 * from its own entry, so there is no fallback from one rank's format to another's.
	 */
	public String MESSAGE_FORMAT;
	public String MESSAGE_FORMAT_HELPER;
	public String MESSAGE_FORMAT_MODERATOR;
	public String MESSAGE_FORMAT_TRUSTED_MODERATOR;
	public String MESSAGE_FORMAT_OWNER;
	public String SPY_MESSAGE_FORMAT;
	public String GROUP_DISPLAY_LIST_FORMAT;

	// Nazwy
	public String GROUP_TYPE_PUBLIC;
	public String GROUP_TYPE_PRIVATE;

	// Inne wiadomości
	public String INFO_NO_PERMISSION;
	public String INFO_ENTER_GROUP_NAME;
	public String INFO_ENTER_PLAYER_NAME;
	public String INFO_PLAYER_ALREADY_OWNER;
	public String INFO_PLAYER_ALREADY_MEMBER;
	public String INFO_YOU_NOT_MEMBER;
	public String INFO_YOU_NOT_MEMBER_SELECTED_GROUP;
	public String INFO_YOU_NOT_OWNER;
	public String INFO_NO_REQUIRED_RANK;
	public String INFO_YOU_MEMBER;
	public String INFO_OWNER_CANNOT_LEAVE;
	public String INFO_GROUP_CREATED;
	public String INFO_GROUP_NOT_EXISTS;
	public String INFO_GROUP_EXISTS;
	public String INFO_GROUP_DELETED;
	public String INFO_GROUP_DELETED_MEMBER;
	public String INFO_GROUP_NOT_ACTIVE;
	public String INFO_PLAYER_NOT_ONLINE;
	public String INFO_PLAYER_NOT_FOUND;
	public String INFO_PLAYER_IN_GROUP;
	public String INFO_PLAYER_NOT_IN_GROUP;
	public String INFO_PLAYER_INVITED;
	public String INFO_INVITATION_GET;
	public String INFO_PLAYER_JOINED;
	public String INFO_YOU_JOINED;
	public String INFO_YOU_LEFT_GROUP;
	public String INFO_PLAYER_LEFT_GROUP;
	public String INFO_PLAYER_KICKED;
	public String INFO_YOU_KICKED;
	public String INFO_YOU_NOW_BANNED;
	public String INFO_YOU_NOW_UNBANNED;
	public String INFO_YOU_BANNED;
	public String INFO_PLAYER_IS_BANNED;
	public String INFO_PLAYER_NOT_BANNED;
	public String INFO_PLAYER_NOW_BANNED;
	public String INFO_PLAYER_NOW_UNBANNED;
	public String INFO_MAX_OWNED_GROUPS;
	public String INFO_MAX_MEMBER_GROUPS;
	/**
	 * Unlike the String fields around it, this list is not set by the reflection loop; load
	 * assigns it explicitly with getStringList, and a List<String> field left out of load stays
	 * null.
	 */
	public List<String> INFO_GROUP_INFO;
	public String INFO_YOU_NOT_PLAYER;
	public String INFO_NOT_INVITED_THIS_GROUP;
	public String INFO_NOT_INVITED;
	public String INFO_NO_GROUPS;
	public String INFO_NO_PAGE;
	public String INFO_NO_GROUP_NUMBER;
	public String INFO_ALREADY_CURRENT_GROUP;
	public String INFO_YOU_GROUP_SWITCHED;
	public String INFO_YOU_GROUP_SHOW_ON;
	public String INFO_YOU_GROUP_SHOW_OFF;
	public String INFO_PLAYER_GROUP_SWITCHED;
	public String INFO_TYPE_NUMBER;
	public String INFO_TYPE_SHORTNAME;
	public String INFO_GROUP_PRIVATE_NEED_INVITATION;
	public String INFO_OWNER_SET;
	public String INFO_TYPE_SET;
	public String INFO_SAY_EMPTY;
	public String INFO_PLUGIN_RELOADED;
	public String INFO_ERROR;
	public String INFO_SOUND_NOTIFICATIONS_ENABLED;
	public String INFO_SOUND_NOTIFICATIONS_DISABLED;
	public String INFO_SOUND_CHANGED;
	public String INFO_SPY_ENABLED;
	public String INFO_SPY_DISABLED;
	public String INFO_TIPS_NOW_ENABLED;
	public String INFO_TIPS_NOW_DISABLED;
	public String INFO_MESSAGES_NOW_ENABLED;
	public String INFO_MESSAGES_NOW_DISABLED;
	public String INFO_SOUND_CHANGE_TIP;
	public String INFO_GROUP_ALREADY_SHOWN;
	public String INFO_GROUP_ALREADY_HIDDEN;
	public String INFO_MESSAGES_DELETED;
	public String INFO_MESSAGES_HISTORY_DISABLED;
	public String INFO_NO_ACTIVE_GROUP;
	public String INFO_PLEASE_WAIT;
	public String INFO_MESSAGES_QUERY_INVALID_DATETIME_FORMAT;
	public String INFO_MESSAGES_QUERY_INVALID_EXPRESSION;
	public String INFO_MESSAGES_QUERY_INVALID_MESSAGE_ID;
	public String INFO_MESSAGES_QUERY_INVALID_GROUP;
	public String INFO_MESSAGES_QUERY_INVALID_PLAYER;
	public String INFO_NO_MESSAGES;
	public String INFO_DELETE_NO_MESSAGES;
	public String INFO_DELETE_CONFIRMATION_REQUIRED;
	public String INFO_DELETE_CONFIRMATION_NO_MESSAGES;
	public String INFO_DISPLAYNAME_SET;
	public String INFO_NAME_SET;
	public String INFO_DESCRIPTION_SET;
	public String INFO_PLAYER_KICKED_ACTOR;
	public String INFO_PLAYER_BANNED_ACTOR;
	public String INFO_PLAYER_UNBANNED_ACTOR;
	public String INFO_MESSAGES_DISABLED;
	public String INFO_PLAYER_ALREADY_INVITED;
	public String INFO_VALUE_TOO_LONG;
	public String INFO_YOU_REJECTED_INVITATION;
	public String INFO_PLAYER_REJECTED_INVITATION;
	public String INFO_INVITED_ENTRY;
	public String INFO_INVITED_NONE;
	public String INFO_INVITATIONS_ENTRY;
	public String INFO_INVITATIONS_NONE;
	public String INFO_PLAYER_INVITATION_REVOKED;
	public String INFO_PLAYER_NOT_INVITED;
	public String INFO_INVITATIONS_NOTIFY;
	/**
	 * Single-line help texts are Strings and are filled by the reflection loop; the multi-line
	 * ones further down are lists and need their own read in load.
	 */
	public String HELP_COMMAND_CREATE;
	public String HELP_COMMAND_INVITE;
	public String HELP_COMMAND_KICK;
	public String HELP_COMMAND_BAN;
	public String HELP_COMMAND_DELETE;
	public String HELP_COMMAND_LEAVE;
	public String HELP_COMMAND_SAY;
	public String HELP_COMMAND_JOIN;
	public String HELP_COMMAND_INFO;
	public String HELP_COMMAND_RELOAD;
	public String HELP_COMMAND_LIST;
	public String HELP_COMMAND_SWITCH;
	public String HELP_COMMAND_SHOW;
	public String HELP_COMMAND_HIDE;
	public String HELP_COMMAND_MY_GROUPS;
	public String HELP_COMMAND_SET_OWNER;
	public String HELP_COMMAND_SET_TYPE;
	public String HELP_COMMAND_TIPS;
	public String HELP_COMMAND_TOGGLE;
	public String HELP_COMMAND_SOUND;
	public String HELP_COMMAND_SPY;
	/**
	 * List-typed help texts hold one element per chat line, and each needs its own getStringList
	 * line in load because the reflection loop skips every type other than String.
	 */
	public List<String> HELP_COMMAND_HISTORY;
	public List<String> HELP_COMMAND_HISTORY_ADMIN;
	public List<String> HELP_COMMAND_CONFIRM;
	public List<String> HELP_COMMAND_DELETEHISTORY;
	public List<String> HELP_COMMAND_SETDISPLAYNAME;
	public List<String> HELP_COMMAND_SETNAME;
	public List<String> HELP_COMMAND_SETDESCRIPTION;
	public String HELP_COMMAND_INVITED;
	public String HELP_COMMAND_REJECT;
	public String HELP_COMMAND_INVITATIONS;
	public String HELP_COMMAND_REVOKE;

	// Interfejs graficzny
	public String INV_SOUND_DETAILS_TITLE;
	/**
	 * Inventory titles and item names in this block are Strings filled by the loop, while the lore
	 * entries are lists that load reads explicitly, one element per lore line.
	 */
	public String INV_BACK_ITEM_DISPLAYNAME;
	public String INV_SOUND_DETAILS_HELP_ITEM_NAME;
	public List<String> INV_SOUND_DETAILS_HELP_ITEM_LORE;
	public List<String> INV_SOUND_ITEM_LORE;
	public String INV_SOUND_ITEM_NAME;
	public String INV_NEXT_PAGE;
	public String INV_PREVIOUS_PAGE;
	public String INV_PAGE_NUMBER;
	public String INV_EXIT_ITEM_DISPLAYNAME;
	public String INV_SOUND_TITLE;
	public String INV_SOUND_HELP_ITEM_NAME;
	public List<String> INV_SOUND_HELP_ITEM_LORE;
	public List<String> INV_SOUND_TOGGLE_ITEM_LORE;
	public String INV_SOUND_TOGGLE_ITEM_NAME;
	public String INV_SOUND_ACTIVE_INDICATION;
	public String INV_MESSAGES_HISTORY_MESSAGE_ENTRY_NAME;
	public String INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MESSAGE_LINE;
	public String INV_MESSAGES_HISTORY_MESSAGE_ENTRY_DATE;
	public List<String> INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MORE;
	public String INV_MESSAGES_HISTORY_TITLE;
	public String INV_MESSAGE_ACTIONS_TITLE;
	public String INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_DISPLAYNAME;
	public List<String> INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE;
	public List<String> INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE_CONFIRMATION;

	// Wiadomości podpowiadania nazw e.t.c.
	public String TABCOMPLETE_EMPTY_PLAYER_NAME;
	/**
	 * Tab-completion placeholders are all plain Strings, so reflection fills every one of them and
	 * none needs a line of its own in load.
	 */
	public String TABCOMPLETE_EMPTY_MESSAGE_NUMBER;
	public String TABCOMPLETE_EMPTY_MESSAGE_TEXT;
	public String TABCOMPLETE_EMPTY_MESSAGE_ID;
	public String TABCOMPLETE_EMPTY_MESSAGE_IDS_GROUP;
	public String TABCOMPLETE_EMPTY_DATETIME;
	public String TABCOMPLETE_EMPTY_START_DATETIME;
	public String TABCOMPLETE_EMPTY_END_DATETIME;
	public String TABCOMPLETE_EMPTY_PLAYER_NAMES_PAIR;
	public String TABCOMPLETE_EMPTY_GROUP_NUMBER;
	public String TABCOMPLETE_EMPTY_GROUP_SHORTNAME;
	public String TABCOMPLETE_EMPTY_GROUP_DISPLAYNAME;
	public String TABCOMPLETE_EMPTY_GROUP_DESCRIPTION;
	public String TABCOMPLETE_EMPTY_PAGE_NUMBER;

	/**
	 * Headers and footers are lists so each can span several chat lines; all ten are assigned
	 * explicitly near the end of load.
	 */
	public List<String> INFO_HELP_HEADER;
	public List<String> INFO_INVITATIONS_HEADER;
	public List<String> INFO_INVITED_HEADER;
	public List<String> INFO_MYGROUPS_HEADER;
	public List<String> INFO_ALLGROUPS_HEADER;
	public List<String> INFO_HELP_FOOTER;
	public List<String> INFO_INVITATIONS_FOOTER;
	public List<String> INFO_INVITED_FOOTER;
	public List<String> INFO_MYGROUPS_FOOTER;
	public List<String> INFO_ALLGROUPS_FOOTER;

	/**
	 * Role listing headers and footers, like the other lists, depend on the explicit getStringList
	 * calls at the end of load.
	 */
	public List<String> INFO_GROUP_MODERATORS_HEADER;
	public List<String> INFO_GROUP_MODERATORS_FOOTER;
	public List<String> INFO_GROUP_HELPERS_HEADER;
	public List<String> INFO_GROUP_HELPERS_FOOTER;
	public List<String> INFO_GROUP_MUTED_HEADER;
	public List<String> INFO_GROUP_MUTED_FOOTER;
	public List<String> INFO_GROUP_BANNED_HEADER;
	public List<String> INFO_GROUP_BANNED_FOOTER;

	/**
	 * Per-entry and empty-list texts for role listings are plain Strings, so the reflection loop
	 * fills them without any extra line in load.
	 */
	public String INFO_GROUP_MODERATORS_ENTRY;
	public String INFO_GROUP_MODERATORS_TRUSTED_ENTRY;
	public String INFO_GROUP_HELPERS_ENTRY;
	public String INFO_GROUP_MUTED_ENTRY;
	public String INFO_MUTED_NONE;
	public String INFO_BANNED_NONE;
	public String INFO_GROUP_MODERATORS_NONE;
	public String INFO_GROUP_HELPERS_NONE;
	public String INFO_GROUP_BANNED_ENTRY;

	/**
	 * Rank change texts are looked up under their exact field names, so a language file must use
	 * these names verbatim for the fields to be filled.
	 */
	public String INFO_PLAYER_ALREADY_MODERATOR;
	public String INFO_PLAYER_ALREADY_TRUSTED_MODERATOR;
	public String INFO_PLAYER_NOW_MODERATOR;
	public String INFO_PLAYER_NOW_TRUSTED_MODERATOR;
	public String INFO_PLAYER_NOW_NOT_MODERATOR;
	public String INFO_PLAYER_NOW_NOT_TRUSTED_MODERATOR;
	public String INFO_PLAYER_NOT_MODERATOR;
	public String INFO_PLAYER_NOT_TRUSTED_MODERATOR;

	public String INFO_PLAYER_ALREADY_HELPER;
	public String INFO_PLAYER_NOT_HELPER;
	public String INFO_PLAYER_NOW_HELPER;
	public String INFO_PLAYER_NOW_NOT_HELPER;

	public String INFO_PLAYER_ALREADY_MUTED;
	public String INFO_CANNOT_MUTE_YOURSELF;
	public String INFO_CANNOT_UNMUTE_YOURSELF;
	public String INFO_PLAYER_NOW_MUTED;
	public String INFO_YOU_NOW_MUTED;
	public String INFO_CANNOT_MUTE_HIGHER_RANK;
	public String INFO_CANNOT_KICK_HIGHER_RANK;
	public String INFO_CANNOT_BAN_HIGHER_RANK;
	public String INFO_YOU_NOW_UNMUTED;
	public String INFO_YOU_MUTED_CANNOT_SEND;
	public String INFO_PLAYER_NOW_UNMUTED;
	public String INFO_PLAYER_NOT_MUTED;

	public String INFO_GROUP_CHAT_NOW_LOCKED;
	public String INFO_GROUP_CHAT_ALREADY_LOCKED;
	public String INFO_GROUP_CHAT_NOW_UNLOCKED;
	public String INFO_GROUP_CHAT_NOT_LOCKED;
	public String INFO_GROUP_CHAT_LOCKED_CANNOT_SEND;

	public String HELP_COMMAND_HELPERS;
	public String HELP_COMMAND_HELPERS_ADD;
	public String HELP_COMMAND_HELPERS_REMOVE;
	public String HELP_COMMAND_MODERATORS;
	public String HELP_COMMAND_MODERATORS_ADD;
	public String HELP_COMMAND_MODERATORS_REMOVE;
	public String HELP_COMMAND_MODERATORS_TRUST;
	public String HELP_COMMAND_MODERATORS_UNTRUST;
	public String HELP_COMMAND_MUTE;
	public String HELP_COMMAND_UNMUTE;
	public String HELP_COMMAND_CHATLOCK;
	public String HELP_COMMAND_CHATUNLOCK;
	public String HELP_COMMAND_MUTED;
	public String HELP_COMMAND_BANNED;

	private GroupChat instance;

	// ---------------------------------------
	// CONSTRUCTORS 
	// ---------------------------------------
	public MessagesManager(GroupChat plugin) {
		// No text is read here, so every message field stays null until load is called.
		instance = plugin;
	}

	// ---------------------------------------
	// PUBLIC METHODS
	// ---------------------------------------
	/**
	 * Ładuje wartości z podanego {@link FileConfigManager} reflection'em do
	 * pól tej klasy
	 * 
	 * @param lang
	 *            {@link FileConfigManager}
	 */
	public void load(FileConfigManager lang) {
		// getFields returns only public fields, including inherited public ones, so the private
		// instance field is never touched and a text field made non-public would no longer be
		// loaded.
		Field[] fields = this.getClass().getFields();
		// getFields gives no guaranteed order, but each field is set independently, so the order
		// has no effect on the result.
		for (Field field : fields) {
			// Exact type comparison: List<String> fields fail it and are handled after the loop,
			// and a field declared with any other type would be skipped entirely.
			if (field.getType().equals(String.class)) {
				String name = field.getName();
				try {
					// Stores the value read for the key equal to the field name, e.g. field
					// INFO_ERROR receives getString("INFO_ERROR"); getConfig is called anew for
					// every field.
					field.set(this, lang.getConfig().getString(name));
				} catch (IllegalArgumentException e) {
					// A failure is only printed and the loop continues with the next field, so
					// this field keeps its previous value, which is null on the first load.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		// From here each list field is read under its own key, since the loop above handled only
		// String fields; the order of these assignments does not matter because none of them reads
		// another field.
		INFO_GROUP_INFO = lang.getConfig().getStringList("INFO_GROUP_INFO");
		INFO_INVITED_ENTRY = lang.getConfig().getString("INFO_INVITED_ENTRY");
		INFO_INVITED_NONE = lang.getConfig().getString("INFO_INVITED_NONE");
		INFO_MYGROUPS_HEADER = lang.getConfig().getStringList("INFO_MYGROUPS_HEADER");
		INFO_ALLGROUPS_HEADER = lang.getConfig().getStringList("INFO_ALLGROUPS_HEADER");
		INFO_INVITED_HEADER = lang.getConfig().getStringList("INFO_INVITED_HEADER");
		INFO_INVITATIONS_HEADER = lang.getConfig().getStringList("INFO_INVITATIONS_HEADER");
		INFO_HELP_HEADER = lang.getConfig().getStringList("INFO_HELP_HEADER");
		INFO_MYGROUPS_FOOTER = lang.getConfig().getStringList("INFO_MYGROUPS_FOOTER");
		INFO_ALLGROUPS_FOOTER = lang.getConfig().getStringList("INFO_ALLGROUPS_FOOTER");
		INFO_INVITED_FOOTER = lang.getConfig().getStringList("INFO_INVITED_FOOTER");
		INFO_INVITATIONS_FOOTER = lang.getConfig().getStringList("INFO_INVITATIONS_FOOTER");
		INFO_HELP_FOOTER = lang.getConfig().getStringList("INFO_HELP_FOOTER");
		INFO_INVITATIONS_ENTRY = lang.getConfig().getString("INFO_INVITATIONS_ENTRY");
		INFO_INVITATIONS_NONE = lang.getConfig().getString("INFO_INVITATIONS_NONE");
		INFO_INVITATIONS_NOTIFY = lang.getConfig().getString("INFO_INVITATIONS_NOTIFY");
		INFO_PLAYER_INVITATION_REVOKED = lang.getConfig().getString("INFO_PLAYER_INVITATION_REVOKED");
		// Lore lists for the sound menus, one list element per line of item lore.
		INV_SOUND_DETAILS_HELP_ITEM_LORE = lang.getConfig().getStringList("INV_SOUND_DETAILS_HELP_ITEM_LORE");
		INV_SOUND_ITEM_LORE = lang.getConfig().getStringList("INV_SOUND_ITEM_LORE");
		INV_SOUND_HELP_ITEM_LORE = lang.getConfig().getStringList("INV_SOUND_HELP_ITEM_LORE");
		INV_SOUND_TOGGLE_ITEM_LORE = lang.getConfig().getStringList("INV_SOUND_TOGGLE_ITEM_LORE");
		INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MORE = lang.getConfig().getStringList("INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MORE");
		INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE = lang.getConfig().getStringList("INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE");
		INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE_CONFIRMATION = lang.getConfig().getStringList("INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE_CONFIRMATION");
		INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MORE = lang.getConfig().getStringList("INV_MESSAGES_HISTORY_MESSAGE_ENTRY_MORE");
		// Help entries for the history, confirmation and renaming commands are lists, so they are
		// read here rather than by the reflection loop.
		HELP_COMMAND_HISTORY = lang.getConfig().getStringList("HELP_COMMAND_HISTORY");
		HELP_COMMAND_HISTORY_ADMIN = lang.getConfig().getStringList("HELP_COMMAND_HISTORY_ADMIN");
		HELP_COMMAND_CONFIRM = lang.getConfig().getStringList("HELP_COMMAND_CONFIRM");
		HELP_COMMAND_DELETEHISTORY = lang.getConfig().getStringList("HELP_COMMAND_DELETEHISTORY");
		HELP_COMMAND_SETDISPLAYNAME = lang.getConfig().getStringList("HELP_COMMAND_SETDISPLAYNAME");
		HELP_COMMAND_SETNAME = lang.getConfig().getStringList("HELP_COMMAND_SETNAME");
		HELP_COMMAND_SETDESCRIPTION = lang.getConfig().getStringList("HELP_COMMAND_SETDESCRIPTION");
		// Any List<String> field added to the class needs a matching line in this block, or it
		// remains null after load.
		INFO_GROUP_MODERATORS_HEADER = lang.getConfig().getStringList("INFO_GROUP_MODERATORS_HEADER");
		INFO_GROUP_MODERATORS_FOOTER = lang.getConfig().getStringList("INFO_GROUP_MODERATORS_FOOTER");
		INFO_GROUP_HELPERS_HEADER = lang.getConfig().getStringList("INFO_GROUP_HELPERS_HEADER");
		INFO_GROUP_HELPERS_FOOTER = lang.getConfig().getStringList("INFO_GROUP_HELPERS_FOOTER");
		INFO_GROUP_MUTED_HEADER = lang.getConfig().getStringList("INFO_GROUP_MUTED_HEADER");
		INFO_GROUP_MUTED_FOOTER = lang.getConfig().getStringList("INFO_GROUP_MUTED_FOOTER");
		INFO_GROUP_BANNED_HEADER = lang.getConfig().getStringList("INFO_GROUP_BANNED_HEADER");
		INFO_GROUP_BANNED_FOOTER = lang.getConfig().getStringList("INFO_GROUP_BANNED_FOOTER");
	}
}
