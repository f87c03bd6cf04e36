/*
 * Bukkit command executor for the "groupchat" command that hands all arguments to a
 * GroupChatCommand. It also builds the shared say-subcommand base and registers the command's tab
 * completer on the plugin.
 */
package pl.lorrato.groupchat.listeners;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;

import pl.lorrato.groupchat.GroupChat;
import pl.lorrato.groupchat.commands.GroupChatCommand;
import pl.lorrato.groupchat.commands.SaySubCommandExecutorBase;
import pl.lorrato.groupchat.tabcompleters.GroupChatCommandTabCompleter;

public class CommandListener implements Listener, CommandExecutor {

    private GroupChat instance;
    private GroupChatCommand groupChatCommand;
    private SaySubCommandExecutorBase saySubCommandBase;

    public CommandListener(GroupChat plugin) {
        this.instance = plugin;
        // The say base is created first because GroupChatCommand receives it. getSaySubCommandBase
        // exposes this same instance to other callers.
        this.saySubCommandBase = new SaySubCommandExecutorBase(plugin);
        this.groupChatCommand = new GroupChatCommand(this.instance, saySubCommandBase);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Commands with any other name are ignored here, but the method still reports success.
        if (command.getName().equalsIgnoreCase("groupchat")) {
            groupChatCommand.execute(sender, args);
        }
        // Returning true stops Bukkit from printing the command's usage text, including when
        // GroupChatCommand rejects the arguments.
        return true;
    }

    public SaySubCommandExecutorBase getSaySubCommandBase() {
        return this.saySubCommandBase;
    }

    /**
     * The plugin must declare "groupchat" in its description, because the getCommand result is
     * used without a null check. The completer is also stored on the plugin so other code can
     * reach it.
     */
    public void registerTabCompleters() {
        GroupChatCommandTabCompleter completer = new GroupChatCommandTabCompleter(this.instance);
        this.instance.setCommandTabCompleter(completer);
        this.instance.getCommand("groupchat").setTabCompleter(completer);
    }

}
