/*
 * Runs the say subcommand by passing it to a shared say executor with false as the third argument;
 * that executor does all the checks and the sending.
 */
package pl.lorrato.groupchat.subcommands;

import org.bukkit.command.CommandSender;

import pl.lorrato.groupchat.commands.SaySubCommandExecutorBase;

public class SaySubCommand {

	private SaySubCommandExecutorBase saySubCommandBase;
	
	public SaySubCommand(SaySubCommandExecutorBase commandBase) {
		this.saySubCommandBase = commandBase;
	}
	
	public void execute(CommandSender sender, String[] args) {
		this.saySubCommandBase.execute(sender, args, false);
	}

}
