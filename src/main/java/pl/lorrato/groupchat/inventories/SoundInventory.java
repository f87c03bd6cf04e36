/*
 * Builds a paged chest menu that lists each configured notification sound for one player, and maps
 * clicked slots to actions. load() walks the sound configuration map and fills up to 45 item slots
 * per 54-slot page. It records the left, right and shift-right click callers for each page
 * inventory, and the menu's caller getters later look up the clicked inventory and slot. Each page
 * also gets exit, toggle and help items, plus previous or next arrows where needed. Most actions
 * run on the scheduler and move the player through PlayerStates values while inventories close and
 * open.
 */
package pl.lorrato.groupchat.inventories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.PlayerStates;
import pl.lorrato.groupchat.data.InventoryLoadResult;
import pl.lorrato.groupchat.data.PlayerSettings;
import pl.lorrato.groupchat.items.ItemMetaEditor;
import pl.lorrato.groupchat.sound.SoundConfiguration;

public class SoundInventory implements Menu {

    /**
     * Page inventories in order, where list index 0 is page 1; load() replaces the list, so a
     * second load drops the old pages.
     */
    private List<Inventory> pages = new ArrayList<>();
    /**
     * Disc materials that sound items draw their icon from at random, fetched once per menu in the
     * constructor.
     */
    private List<Material> discs = new ArrayList<>();
    private Player player;
    private GroupChat instance;

    /**
     * Only stores the plugin and the viewer; no inventory exists until load() runs.
     */
    public SoundInventory(GroupChat plugin, final Player player){
        this.instance = plugin;
        this.player = player;

        this.discs = instance.getUtils().getMaterialUtils().getMusicDiscsMaterials();
    }

    private Player getPlayer() {
        return player;
    }

    /**
     * Builds a new exit item from the configured material with the configured display name, so
     * each page gets its own stack.
     */
    private ItemStack getExitItem(){
        ItemStack exitItem = new ItemStack(instance.getSettings().EXIT_ITEM);
        final ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();

        ItemMeta itemMeta = exitItem.getItemMeta();

        itemMeta = itemMetaEditor.setDisplayName(itemMeta, instance.getMessages().INV_EXIT_ITEM_DISPLAYNAME);

        exitItem.setItemMeta(itemMeta);
        return exitItem;
    }

    /**
     * Puts the exit item and its left-click action in the first slot of the bottom row, which is
     * slot 45 for the 54-slot pages used here.
     */
    private void addExitItem(final Inventory inv, final Map<Integer, Caller> leftPageCallers){
        // Sets CLOSING_GUI before closeInventory so that anything reading the state during the
        // close sees it, then sets IDLE once the close has been requested.
        Caller left = (player) -> instance.getScheduler().runSyncForEntity(() -> {
            instance.getPlayerStates().setState(player, PlayerStates.State.CLOSING_GUI);
            player.closeInventory();
            instance.getPlayerStates().setState(player, PlayerStates.State.IDLE);
        }, player);

        leftPageCallers.put(inv.getSize()-9, left);
        inv.setItem(inv.getSize()-9, getExitItem());
    }

    /**
     * Returns PLAYER_SETTINGS_INACCESSIBLE without building pages if the viewer has no settings,
     * and SUCCESS otherwise, even when no sounds are configured.
     */
    @Override
    public InventoryLoadResult load() {
        // 54 slots are six rows: rows one to five (slots 0 to 44) hold sounds and row six holds
        // the controls.
        Inventory inv = instance.getInventoryCreator().createInventory(null, 54, instance.getMessages().INV_SOUND_TITLE);

        // Starts from an empty page list so that page numbers passed to get() match this load
        // only.
        pages = new ArrayList<>();
        final Map<Integer, SoundConfiguration> soundConfigurations = instance.getManagers().getSoundConfigurationsManager().getConfigurationMap();

        final UUID playerUUID = getPlayer().getUniqueId();
        final PlayerSettings playerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(playerUUID);

        // The sound items compare against this player's selected sound number, so the menu cannot
        // be built without it.
        if(playerSettings == null){
            instance.getLogger().warning("Can't create a sound inventory for player " + playerUUID.toString() + " (" + getPlayer().getName() + "). Player settings can't be accessed.");
            return InventoryLoadResult.PLAYER_SETTINGS_INACCESSIBLE;
        }

        // count is the 1-based position of the next sound on the current page, so the item goes to
        // slot count - 1; pagesCount is the 1-based number of the page being filled.
        int count = 1;
        int pagesCount = 1;

        Iterator<Map.Entry<Integer, SoundConfiguration>> it = soundConfigurations.entrySet().iterator();

        Map<Integer, Caller> leftPageCallers = new HashMap<>();
        Map<Integer, Caller> rightPageCallers = new HashMap<>();
        Map<Integer, Caller> shiftRightPageCallers = new HashMap<>();

        final ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();

        final ItemStack helpItem = new ItemStack(instance.getSettings().SOUND_HELP_ITEM_MATERIAL);
        ItemMeta helpItemMeta = helpItem.getItemMeta();
        helpItemMeta = itemMetaEditor.setDisplayName(helpItemMeta, instance.getMessages().INV_SOUND_HELP_ITEM_NAME);
        helpItemMeta = itemMetaEditor.setLore(helpItemMeta, instance.getMessages().INV_SOUND_HELP_ITEM_LORE);
        helpItem.setItemMeta(helpItemMeta);

        // The help and toggle items are placed on the first page here and set again on each page
        // when that page is finished.
        inv.setItem(49, helpItem);

        final ItemStack toggleItem = new ItemStack(instance.getSettings().SOUND_TOGGLE_ITEM_MATERIAL);
        ItemMeta toggleItemMeta = toggleItem.getItemMeta();
        toggleItemMeta = itemMetaEditor.setDisplayName(toggleItemMeta, instance.getMessages().INV_SOUND_TOGGLE_ITEM_NAME);
        toggleItemMeta = itemMetaEditor.setLore(toggleItemMeta, instance.getMessages().INV_SOUND_TOGGLE_ITEM_LORE);
        toggleItem.setItemMeta(toggleItemMeta);

        inv.setItem(48, toggleItem);

        // Reads the clicker's settings at click time, not the settings loaded for the menu, and
        // flips the notification sound flag only if the clicker has groupchat.sound.toggle.
        Caller toggleItemLeftClick = player -> {
            instance.getPlayerStates().setState(player, PlayerStates.State.CLOSING_GUI);

            PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUniqueId());

            instance.getScheduler().runSyncForEntity(() -> {
                player.closeInventory();

                if(player.hasPermission("groupchat.sound.toggle")) {
                    boolean sound_enabled = settings.isMessageNotificationSoundEnabled();
                    sound_enabled = !sound_enabled;
                    settings.setMessageNotificationSoundEnabled(sound_enabled);

                    instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(settings);

                    String sound_message = sound_enabled ? instance.getMessages().INFO_SOUND_NOTIFICATIONS_ENABLED : instance.getMessages().INFO_SOUND_NOTIFICATIONS_DISABLED;
                    instance.getMessenger().sendMessage(player, sound_message);
                }else{
                    instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);
                }

                instance.getPlayerStates().setState(player, PlayerStates.State.IDLE);
            }, player);
        };

        // With no sound configurations the menu is a single page holding only the help, toggle and
        // exit items, and it has no right or shift-right callers.
        if(!it.hasNext()){
            inv.setItem(49, helpItem);

            inv.setItem(48, toggleItem);
            leftPageCallers.put(48, toggleItemLeftClick);

            addExitItem(inv, leftPageCallers);

            pages.add(inv);
            leftClickCallers.put(inv, leftPageCallers);
            rightClickCallers.put(inv, rightPageCallers);
            shiftRightClickCallers.put(inv, shiftRightPageCallers);

            return InventoryLoadResult.SUCCESS;
        }

        while(it.hasNext()) {
            Map.Entry<Integer, SoundConfiguration> entry = it.next();
            final Integer soundID = entry.getKey();

            // Per-sound permission node, such as groupchat.sound.3 for sound id 3.
            final String soundPermission = "groupchat.sound." + soundID;
            final boolean playerHasPermission = getPlayer().hasPermission(soundPermission);

            // A sound is shown when permissions are not required per sound, when inaccessible
            // sounds are set to be displayed, or when the player holds the node; hidden sounds
            // take no slot.
            final boolean soundItemDisplayed = !instance.getSettings().EACH_NOTIFICATION_SOUND_REQUIRES_PERMISSION || (instance.getSettings().EACH_NOTIFICATION_SOUND_REQUIRES_PERMISSION &&
                    instance.getSettings().DISPLAY_INACCESSIBLE_SOUNDS_IN_SOUND_INVENTORY) || playerHasPermission;

            if(soundItemDisplayed) {
                SoundConfiguration soundConfig = entry.getValue();

                // Picks a disc index in the range from 0 to discs.size() - 1 through the plugin's
                // random helper, so the icons can differ on each load.
                ItemStack item = new ItemStack(discs.get(instance.getUtils().getMainUtils().getRandomInt(0, discs.size() - 1)));
                ItemMeta meta = item.getItemMeta();

                List<String> lore = new ArrayList<>();

                if (soundConfig.getDescription() != null && !soundConfig.getDescription().isEmpty()) {
                    lore.addAll(soundConfig.getDescription());
                }

                List<String> finalLore = new ArrayList<>(lore);

                // Shown sounds the player cannot use get a blank line and the no-permission
                // message after the description.
                if (instance.getSettings().EACH_NOTIFICATION_SOUND_REQUIRES_PERMISSION && !playerHasPermission) {
                    finalLore.add(" ");
                    finalLore.add(instance.getMessages().INFO_NO_PERMISSION);
                }

                String displayName = "";
                String soundNameToDisplayAtPlaceholder = "";

                // <soundName> becomes the internal name of the first sound in the configuration,
                // or an empty string if it has none.
                if (soundConfig.getSounds().size() > 0) {
                    soundNameToDisplayAtPlaceholder = soundConfig.getSounds().get(0).getSoundInternalName();
                }

                if (soundConfig.getDisplayName() != null && !soundConfig.getDisplayName().isEmpty()) {
                    // For example, a display name of "Sound <soundNumber>" for id 3 becomes "Sound
                    // 3"; without a configured name the INV_SOUND_ITEM_NAME message is used as the
                    // template.
                    displayName = soundConfig.getDisplayName().replaceAll("<soundName>", soundNameToDisplayAtPlaceholder).replaceAll("<soundNumber>", String.valueOf(soundConfig.getId()));
                } else {
                    displayName = instance.getMessages().INV_SOUND_ITEM_NAME.replaceAll("<soundName>", soundNameToDisplayAtPlaceholder).replaceAll("<soundNumber>", String.valueOf(soundConfig.getId()));
                }

                // The sound the player has selected gets the active marker appended to its name.
                if (soundID == playerSettings.getMessageNotificationSoundNumber()) {
                    displayName += instance.getMessages().INV_SOUND_ACTIVE_INDICATION;
                }

                meta = itemMetaEditor.setDisplayName(meta, displayName);

                meta = itemMetaEditor.setLore(meta, finalLore);
                item.setItemMeta(meta);

                inv.setItem(count - 1, item);

                // Captures the current page so the click action can reopen this exact page after a
                // denied click.
                Inventory finalInv = inv;

                // Selecting a sound checks permission again when the click happens, because the
                // item may have been shown to a player without the node.
                Caller leftClick = (player) -> {
                    instance.getPlayerStates().setState(player, PlayerStates.State.CLOSING_GUI);

                    instance.getScheduler().runSyncForEntity(() -> {
                        if (instance.getSettings().EACH_NOTIFICATION_SOUND_REQUIRES_PERMISSION && !player.hasPermission(soundPermission)) {
                            instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);

                            player.closeInventory();

                            // A denied click closes the menu so the message can be read and
                            // reopens the same page 20 ticks later, one second at the normal tick
                            // rate.
                            instance.getScheduler().runSyncLaterForEntity(() -> {
                                player.openInventory(finalInv);
                                instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_SOUND_INVENTORY);
                            }, player, 20);

                            return;
                        }

                        final PlayerSettings clickerSettings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUniqueId());

                        final int oldSoundNumber = clickerSettings.getMessageNotificationSoundNumber();

                        clickerSettings.setMessageNotificationSoundNumber(soundID);

                        // The old number is read before the new one is set, so the event on the
                        // next tick carries both the previous and the new sound.
                        instance.getUtils().getMainUtils().sendPlayerSoundNotificationsNumberModifyEventOnNextTick(clickerSettings, oldSoundNumber, soundID);

                        player.closeInventory();
                        instance.getMessenger().sendMessage(player, instance.getMessages().INFO_SOUND_CHANGED);

                        instance.getPlayerStates().setState(player, PlayerStates.State.IDLE);
                    }, player);
                };

                // Right-click only previews the sound for the clicker and changes no settings.
                final Caller rightClick = (player) -> instance.getScheduler().runSync(() -> instance.getSoundPlayer().play(player, soundConfig));

                //Open sound details inventory
                Inventory parentInv = inv;

                // Shift-right builds a details inventory off the main thread with the current page
                // as its parent, and touches the player only in the entity-scheduled task.
                final Caller shiftRightClick = (player) -> instance.getScheduler().runAsync(() -> {
                    final SoundDetailsInventory soundDetailsInventory = new SoundDetailsInventory(instance, soundConfig, parentInv);
                    soundDetailsInventory.load();

                    instance.getScheduler().runSyncForEntity(() -> {
                        // The details inventory is stored under the UUID of the player this menu
                        // was built for.
                        instance.getManagers().getPlayerTempDataManager().getData(playerUUID).setLastSoundDetailsInventory(soundDetailsInventory);

                        instance.getPlayerStates().setState(player, PlayerStates.State.SWITCHING_INVENTORY);

                        player.closeInventory();

                        // Opening page 1 of the details inventory is scheduled as a separate task
                        // after the close, and the state becomes WAITING_SOUND_DETAILS_INVENTORY.
                        instance.getScheduler().runSyncForEntity(() -> {
                            player.openInventory(soundDetailsInventory.get(1));
                            instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_SOUND_DETAILS_INVENTORY);
                        }, player);
                    }, player);
                });

                //Add callers
                leftPageCallers.put(count - 1, leftClick);
                // All three caller maps use the same slot as the item, so a click on slot 7 looks
                // up the sound placed at slot 7.
                rightPageCallers.put(count - 1, rightClick);
                shiftRightPageCallers.put(count - 1, shiftRightClick);
            }

            // A page is finished when the last configuration has been read or when count reaches
            // 45, the last sound slot.
            if(!it.hasNext() || count == 45){
                // Only pages after the first get a back arrow in slot 52.
                if(pagesCount > 1) {
                    ItemStack backItem = new ItemStack(Material.ARROW);

                    ItemMeta pageMeta = backItem.getItemMeta();
                    pageMeta = itemMetaEditor.setDisplayName(pageMeta, instance.getMessages().INV_PREVIOUS_PAGE);

                    List<String> pageItemLore = new ArrayList<>();
                    // On page 3 the back arrow's lore shows page 2, and clicking it opens get(2).
                    pageItemLore.add(instance.getMessages().INV_PAGE_NUMBER.replaceAll("<number>", String.valueOf(pagesCount - 1)));

                    pageMeta = itemMetaEditor.setLore(pageMeta, pageItemLore);

                    backItem.setItemMeta(pageMeta);

                    int finalPagesCount = pagesCount;
                    Caller left = (player) -> instance.getScheduler().runSyncForEntity(() -> {
                        instance.getPlayerStates().setState(player, PlayerStates.State.SWITCHING_INVENTORY);
                        player.openInventory(get(finalPagesCount - 1));
                        instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_SOUND_INVENTORY);
                    }, player);


                    leftPageCallers.put(52, left);
                    inv.setItem(52, backItem);
                }

                // The help and toggle items are placed again because a new page inventory does not
                // yet have them.
                inv.setItem(49, helpItem);

                inv.setItem(48, toggleItem);
                leftPageCallers.put(48, toggleItemLeftClick);

                addExitItem(inv, leftPageCallers);
            }

            // The last page stores the working caller maps directly, since no later page reuses
            // them.
            if(!it.hasNext()) {
                pages.add(inv);
                leftClickCallers.put(inv, leftPageCallers);
                rightClickCallers.put(inv, rightPageCallers);
                shiftRightClickCallers.put(inv, shiftRightPageCallers);
                break;
            }else if(count == 45){
                // A full page with more sounds left gets a next arrow in slot 53 that opens page
                // pagesCount + 1.
                ItemStack nextItem = new ItemStack(Material.ARROW);

                ItemMeta pageMeta = nextItem.getItemMeta();
                pageMeta = itemMetaEditor.setDisplayName(pageMeta, instance.getMessages().INV_NEXT_PAGE);

                List<String> pageItemLore = new ArrayList<>();
                pageItemLore.add(instance.getMessages().INV_PAGE_NUMBER.replaceAll("<number>", String.valueOf(pagesCount + 1)));

                pageMeta = itemMetaEditor.setLore(pageMeta, pageItemLore);

                nextItem.setItemMeta(pageMeta);

                int finalPagesCount = pagesCount;
                Caller left = (player) -> instance.getScheduler().runSyncForEntity(() -> {
                    instance.getPlayerStates().setState(player, PlayerStates.State.SWITCHING_INVENTORY);
                    player.openInventory(get(finalPagesCount + 1));
                    instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_SOUND_INVENTORY);
                }, player);

                leftPageCallers.put(53, left);
                inv.setItem(53, nextItem);

                addExitItem(inv, leftPageCallers);

                pages.add(inv);
                // The page's caller maps are copied before new maps are started, so callers for
                // the next page never land on this page.
                Map<Integer, Caller> finalLeftPageCallers = new HashMap<>(leftPageCallers);
                Map<Integer, Caller> finalRightPageCallers = new HashMap<>(rightPageCallers);
                Map<Integer, Caller> finalShiftRightPageCallers = new HashMap<>(shiftRightPageCallers);

                leftClickCallers.put(inv, finalLeftPageCallers);
                rightClickCallers.put(inv, finalRightPageCallers);
                shiftRightClickCallers.put(inv, finalShiftRightPageCallers);

                //Reset counters
                leftPageCallers = new HashMap<>();
                rightPageCallers = new HashMap<>();
                shiftRightPageCallers = new HashMap<>();

                // The page number goes up and count goes back to 1, so the next sound goes to slot
                // 0 of a new inventory.
                pagesCount++;

                count = 1;

                inv = instance.getInventoryCreator().createInventory(null, 54, instance.getMessages().INV_SOUND_TITLE);
                continue;
            }

            // count only moves on for shown sounds, so a hidden sound leaves no empty slot.
            if(soundItemDisplayed) {
                count++;
            }
        }

        // Reached only if the loop ends without the break.
        return InventoryLoadResult.SUCCESS;
    }

    /**
     * Returns null when the inventory is not one of this menu's pages or the slot has no
     * left-click action.
     */
    @Override
    public Caller getLeftClickCaller(Inventory inv, int slot) {
        if(leftClickCallers.containsKey(inv)){
            Map<Integer, Caller> callers = leftClickCallers.get(inv);
            if(callers.containsKey(slot)){
                return callers.get(slot);
            }
        }
        return null;
    }

    /**
     * Same lookup for right-click, which only sound slots have.
     */
    @Override
    public Caller getRightClickCaller(Inventory inv, int slot) {
        if(rightClickCallers.containsKey(inv)){
            Map<Integer, Caller> callers = rightClickCallers.get(inv);
            if(callers.containsKey(slot)){
                return callers.get(slot);
            }
        }
        return null;
    }

    /**
     * Same lookup for shift-right-click, which only sound slots have.
     */
    @Override
    public Caller getShiftRightClickCaller(Inventory inv, int slot) {
        if(shiftRightClickCallers.containsKey(inv)){
            Map<Integer, Caller> callers = shiftRightClickCallers.get(inv);
            if(callers.containsKey(slot)){
                return callers.get(slot);
            }
        }
        return null;
    }

    /**
     * Pages are numbered from 1, so get(1) returns the first inventory; a page number above the
     * page count gives null.
     */
    @Override
    public Inventory get(int page) {
        if(pages.size() >= page){
            return pages.get(page-1);
        }
        return null;
    }

    /**
     * Returns the list that load() fills, not a copy.
     */
    @Override
    public List<Inventory> getPages() {
        return pages;
    }
}
