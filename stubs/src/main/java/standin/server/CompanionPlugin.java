/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import org.bukkit.plugin.java.JavaPlugin;

/** A companion plug-in stand-in with no behaviour of its own (SuperVanish, PremiumVanish, VanishNoPacket). */
public class CompanionPlugin extends JavaPlugin {
}
