/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.server.PluginContext;
import standin.server.StandInServer;

/** Base of every plug-in main class; only the host creates instances (it hands over the context). */
public abstract class JavaPlugin implements Plugin {
    private final StandInServer server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Logger logger;

    public JavaPlugin() {
        PluginContext ctx = PluginContext.take();
        if (ctx == null) throw new IllegalStateException("plug-ins are created by the server only");
        this.server = ctx.server;
        this.description = ctx.description;
        this.dataFolder = ctx.dataFolder;
        this.logger = ctx.logger;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    public final boolean isEnabled() {
        return server.isPluginEnabled(this);
    }

    /** The plugin.yml command (by name or alias) that belongs to this plug-in, or null. */
    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(this, name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
