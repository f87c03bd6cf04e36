/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * java -jar standin-server-<version>-server.jar <serverFolder> [--companions=Essentials,SuperVanish]
 *
 * Console lines (one per line on standard input):
 *   <command> [args]                          run as the console
 *   as <player> <command> [args]              run as an online player
 *   tab <player|console> <command> [args]     print completions (a trailing space asks for the next argument)
 *   join <player> / quit <player>
 *   op <player> / deop <player> / perm <player> <permission> <true|false>
 *   click <player> <slot> [left|right|shift_right] / close <player>
 *   vanish <player> / ignore <player> <ignored player>
 *   wait <ticks>
 *   stop
 */
public final class ServerMain {
    private ServerMain() {
    }

    public static void main(String[] args) throws Exception {
        Path folder = null;
        List<String> companions = new ArrayList<>();
        for (String a : args) {
            if (a.startsWith("--companions=")) companions.add(a.substring("--companions=".length()));
            else if (folder == null) folder = Path.of(a);
            else {
                System.err.println("Unexpected argument: " + a);
                System.exit(2);
            }
        }
        if (folder == null) {
            System.err.println("Usage: java -jar standin-server-server.jar <serverFolder> [--companions=Essentials,SuperVanish]");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(folder, companions.toArray(new String[0]));
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            try {
                server.run(line);
            } catch (RuntimeException e) {
                System.out.println("[Server] [error] " + e);
            }
        }
        if (server.isRunning()) server.stop();
        System.exit(0);
    }
}
