/*
 * Flips whether group messages are enabled in the calling player's PlayerSettings, tells them the
 * new state, then schedules a settings modify event for the next tick. Permission groupchat.toggle
 * is checked first, then the sender must be a player.
 */
package pl.lorrato.groupchat.subcommands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.PlayerSettings;

public class ToggleSubCommand {

    private GroupChat instance;

    public ToggleSubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender) {
        if (sender.hasPermission("groupchat.toggle")) {
            if (!(sender instanceof Player)) {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
                return;
            }
            Player player = (Player) sender;
            PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUniqueId());
            if (settings.areMessagesEnabled()) {
                settings.setMessagesEnabled(false);
                instance.getMessenger().sendMessage(player, instance.getMessages().INFO_MESSAGES_NOW_DISABLED);
            } else {
                settings.setMessagesEnabled(true);
                instance.getMessenger().sendMessage(player, instance.getMessages().INFO_MESSAGES_NOW_ENABLED);
            }
            // This runs after both branches, so the settings modify event follows every toggle, on
            // or off.
            instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(settings);
        } else {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
        }
    }
}
