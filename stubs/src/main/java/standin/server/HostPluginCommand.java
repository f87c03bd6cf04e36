/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** A plugin.yml command: its permission and usage are applied here, the plug-in's executor does the rest. */
public class HostPluginCommand extends PluginCommand {
    final Plugin owner;
    final List<String> aliases = new ArrayList<>();
    String permission;
    String permissionMessage;
    String usageText;

    HostPluginCommand(String name, Plugin owner) {
        super(name, owner);
        this.owner = owner;
    }

    boolean answersTo(String label) {
        String l = label.toLowerCase(Locale.ROOT);
        if (getName().equalsIgnoreCase(l)) return true;
        for (String a : aliases) if (a.equalsIgnoreCase(l)) return true;
        return false;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (permission != null && !permission.isEmpty() && !sender.hasPermission(permission)) {
            sender.sendMessage(permissionMessage != null ? permissionMessage : "You do not have permission to use this command.");
            return true;
        }
        boolean ok = super.execute(sender, commandLabel, args);
        if (!ok && usageText != null && !usageText.isEmpty()) {
            for (String line : usageText.replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        }
        return ok;
    }
}
