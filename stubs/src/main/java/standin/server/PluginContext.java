/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;

/** What a plug-in's main class receives while the host constructs it. */
public final class PluginContext {
    private static final ThreadLocal<PluginContext> PENDING = new ThreadLocal<>();

    public final StandInServer server;
    public final String name;
    public final PluginDescriptionFile description;
    public final File dataFolder;
    public final Logger logger;

    PluginContext(StandInServer server, String name, String version, File dataFolder, Logger logger) {
        this.server = server;
        this.name = name;
        this.description = new PluginDescriptionFile(version);
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    static void offer(PluginContext ctx) {
        PENDING.set(ctx);
    }

    /** Called by the JavaPlugin constructor: hands over the pending context once. */
    public static PluginContext take() {
        PluginContext ctx = PENDING.get();
        PENDING.remove();
        return ctx;
    }
}
