/*
 * Routes clicks inside the plugin's menus to the handler registered for the clicked slot.
 * Eligibility is checked synchronously and the event is cancelled there. The menu is then fetched
 * from the player's temporary data on an async task, and a left, plain-right or shift-right caller
 * is started. A missing menu resets the player to IDLE and closes the inventory.
 */
package pl.lorrato.groupchat.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.PlayerStates;
import pl.lorrato.groupchat.data.PlayerTempData;
import pl.lorrato.groupchat.inventories.Menu;
import pl.lorrato.groupchat.staticutils.InventoryEventUtils;

public class InventoryClickListener implements Listener {

    private GroupChat instance = null;

    public InventoryClickListener(GroupChat plugin) {
        this.instance = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {

        // Views with no title or an empty title are never treated as plugin menus.
        if (e.getView().getTitle() == null) {
            return;
        }

        if (e.getView().getTitle().isEmpty()) {
            return;
        }

        // Only players have state and menu data, so clicks by any other entity are ignored.
        if (!(e.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) e.getWhoClicked();
        Inventory inv = InventoryEventUtils.getClickedInventory(e);

        if (inv == null) {
            return;
        }

        // A player in any state other than IDLE has the click cancelled, even if the checks below
        // later find no plugin menu. A null state leaves the click alone.
        PlayerStates.State state = this.instance.getPlayerStates().getState(player);
        if (state != null) {
            if (state != PlayerStates.State.IDLE) {
                e.setCancelled(true);
            }
        }

        // All four checks run on the event thread before the async task, and their results are
        // captured for it to use.
        boolean valid_msg_inv = this.instance.getUtils().getInventoryEventUtils().isValidMessagesInventory(e, player);
        boolean valid_msg_actions_inv = this.instance.getUtils().getInventoryEventUtils().isValidMessageActionsInventory(e, player);
        boolean valid_sound_inv = this.instance.getUtils().getInventoryEventUtils().isValidSoundInventory(e, player);
        boolean valid_sound_details_inv = this.instance.getUtils().getInventoryEventUtils().isValidSoundDetailsInventory(e, player);

        if (!valid_msg_inv && !valid_msg_actions_inv && !valid_sound_inv && !valid_sound_details_inv) {
            return;
        }

        // The click must be cancelled synchronously. Once the async task runs, the event has
        // already been handled.
        e.setCancelled(true);

        this.instance.getScheduler().runAsync(() -> {

            Menu processed_menu = null;

            PlayerTempData tempData = this.instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId());
            // If several checks pass, the first matching branch wins, in this order: messages,
            // message actions, sound, sound details.
            if (valid_msg_inv) {
                processed_menu = tempData.getLastMessagesInventory();
            } else if (valid_msg_actions_inv) {
                processed_menu = tempData.getLastMessageActionsInventory();
            } else if (valid_sound_inv) {
                processed_menu = tempData.getLastSoundInventory();
            } else if (valid_sound_details_inv) {
                processed_menu = tempData.getLastSoundDetailsInventory();
            }

            // With no stored menu there is nothing to dispatch, so the state is reset and the
            // inventory closed on the player's own scheduler.
            if (processed_menu == null) {
                this.instance.getScheduler().runSyncForEntity(() -> {
                    this.instance.getPlayerStates().setState(player, PlayerStates.State.IDLE);
                    player.closeInventory();
                }, player);
                return;
            }

            // Only these three click types are dispatched. Any other type, such as a middle or
            // shift-left click, does nothing. Each caller is looked up twice, once to test for
            // null and once to start it.
            if (e.getClick() == ClickType.LEFT) {
                if (processed_menu.getLeftClickCaller(inv, e.getSlot()) != null) {
                    processed_menu.getLeftClickCaller(inv, e.getSlot()).start(player);
                }
                return;
            } else if (e.getClick() == ClickType.RIGHT && !e.isShiftClick()) {
                if (processed_menu.getRightClickCaller(inv, e.getSlot()) != null) {
                    processed_menu.getRightClickCaller(inv, e.getSlot()).start(player);
                }
                return;
            } else if (e.getClick() == ClickType.SHIFT_RIGHT) {
                if (processed_menu.getShiftRightClickCaller(inv, e.getSlot()) != null) {
                    processed_menu.getShiftRightClickCaller(inv, e.getSlot()).start(player);
                }
                return;
            }
        });
    }
}
