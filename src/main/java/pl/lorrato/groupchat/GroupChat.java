/*
 * Main plugin class that builds and wires the shared services when the plugin is enabled and shuts
 * them down when it is disabled. onEnable creates the scheduler, utils and managers and loads the
 * managers. It then picks Adventure or legacy versions of the messenger, inventory creator and
 * item meta editor from the MODERN_CHAT_FORMATTING setting, so the managers must be loaded first.
 * It also keeps two in-memory lookups, UUID string to UUID and UUID to player name, plus one
 * cached global history inventory that a repeating task drops once it is older than the configured
 * cache time. Other classes reach each service through the getters.
 */
package pl.lorrato.groupchat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import pl.lorrato.groupchat.data.ConsoleSenderTempData;
import pl.lorrato.groupchat.integration.IVanishProvider;
import pl.lorrato.groupchat.inventories.AdventureInventoryCreator;
import pl.lorrato.groupchat.inventories.InventoryCreator;
import pl.lorrato.groupchat.inventories.LegacyInventoryCreator;
import pl.lorrato.groupchat.inventories.MessagesInventory;
import pl.lorrato.groupchat.items.AdventureItemMetaEditor;
import pl.lorrato.groupchat.items.ItemMetaEditor;
import pl.lorrato.groupchat.items.LegacyItemMetaEditor;
import pl.lorrato.groupchat.managers.Managers;
import pl.lorrato.groupchat.managers.MessagesManager;
import pl.lorrato.groupchat.managers.SettingsManager;
import pl.lorrato.groupchat.messaging.AdventureMessenger;
import pl.lorrato.groupchat.messaging.LegacyChatMessenger;
import pl.lorrato.groupchat.messaging.Messenger;
import pl.lorrato.groupchat.sound.SoundPlayer;
import pl.lorrato.groupchat.storage.Storage;
import pl.lorrato.groupchat.tabcompleters.GroupChatCommandTabCompleter;
import pl.lorrato.groupchat.utils.Utils;
import org.bstats.bukkit.Metrics;

public final class GroupChat extends JavaPlugin implements Listener {

    // INTEGRACJE
    private UniversalScheduler scheduler = null;
    private SoundPlayer soundPlayer = null;
    private Managers managers;
    private Messenger messenger;
    private InventoryCreator invCreator;
    private ItemMetaEditor itemMetaEditor;

    //PAMIEĆ
    private Utils utils;
    /**
     * Cache from the string form of a UUID to the UUID object; entries are added by
     * addKnownPlayerUUIDIfNotStored and are never removed here.
     */
    private Map<String, UUID> knownPlayersUUIDs;
    /**
     * The first name stored for each UUID; getPlayerUUIDIfAlreadyStored also searches it in
     * reverse.
     */
    private Map<UUID, String> uuidToPlayerNamesMap;

    //GUI
    private volatile MessagesInventory global_history_inv = null;
    /**
     * Epoch milliseconds of the last generation; because it starts at 0, the first timer check
     * already counts as expired.
     */
    private volatile long last_global_history_inv_gen = 0;
    private UniversalScheduler.UniversalTask cache_task = null;
    private PlayerStates playerStates = null;

    //METRYKI
    private Metrics metrics;

    // APLIKACJA
    private final ConsoleSenderTempData consoleSenderTempData = new ConsoleSenderTempData(); // Jeżeli jakieś dane chcemy przechowywać między wykonaniem jednej komendy w konsoli, a drugiej
    private GroupChatCommandTabCompleter commandTabCompleter = null;

    // KONFIGURACJA
    @Override
    public void onEnable() {
        this.playerStates = new PlayerStates();
        this.knownPlayersUUIDs = new HashMap<>();
        this.uuidToPlayerNamesMap = new HashMap<>();
        this.scheduler = new UniversalScheduler(this);
        this.utils = new Utils(this);
        this.managers = new Managers(this);
        // Must run before the setup calls below, because they read settings and messages through
        // the managers.
        managers.load();
        setupMessenger();
        setupInventoryCreator();
        setupItemMetaEditor();
        this.soundPlayer = new SoundPlayer(this);
        if (!getManagers().getIntegrationsManager().isVanishSupported()) getLogger().info("Vanish provider not found! Vanish support disabled.");
        else {
            IVanishProvider vanish = getManagers().getIntegrationsManager().getVanish();
            getLogger().info("Vanish provider found! Using " + getManagers().getIntegrationsManager().getUsedVanishPluginName());
            // The provider is cast to Listener, so any vanish provider used here must implement
            // Listener or the cast throws.
            getServer().getPluginManager().registerEvents((Listener) vanish, this);
        }
        startMetricsIfEnabled();
        startCacheTask();
    }

    @Override
    public void onDisable() {
        // Each manager flushes its pending changes before its save task is cancelled, so queued
        // writes are written out on shutdown.
        this.getManagers().getPlayerSettingsManager().savePendingChanges(); // FORCED SAVE
        this.getManagers().getPlayerSettingsManager().cancelSaveTask();
        this.getManagers().getPendingMessagesManager().savePendingMessagesToStorage();
        this.getManagers().getPendingMessagesManager().cancelSaveTask();
        this.getManagers().getGroupsManager().savePendingChanges();
        this.getManagers().getGroupsManager().cancelSaveTask();
        this.getManagers().getInvitationsManager().savePendingChanges();
        this.getManagers().getInvitationsManager().cancelSaveTask();
        stopCacheTask();
        // The storage pool is closed last, after all of the save calls above have run.
        getStorage().closePool();
    }

    // GETTERY
    public UniversalScheduler getScheduler() {
        return scheduler;
    }
    public Managers getManagers() {
        return this.managers;
    }
    public Messenger getMessenger() {
        return this.messenger;
    }
    public MessagesManager getMessages() {
        return getManagers().getMessagesManager();
    }
    public SettingsManager getSettings() {
        return getManagers().getSettingsManager();
    }
    public Storage getStorage() {
        return getManagers().getStorageManager().getStorage();
    }
    public IVanishProvider getVanish() {
        return getManagers().getIntegrationsManager().getVanish();
    }
    public Utils getUtils() {
        return this.utils;
    }
    public PlayerStates getPlayerStates() {
        return this.playerStates;
    }
    public InventoryCreator getInventoryCreator() { return this.invCreator; }
    public ItemMetaEditor getItemMetaEditor() { return this.itemMetaEditor; }
    public SoundPlayer getSoundPlayer() {
        return this.soundPlayer;
    }
    public ConsoleSenderTempData getConsoleSenderTempData() {
        return consoleSenderTempData;
    }

    // SETTERY
    public void setupMessenger() {
        // All three setup methods branch on the same MODERN_CHAT_FORMATTING flag, so the
        // messenger, inventories and item meta always use one formatting style.
        if (getSettings().MODERN_CHAT_FORMATTING) this.messenger = new AdventureMessenger();
        else this.messenger = new LegacyChatMessenger();
        this.messenger.setDefaultPrefix(getMessages().PLUGIN_PREFIX);
    }
    public void setupInventoryCreator() {
        if (getSettings().MODERN_CHAT_FORMATTING) this.invCreator = new AdventureInventoryCreator();
        else this.invCreator = new LegacyInventoryCreator();
    }
    public void setupItemMetaEditor() {
        if (getSettings().MODERN_CHAT_FORMATTING) this.itemMetaEditor = new AdventureItemMetaEditor();
        else this.itemMetaEditor = new LegacyItemMetaEditor();
    }
    public UUID getUUIDIfAlreadyStored(String uuidStr) {
        // Returns null when the string is not cached or when the map has not yet been created by
        // onEnable.
        if (this.knownPlayersUUIDs != null && this.knownPlayersUUIDs.containsKey(uuidStr)) return this.knownPlayersUUIDs.get(uuidStr);
        return null;
    }
    public void addKnownPlayerUUIDIfNotStored(UUID uuid, String uuidStr) {
        // An existing entry is never replaced; the stored key is built from uuid.toString().
        if (this.knownPlayersUUIDs != null && !this.knownPlayersUUIDs.containsKey(uuidStr)) this.knownPlayersUUIDs.put(uuid.toString(), uuid);
    }
    public String getPlayerNameIfAlreadyStored(UUID uuid) {
        if (this.uuidToPlayerNamesMap != null && this.uuidToPlayerNamesMap.containsKey(uuid)) return this.uuidToPlayerNamesMap.get(uuid);
        return null;
    }
    public UUID getPlayerUUIDIfAlreadyStored(String playerName) {
        // Linear scan using a case-insensitive match, so the cost grows with the map size; if
        // several UUIDs share a name, the first one in HashMap iteration order is returned.
        if (this.uuidToPlayerNamesMap != null) {
            for (Map.Entry<UUID, String> entry : this.uuidToPlayerNamesMap.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(playerName)) {
                    return entry.getKey();
                }
            }
        }
        return null; // Nie znaleziono gracza
    }
    public void addUUIDToPlayerNameMapping(UUID uuid, String playerName) {
        // Only the first name stored for a UUID is kept; a later name for the same UUID is
        // ignored.
        if (this.uuidToPlayerNamesMap != null && !this.uuidToPlayerNamesMap.containsKey(uuid)) this.uuidToPlayerNamesMap.put(uuid, playerName);
    }
    public void setGlobalHistoryInv(MessagesInventory inv) {
        this.global_history_inv = inv;
    }
    public MessagesInventory getGlobalHistoryInv() {
        return this.global_history_inv;
    }
    /**
     * Synchronized writer; the field is also volatile, so the unsynchronized getter used by the
     * timer sees the new value.
     */
    public synchronized void setLastGlobalHistoryInvGen(long time) {
        this.last_global_history_inv_gen = time;
    }
    public long getLastGlobalHistoryInvGen() {
        return this.last_global_history_inv_gen;
    }

    // LOGIKA APLIKACJI
    // CACHE
    public void startCacheTask() {
        // Repeating check scheduled with a delay and period of 20; the handle is kept so
        // stopCacheTask can cancel it.
        cache_task = getScheduler().runSyncTimer(() -> {
            // The cache time is converted to milliseconds: with 60 seconds, a history generated
            // 61000 ms ago exceeds 60000, so the cached inventory is dropped.
            if (System.currentTimeMillis() - getLastGlobalHistoryInvGen() >= getSettings().GLOBAL_HISTORY_CACHE_TIME_SECONDS * 1000) {
                clearMessagesCache();
            }
        }, 20L, 20L);
    }
    public void stopCacheTask() {
        if(cache_task != null) cache_task.cancel();
    }
    public void clearMessagesCache() {
        // Only clears the reference; the generation timestamp is left unchanged.
        if (getGlobalHistoryInv() != null) {
            setGlobalHistoryInv(null);
        }
    }
    // METRYKI
    private void startMetricsIfEnabled(){
        if(getSettings().METRICS) {
            // Created only when the METRICS setting is on; otherwise the field stays null.
            metrics = new Metrics(this, 28246);
        }
    }
    // KOMENDY
    public void setCommandTabCompleter(GroupChatCommandTabCompleter completer) {
        this.commandTabCompleter = completer;
    }
    // Pozwala na wywołanie dowolnej metody publicznej w klasie GroupChatCommandTabCompleter z dowolnych miejsc
    public GroupChatCommandTabCompleter getCommandTabCompleter() {
        return this.commandTabCompleter;
    }
}
