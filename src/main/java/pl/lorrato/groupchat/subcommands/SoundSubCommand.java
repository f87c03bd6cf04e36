/*
 * Opens the sound selection inventory for a player holding groupchat.sound, reusing the
 * SoundInventory cached in the player's temporary data when one exists. Without a cached one, a
 * new SoundInventory is loaded in an async task. Only a load that returns SUCCESS is cached and
 * shown; any other result sends an error message. Every opening goes through
 * sendSoundInvOnNextTick, which runs on a scheduler task tied to the player.
 */
package pl.lorrato.groupchat.subcommands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.PlayerStates;
import pl.lorrato.groupchat.data.InventoryLoadResult;
import pl.lorrato.groupchat.data.PlayerTempData;
import pl.lorrato.groupchat.inventories.SoundInventory;

public class SoundSubCommand {

    private GroupChat instance;

    public SoundSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender) {
        if (sender.hasPermission("groupchat.sound")) {
            if (!(sender instanceof Player)) {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }
            Player player = (Player) sender;
            PlayerTempData tempData = instance.getManagers().getPlayerTempDataManager().getData(player.getUniqueId());
            SoundInventory soundInv = tempData.getLastSoundInventory();
            if (soundInv == null) {
                SoundInventory loadedSoundInv = new SoundInventory(instance, player);
                // The cache is set only after a successful load, so a failed load leaves it null
                // and the next use builds and loads a fresh inventory.
                instance.getScheduler().runAsync(() -> {
                    if (loadedSoundInv.load() != InventoryLoadResult.SUCCESS) {
                        instance.getMessenger().sendMessage(player, instance.getMessages().INFO_ERROR);
                        return;
                    }
                    tempData.setLastSoundInventory(loadedSoundInv);
                    sendSoundInvOnNextTick(player, loadedSoundInv);
                });
            } else {
                sendSoundInvOnNextTick(player, soundInv);
            }
        } else {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
        }
    }

    /**
     * The player's state is set to WAITING_SOUND_INVENTORY before the inventory from
     * soundInventory.get(1) is opened, so the state is in place by the time the inventory appears.
     */
    private void sendSoundInvOnNextTick(Player player, SoundInventory soundInventory) {
        instance.getScheduler().runSyncForEntity(() -> {
            instance.getPlayerStates().setState(player, PlayerStates.State.WAITING_SOUND_INVENTORY);
            player.openInventory(soundInventory.get(1));
        }, player);
    }
}
