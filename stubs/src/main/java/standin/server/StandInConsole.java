/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;

/** The console: messages become "[console] text" lines; it has every permission. */
public class StandInConsole implements ConsoleCommandSender {
    private final StandInServer server;

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[console] ", Text.strip(message));
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[console] ", Text.plain(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
