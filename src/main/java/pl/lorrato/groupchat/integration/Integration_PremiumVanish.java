/*
 * Reaches the vanish API only through reflection. The constructor resolves the API class, reads
 * the bungee flag from the API configuration, and caches isInvisible. Any exception leaves the
 * method null and the flag false, so isVanished then reports false. isVanished also gives false
 * when the call throws or returns a non-Boolean.
 */
package pl.lorrato.groupchat.integration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class Integration_PremiumVanish implements IVanishProvider, Listener {

    private Class<?> vanishApiClass;
    private Method isInvisibleMethod;
    private Method getConfigurationMethod;

    private boolean is_bungee = false;

    public Integration_PremiumVanish() {
        try {
            vanishApiClass = Class.forName("de.myzelyam.api.vanish.VanishAPI");
            getConfigurationMethod = vanishApiClass.getMethod("getConfiguration");
            Object config = getConfigurationMethod.invoke(null);
            if (config != null) {
                Method getBooleanMethod = config.getClass().getMethod("getBoolean", String.class);
                // A missing setting or a non-Boolean value leaves is_bungee false.
                Object result = getBooleanMethod.invoke(config, "MiscellaneousOptions.Bungeecord.Enable");
                if (result instanceof Boolean) {
                    is_bungee = (Boolean) result;
                }
            }
            // This is resolved last, so an exception during the configuration lookup skips it and
            // disables vanish checks.
            isInvisibleMethod = vanishApiClass.getMethod("isInvisible", Player.class);
        } catch (Exception e) {
            vanishApiClass = null;
            isInvisibleMethod = null;
            is_bungee = false;
        }
    }

    @Override
    public boolean isVanished(Player player) {
        if (isInvisibleMethod == null) {
            return false;
        }

        try {
            Object result = isInvisibleMethod.invoke(null, player);
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
        } catch (Exception e) {}

        return false;
    }

    public boolean isBungee() {
        return is_bungee;
    }
}
