/*
 * Owns one instance of each manager, builds them in dependency order in load, and hands them out
 * through getters that return null until load has run. Config files come first because settings
 * and messages read them. Storage follows, so the player settings, invitations and groups managers
 * can load from it. Listeners are wired last, once every manager they may reach through this
 * object exists.
 */
package pl.lorrato.groupchat.managers;

import pl.lorrato.groupchat.GroupChat;

public class Managers {

// INSTANCE
private GroupChat instance;
// MANAGERS
private FileConfigManagers configManagers;
private SettingsManager settingsManager;
private MessagesManager messagesManager;
private ListenersManager listenersManager;
private SoundConfigurationsManager soundConfigurationsManager;
private StorageManager storageManager;
private PlayerTempDataManager playerTempDataManager;
private GroupsManager groupsManager;
private PlayerSettingsManager playerSettingsManager;
private IntegrationsManager integrationsManager;
private PendingMessagesManager pendingMessagesManager;
private InvitationsManager invitationsManager;

public Managers(GroupChat plugin) {
	this.instance = plugin;
}

public void load() {
	// CONFIG MANAGERS (FILES)
	this.configManagers = new FileConfigManagers(instance);
	this.configManagers.setupConfigs();
	// Runs only after setupConfigs has created all three managers; before that, reloadConfigs
	// would throw a NullPointerException.
	this.configManagers.reloadConfigs();
	
	// SETTINGS MANAGER
	this.settingsManager = new SettingsManager(instance);
	// The settings values themselves are loaded through instance.getSettings(), fed from the main
	// config manager.
	instance.getSettings().load(this.configManagers.getMainConfigManager());
	
	// MESSAGES MANAGER
	this.messagesManager = new MessagesManager(instance);
	instance.getMessages().load(this.configManagers.getLangConfigManager());
	
	// STORAGE
	this.storageManager = new StorageManager(instance);
	// setupStorage must finish before the loadAllFromStorage calls below, which read through the
	// storage manager.
	this.storageManager.setupStorage();
	
	// PLAYER SETTINGS
	this.playerSettingsManager = new PlayerSettingsManager(instance);
	this.playerSettingsManager.loadAllFromStorage();
	this.playerSettingsManager.registerSaveTask();
	
	// PENDING MESSAGES MANAGER
	this.pendingMessagesManager = new PendingMessagesManager(instance);
	this.pendingMessagesManager.startSaveTask();
	
	// INTEGRATIONS (ESSENTIALS, ETC.)
	this.integrationsManager = new IntegrationsManager(instance);
	this.integrationsManager.setupIntegrations();
	
	// INVITATIONS MANAGER
	this.invitationsManager = new InvitationsManager(instance);
	this.invitationsManager.loadAllFromStorage();
	// Each manager that batches saves starts its repeating async task right after loading, so
	// queued changes are flushed from then on.
	this.invitationsManager.registerSaveTask();
	
	// SOUNDS MANAGER
	this.soundConfigurationsManager = new SoundConfigurationsManager(instance);
	this.soundConfigurationsManager.load();
	
	// GROUPS MANAGER
	this.groupsManager = new GroupsManager(instance);
	this.groupsManager.loadAllGroupsFromStorage();
	// Groups load after integrations, invitations and sounds, but still before listeners that
	// react to group changes are registered.
	this.groupsManager.registerSaveTask();
	
	// PLAYER TEMP DATA
	this.playerTempDataManager = new PlayerTempDataManager();
	
	// LISTENERS MANAGER
	this.listenersManager = new ListenersManager(instance);
	// Listeners come after settings are loaded, because setupListeners reads SAY_COMMAND_SHORTCUT.
	this.listenersManager.setupListeners();
}

public SettingsManager getSettingsManager() {
	return this.settingsManager;
}

public MessagesManager getMessagesManager() {
	return this.messagesManager;
}

public FileConfigManagers getConfigManagers() {
	return this.configManagers;
}

public ListenersManager getListenersManager() {
	return this.listenersManager;
}

public StorageManager getStorageManager() {
	return this.storageManager;
}

public SoundConfigurationsManager getSoundConfigurationsManager() {
	return this.soundConfigurationsManager;
}

public PlayerTempDataManager getPlayerTempDataManager() {
	return this.playerTempDataManager;
}

public GroupsManager getGroupsManager() {
	return this.groupsManager;
}

public PlayerSettingsManager getPlayerSettingsManager() {
	return this.playerSettingsManager;
}

public IntegrationsManager getIntegrationsManager() {
	return this.integrationsManager;
}

public PendingMessagesManager getPendingMessagesManager() {
	return this.pendingMessagesManager;
}

public InvitationsManager getInvitationsManager() {
	return this.invitationsManager;
}
}
