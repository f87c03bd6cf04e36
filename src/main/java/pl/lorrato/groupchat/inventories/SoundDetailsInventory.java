/*
 * Builds the paged menu that lists each entry of one sound configuration. load turns every
 * SoundConfigurationEntry into a music-disc item in slots 0–44 of 54-slot pages, with a help item
 * at slot 49 and a back item at slot 45 on every stored page. Right-clicking a disc plays that
 * sound to the clicker, and arrows at slots 52 and 53 move between pages by looking them up
 * through get at click time. Callers are stored per page in leftClickCallers and rightClickCallers
 * and read back by the click lookups.
 */
package pl.lorrato.groupchat.inventories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.PlayerStates;
import pl.lorrato.groupchat.data.InventoryLoadResult;
import pl.lorrato.groupchat.items.ItemMetaEditor;
import pl.lorrato.groupchat.sound.SoundConfiguration;
import pl.lorrato.groupchat.sound.SoundConfigurationEntry;

/**
 * Constructs inventory with provided information
 */
public class SoundDetailsInventory implements Menu {

    private List<Inventory> pages = new ArrayList<Inventory>();
    /**
     * Disc materials fetched once in the constructor; each sound item picks one at random.
     */
    private List<Material> discs = new ArrayList<Material>();
    /**
     * The inventory the back item reopens; it is not one of this menu's pages.
     */
    private Inventory parentSoundsView = null;
    private SoundConfiguration soundConfig;
    private GroupChat instance;

    public SoundDetailsInventory(GroupChat plugin, SoundConfiguration soundConfig, Inventory parentSoundsView) {
        instance = plugin;
        this.soundConfig = soundConfig;
        this.parentSoundsView = parentSoundsView;
        discs = instance.getUtils().getMaterialUtils().getMusicDiscsMaterials();
    }

    private SoundConfiguration getSoundConfiguration() {
        return soundConfig;
    }

    /**
     * Create back item for this inventory
     *
     * @return ItemStack which is used to go back to the parent sounds view
     */
    private ItemStack getBackToSoundsItem() {
        ItemStack is = new ItemStack(instance.getSettings().BACK_ITEM);
        ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
        ItemMeta itemMeta = is.getItemMeta();
        itemMeta = itemMetaEditor.setDisplayName(itemMeta, instance.getMessages().INV_BACK_ITEM_DISPLAYNAME);
        is.setItemMeta(itemMeta);
        return is;
    }

    /**
     * Places the back item in the inventory and registers its left click caller,
     * which reopens the parent sounds view
     */
    private void addBackToSoundsItem(Inventory inv, Map<Integer, Caller> leftPageCallers) {
        // Closes this menu, then in a second task scheduled for the player reopens the parent view
        // with the state set to WAITING_SOUND_INVENTORY.
        Caller left = (player) -> {
            instance.getScheduler().runSyncForEntity(() -> {
                instance.getPlayerStates().setState(player, PlayerStates.State.SWITCHING_INVENTORY);
                player.closeInventory();
                instance.getScheduler().runSyncForEntity(() -> {
                    instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_SOUND_INVENTORY);
                    player.openInventory(parentSoundsView);
                }, player);
            }, player);

        };
        // Slot 45 is the left end of the bottom row. The previous-page arrow goes to 52, so the
        // two do not collide.
        leftPageCallers.put(45, left);
        inv.setItem(45, getBackToSoundsItem());
    }

    /**
     * Builds the pages listing every sound of the sound configuration
     */
    @Override
    public InventoryLoadResult load() {
        Inventory inv = instance.getInventoryCreator()
                .createInventory(null, 54, instance.getMessages().INV_SOUND_DETAILS_TITLE);
        pages = new ArrayList<Inventory>();
        List<SoundConfigurationEntry> soundEntries = getSoundConfiguration().getSounds();
        // count is 1-based on the page, so a sound goes to slot count − 1 and count 45 fills slot
        // 44. allCount is the 1-based position in the whole list, shown as <soundNumber>.
        int count = 1;
        int allCount = 1;
        int pageslot = 45;
        int pagesCount = 1;
        Iterator<SoundConfigurationEntry> it = soundEntries.iterator();
        Map<Integer, Caller> leftPageCallers = new HashMap<Integer, Caller>();
        Map<Integer, Caller> rightPageCallers = new HashMap<Integer, Caller>();
        ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();

        // The help item is placed now so that an empty configuration still shows it, and it is
        // placed again on each page as that page is finished.
        ItemStack helpItem = new ItemStack(instance.getSettings().SOUND_DETAILS_HELP_ITEM_MATERIAL);
        ItemMeta helpItemMeta = helpItem.getItemMeta();
        helpItemMeta = itemMetaEditor.setDisplayName(helpItemMeta,
                instance.getMessages().INV_SOUND_DETAILS_HELP_ITEM_NAME);
        helpItemMeta = itemMetaEditor.setLore(helpItemMeta,
                instance.getMessages().INV_SOUND_DETAILS_HELP_ITEM_LORE);
        helpItem.setItemMeta(helpItemMeta);
        inv.setItem(49, helpItem);
        while (it.hasNext()) {
            SoundConfigurationEntry soundConfigEntry = it.next();
            // Each sound gets a randomly chosen disc material, so the same entry can look
            // different between loads.
            ItemStack item = new ItemStack(discs.get(instance.getUtils().getMainUtils()
                    .getRandomInt(0, discs.size() - 1)));
            ItemMeta meta = item.getItemMeta();
            List<String> lore = new ArrayList<String>();
            // The configured lore is used only if it has at least one line and none of its lines
            // is empty; otherwise the item gets no lore.
            if (!instance.getMessages().INV_SOUND_ITEM_LORE.isEmpty() && !instance.getMessages().INV_SOUND_ITEM_LORE
                    .stream().anyMatch(line -> line.isEmpty())) {
                lore.addAll(instance.getMessages().INV_SOUND_ITEM_LORE);
            }
            List<String> finalLore = new ArrayList<String>(lore);
            // Fills each lore line's placeholders with this entry's volume, pitch, internal sound
            // name and pause in ticks.
            for (int i = 0; i < finalLore.size(); i++) {
                finalLore.set(i,
                        finalLore
                                .get(i)
                                .replaceAll("<volume>", String.valueOf(soundConfigEntry.getVolume()))
                                .replaceAll("<pitch>", String.valueOf(soundConfigEntry.getPitch()))
                                .replaceAll("<soundName>", soundConfigEntry.getSoundInternalName())
                                .replaceAll("<pause>",
                                        String.valueOf(soundConfigEntry.getPauseAfterInTicks())));
            }
            // Example: the 46th sound sits in slot 0 of page 2 and shows <soundNumber> 46.
            String displayName = instance.getMessages().INV_SOUND_ITEM_NAME
                    .replaceAll("<soundName>", soundConfigEntry.getSoundInternalName())
                    .replaceAll("<soundNumber>", String.valueOf(allCount));
            meta = itemMetaEditor.setDisplayName(meta, displayName);
            meta = itemMetaEditor.setLore(meta, finalLore);
            item.setItemMeta(meta);
            inv.setItem(count - 1, item);
            // Right-click plays this entry with its volume and pitch through runSync; the pause
            // value appears only in the lore here.
            Caller rightClick = (player) -> {
                instance.getScheduler().runSync(() -> {
                    instance
                            .getSoundPlayer()
                            .play(player, soundConfigEntry.getSoundInternalName(),
                                    soundConfigEntry.getVolume(), soundConfigEntry.getPitch());
                });
            };
            rightPageCallers.put(count - 1, rightClick);
            // A page is finished on the last sound or when slot 44 is filled. Pages after the
            // first get a previous-page arrow at slot 52 (pageslot + 7) pointing to pagesCount −
            // 1.
            if (!it.hasNext() || count == 45) {
                if (pagesCount > 1) {
                    ItemStack previousPageItem = new ItemStack(Material.ARROW);
                    ItemMeta pageMeta = previousPageItem.getItemMeta();
                    pageMeta = itemMetaEditor.setDisplayName(pageMeta, instance.getMessages().INV_PREVIOUS_PAGE);
                    List<String> pageItemLore = new ArrayList<String>();
                    pageItemLore.add(instance.getMessages().INV_PAGE_NUMBER.replaceAll("<number>",
                            String.valueOf(pagesCount - 1)));
                    pageMeta = itemMetaEditor.setLore(pageMeta, pageItemLore);
                    previousPageItem.setItemMeta(pageMeta);
                    // Copied into an effectively final local so the lambda captures this page's
                    // number rather than the changing counter.
                    int finalPagesCount = pagesCount;
                    Caller left = (player) -> {
                        instance.getScheduler().runSyncForEntity(() -> {
                            instance.getPlayerStates().setState(player, PlayerStates.State.SWITCHING_INVENTORY);
                            player.openInventory(get((finalPagesCount - 1)));
                            instance.getPlayerStates().setState(player,
                                    PlayerStates.State.WAITING_SOUND_DETAILS_INVENTORY);
                        }, player);
                    };
                    leftPageCallers.put(pageslot + 7, left);
                    inv.setItem(pageslot + 7, previousPageItem);
                }
                inv.setItem(49, helpItem);
                addBackToSoundsItem(inv, leftPageCallers);
            }
            if (!it.hasNext()) {
                // last sound: store the final page
                pages.add(inv);
                // The final page stores the working maps themselves, since load touches them no
                // further.
                leftClickCallers.put(inv, leftPageCallers);
                rightClickCallers.put(inv, rightPageCallers);
                return InventoryLoadResult.SUCCESS;
            } else {
                // Example: with exactly 45 sounds, the 45th takes the return branch above, so no
                // next-page arrow and no empty second page are made.
                if (count == 45) {
                    // create new page
                    ItemStack nextItem = new ItemStack(Material.ARROW);
                    ItemMeta pageMeta = nextItem.getItemMeta();
                    pageMeta = itemMetaEditor.setDisplayName(pageMeta, instance.getMessages().INV_NEXT_PAGE);
                    List<String> pageItemLore = new ArrayList<String>();
                    pageItemLore.add(instance.getMessages().INV_PAGE_NUMBER.replaceAll("<number>",
                            String.valueOf(pagesCount + 1)));
                    pageMeta = itemMetaEditor.setLore(pageMeta, pageItemLore);
                    nextItem.setItemMeta(pageMeta);
                    int finalPagesCount = pagesCount;
                    Caller left = (player) -> {
                        instance.getScheduler().runSyncForEntity(() -> {
                            instance.getPlayerStates().setState(player, PlayerStates.State.SWITCHING_INVENTORY);
                            player.openInventory(get((finalPagesCount + 1)));
                            instance.getPlayerStates().setState(player,
                                    PlayerStates.State.WAITING_SOUND_DETAILS_INVENTORY);
                        }, player);
                    };
                    // The next-page arrow takes slot 53, the right end of the bottom row, and
                    // resolves page pagesCount + 1 through get only when clicked.
                    leftPageCallers.put(pageslot + 8, left);
                    inv.setItem(pageslot + 8, nextItem);
                    addBackToSoundsItem(inv, leftPageCallers);
                    pages.add(inv);
                    Map<Integer, Caller> finalLeftPageCallers = new HashMap<>(leftPageCallers);
                    Map<Integer, Caller> finalRightPageCallers = new HashMap<>(rightPageCallers);
                    leftClickCallers.put(inv, finalLeftPageCallers);
                    rightClickCallers.put(inv, finalRightPageCallers);
                    leftPageCallers = new HashMap<>();
                    rightPageCallers = new HashMap<>();
                    pagesCount++;
                    count = 1;
                    // allCount is advanced here because continue skips the increments at the end
                    // of the loop.
                    allCount++;
                    inv = instance.getInventoryCreator().createInventory(null, 54,
                            instance.getMessages().INV_SOUND_DETAILS_TITLE);
                    continue;
                }
            }
            count++;
            allCount++;
        }
        // no sounds: the single page holds the help and back items only
        addBackToSoundsItem(inv, leftPageCallers);
        pages.add(inv);
        leftClickCallers.put(inv, leftPageCallers);
        rightClickCallers.put(inv, rightPageCallers);
        return InventoryLoadResult.SUCCESS;
    }

    @Override
    public Caller getLeftClickCaller(Inventory inv, int slot) {
        if (leftClickCallers.containsKey(inv)) {
            Map<Integer, Caller> callers = leftClickCallers.get(inv);
            if (callers.containsKey(slot)) {
                return callers.get(slot);
            }
        }
        return null;
    }

    @Override
    public Caller getRightClickCaller(Inventory inv, int slot) {
        if (rightClickCallers.containsKey(inv)) {
            Map<Integer, Caller> callers = rightClickCallers.get(inv);
            if (callers.containsKey(slot)) {
                return callers.get(slot);
            }
        }
        return null;
    }

    @Override
    public Caller getShiftRightClickCaller(Inventory inv, int slot) {
        if (shiftRightClickCallers.containsKey(inv)) {
            Map<Integer, Caller> callers = shiftRightClickCallers.get(inv);
            if (callers.containsKey(slot)) {
                return callers.get(slot);
            }
        }
        return null;
    }

    @Override
    public Inventory get(int page) {
        if (pages.size() >= page) {
            return pages.get(page - 1);
        }
        return null;
    }

    @Override
    public List<Inventory> getPages() {
        return pages;
    }

}
