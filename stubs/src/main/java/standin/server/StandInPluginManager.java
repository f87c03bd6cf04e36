/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Plug-ins by name, and the event bus: handlers are kept per HandlerList (the one returned by the
 * static getHandlerList() of the handler's parameter type or its nearest superclass having one);
 * callEvent reaches the handlers kept for event.getHandlers() whose parameter type fits the event.
 */
public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    final Map<String, LoadedPlugin> plugins = new LinkedHashMap<>();
    private final Map<HandlerList, List<Registered>> handlers = new IdentityHashMap<>();

    static final class LoadedPlugin {
        final String name;
        final Plugin plugin;
        final Map<?, ?> yml;
        final ClassLoader ownLoader; // closed on stop when not null
        volatile boolean enabled;
        final List<HostPluginCommand> commands = new ArrayList<>();

        LoadedPlugin(String name, Plugin plugin, Map<?, ?> yml, ClassLoader ownLoader) {
            this.name = name;
            this.plugin = plugin;
            this.yml = yml;
            this.ownLoader = ownLoader;
        }
    }

    private static final class Registered {
        final Listener listener;
        final Method method;
        final Class<?> type;
        final Plugin plugin;

        Registered(Listener listener, Method method, Class<?> type, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.type = type;
            this.plugin = plugin;
        }
    }

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    synchronized LoadedPlugin find(Object plugin) {
        for (LoadedPlugin lp : plugins.values()) if (lp.plugin == plugin) return lp;
        return null;
    }

    synchronized List<LoadedPlugin> all() {
        return new ArrayList<>(plugins.values());
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        LoadedPlugin lp = plugins.get(name);
        return lp == null ? null : lp.plugin;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, which throws IllegalPluginAccessException when the plug-in is not
        // enabled, this stub registers listeners of disabled plug-ins too.
        if (listener == null || plugin == null) throw new IllegalArgumentException("listener and plugin must not be null");
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) methods.add(m);
        for (Method m : listener.getClass().getDeclaredMethods()) methods.add(m);
        for (Method m : methods) {
            // Only the annotation's presence counts: its priority and ignoreCancelled are not
            // read, so handlers run in registration order and also for cancelled events, while
            // Bukkit orders them by EventPriority and skips ignoreCancelled handlers for cancelled
            // events.
            if (m.getAnnotation(EventHandler.class) == null || m.isBridge() || m.isSynthetic()) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.error(server.pluginName(plugin) + " tried to register an invalid event handler " + m, null);
                continue;
            }
            HandlerList list = handlerListOf(params[0]);
            if (list == null) {
                server.error(server.pluginName(plugin) + ": no static getHandlerList() for " + params[0].getName(), null);
                continue;
            }
            m.setAccessible(true);
            synchronized (this) {
                handlers.computeIfAbsent(list, k -> new ArrayList<>()).add(new Registered(listener, m, params[0], plugin));
            }
        }
    }

    private static HandlerList handlerListOf(Class<?> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0) continue;
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException e) {
                // look at the superclass
            } catch (ReflectiveOperationException | ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    /** Events are synchronous here: calling one away from the main thread fails, as on a real server. */
    @Override
    public void callEvent(Event event) {
        // Event.isAsynchronous() is not consulted here; Bukkit lets asynchronous events through
        // off the main thread and rejects only synchronous ones.
        if (!server.isMainThread()) {
            throw new IllegalStateException(event.getClass().getSimpleName() + " may only be triggered synchronously.");
        }
        List<Registered> list;
        synchronized (this) {
            List<Registered> l = handlers.get(event.getHandlers());
            if (l == null) return;
            list = new ArrayList<>(l);
        }
        for (Registered r : list) {
            if (!r.type.isInstance(event)) continue;
            LoadedPlugin lp = find(r.plugin);
            if (lp != null && !lp.enabled) continue;
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                server.error("Could not pass event " + event.getClass().getSimpleName() + " to " + server.pluginName(r.plugin), e.getCause());
            } catch (IllegalAccessException e) {
                server.error("Could not pass event " + event.getClass().getSimpleName() + " to " + server.pluginName(r.plugin), e);
            }
        }
    }

    synchronized void unregisterAll(Plugin plugin) {
        for (List<Registered> l : handlers.values()) l.removeIf(r -> r.plugin == plugin);
    }
}
