/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;

/** Labels (lower case, also "prefix:label") to commands. */
public class StandInCommandMap implements CommandMap {
    private final Map<String, Command> commands = new LinkedHashMap<>();

    @Override
    public synchronized boolean register(String fallbackPrefix, Command command) {
        return register(fallbackPrefix, command.getName(), command);
    }

    /** Registers command under label (if free) and prefix:label; true when the plain label was free. */
    synchronized boolean register(String fallbackPrefix, String label, Command command) {
        String l = label.toLowerCase(Locale.ROOT).trim();
        commands.put(fallbackPrefix.toLowerCase(Locale.ROOT).trim() + ":" + l, command);
        if (commands.containsKey(l)) return false;
        commands.put(l, command);
        return true;
    }

    public synchronized Command getCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }

    public synchronized List<String> labels() {
        return new ArrayList<>(commands.keySet());
    }
}
