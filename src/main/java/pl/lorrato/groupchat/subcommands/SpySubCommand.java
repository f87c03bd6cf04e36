/*
 * Toggles message spying for whoever runs the command with groupchat.spy. The console flips the
 * global SPY_IN_CONSOLE setting and saves the settings. A player flips the spy flag in their own
 * PlayerSettings, and a modify event is scheduled for the next tick. Any other sender type gets
 * the not-a-player message.
 */
package pl.lorrato.groupchat.subcommands;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.data.PlayerSettings;

public class SpySubCommand {

    private GroupChat instance;

    public SpySubCommand(GroupChat plugin) {
        this.instance = plugin;
    }

    public void execute(CommandSender sender) {
        if (sender.hasPermission("groupchat.spy")) {
            // Permission is checked before sender type, so a sender without groupchat.spy gets the
            // no-permission message whatever kind of sender it is.
            if (sender instanceof ConsoleCommandSender) {
                if (instance.getSettings().SPY_IN_CONSOLE) {
                    instance.getSettings().SPY_IN_CONSOLE = false;
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_SPY_DISABLED);
                } else {
                    instance.getSettings().SPY_IN_CONSOLE = true;
                    instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_SPY_ENABLED);
                }
                // Saving follows both branches of the console toggle, so the new value is written
                // whichever way it flipped.
                instance.getSettings().save();
            } else if (sender instanceof Player) {
                Player player = (Player) sender;
                PlayerSettings settings = instance.getManagers().getPlayerSettingsManager().getPlayerSettings(player.getUniqueId());
                if (settings.isMessageSpyEnabled()) {
                    settings.setMessageSpyEnabled(false);
                    instance.getMessenger().sendMessage(player, instance.getMessages().INFO_SPY_DISABLED);
                } else {
                    settings.setMessageSpyEnabled(true);
                    instance.getMessenger().sendMessage(player, instance.getMessages().INFO_SPY_ENABLED);
                }
                instance.getUtils().getMainUtils().sendPlayerSettingsModifyEventOnNextTick(settings);
            } else {
                instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_YOU_NOT_PLAYER);
            }
        } else {
            instance.getMessenger().sendMessage(sender, instance.getMessages().INFO_NO_PERMISSION);
        }
    }
}
