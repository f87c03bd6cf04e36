/*
 * Looks up the vanish API's static isInvisible(Player) by reflection once, at construction. If the
 * class or the method is absent, both fields stay null and isVanished reports false. A call that
 * throws or returns a non-Boolean also gives false.
 */
package pl.lorrato.groupchat.integration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class Integration_SuperVanish implements IVanishProvider, Listener {

    private Class<?> vanishApiClass;
    private Method isInvisibleMethod;

    public Integration_SuperVanish() {
        try {
            vanishApiClass = Class.forName("de.myzelyam.api.vanish.VanishAPI");
            isInvisibleMethod = vanishApiClass.getMethod("isInvisible", Player.class);
        } catch (Exception e) {
            vanishApiClass = null;
            isInvisibleMethod = null;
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
}
