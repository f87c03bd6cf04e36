/*
 * Picks, once at construction, between the plain Bukkit scheduler and the threaded-region
 * schedulers, and gives both the same set of run methods returning a UniversalTask. Detection asks
 * whether the server class has a getAsyncScheduler method. On the threaded path the constructor
 * caches the target Method objects. Each call then fetches the scheduler from the server or the
 * entity and invokes the cached method through runFoliaTask or runFoliaTaskForEntity, which wrap
 * the result. On the Bukkit path each call goes straight to Bukkit.getScheduler() and wraps the
 * BukkitTask. When a threaded-path call throws, the stack trace is printed and the task runs at
 * once on the calling thread.
 */
package pl.lorrato.groupchat;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class UniversalScheduler {

    /**
     * Owner passed to every scheduling call on both paths.
     */
    private final Plugin plugin;
    private final Server server;
    /**
     * Fixed at construction and read by every run method, so one instance never switches paths.
     */
    private final boolean folia;
    
    // Reflection methods
    private Method asyncRunNowMethod, asyncRunDelayedMethod, asyncRunAtFixedRateMethod;
    /**
     * Global region variants take delay and period as plain longs in ticks, with no TimeUnit,
     * unlike the async ones above.
     */
    private Method globalRunMethod, globalRunDelayedMethod, globalRunAtFixedRateMethod;
    /**
     * Entity variants take an extra Runnable after the consumer, before any tick arguments;
     * runFoliaTaskForEntity fills it with null.
     */
    private Method entityRunMethod, entityRunDelayedMethod, entityRunAtFixedRateMethod;

    public UniversalScheduler(Plugin plugin) {
        this.plugin = plugin;
        this.server = plugin.getServer();
        // Must follow the server assignment, because detectFolia reads server.
        this.folia = detectFolia();
        
        if (folia) {
            try {
                // Loaded by name, so these types are only touched once detection has succeeded.
                Class<?> asyncScheduler = Class.forName("io.papermc.paper.threadedregions.scheduler.AsyncScheduler");
                Class<?> globalScheduler = Class.forName("io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
                Class<?> entityScheduler = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");

                // Parameter lists must match the target signatures exactly, since getMethod
                // matches by parameter type; any mismatch throws and lands in the catch below.
                asyncRunNowMethod = asyncScheduler.getMethod("runNow", Plugin.class, Consumer.class);
                asyncRunDelayedMethod = asyncScheduler.getMethod("runDelayed", Plugin.class, Consumer.class, long.class, TimeUnit.class);
                asyncRunAtFixedRateMethod = asyncScheduler.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class, TimeUnit.class);

                globalRunMethod = globalScheduler.getMethod("run", Plugin.class, Consumer.class);
                globalRunDelayedMethod = globalScheduler.getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
                globalRunAtFixedRateMethod = globalScheduler.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class);

                entityRunMethod = entityScheduler.getMethod("run", Plugin.class, Consumer.class, Runnable.class);
                entityRunDelayedMethod = entityScheduler.getMethod("runDelayed", Plugin.class, Consumer.class, Runnable.class, long.class);
                entityRunAtFixedRateMethod = entityScheduler.getMethod("runAtFixedRate", Plugin.class, Consumer.class, Runnable.class, long.class, long.class);
            } catch (Exception e) {
                // On failure the fields not yet assigned stay null while folia stays true. Later
                // calls through them then throw inside the helpers and take the run-now fallback.
                e.printStackTrace();
            }
        }
    }

    private boolean detectFolia() {
        try {
            // getMethod finds public methods on the runtime server class, inherited ones included;
            // presence alone decides the path.
            server.getClass().getMethod("getAsyncScheduler");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    // --- SYNC METHODS (Global / Main Thread) ---

    public UniversalTask runSync(Runnable task) {
        if (folia) {
            return runFoliaTask("getGlobalRegionScheduler", globalRunMethod, task);
        } else {
            // Bukkit runs it on the main thread on the next tick.
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTask(plugin, task));
        }
    }

    public UniversalTask runSyncLater(Runnable task, long delayTicks) {
        if (folia) {
            // Example: delayTicks 0 becomes 1 here, while the Bukkit branch passes 0 unchanged.
            return runFoliaTask("getGlobalRegionScheduler", globalRunDelayedMethod, task, Math.max(1L, delayTicks));
        } else {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks));
        }
    }

    public UniversalTask runSyncTimer(Runnable task, long delayTicks, long periodTicks) {
        if (folia) {
            // Both values are clamped; delay 0 and period 0 become 1 and 1.
            return runFoliaTask("getGlobalRegionScheduler", globalRunAtFixedRateMethod, task, Math.max(1L, delayTicks), Math.max(1L, periodTicks));
        } else {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks));
        }
    }

    // --- SYNC METHODS (Entity / Region Thread) ---

    public UniversalTask runSyncForEntity(Runnable task, Entity entity) {
        // On Bukkit the entity is ignored and the task goes to the main-thread scheduler, exactly
        // as runSync does.
        if (folia) {
            return runFoliaTaskForEntity("getScheduler", entityRunMethod, task, entity);
        } else {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTask(plugin, task));
        }
    }

    public UniversalTask runSyncLaterForEntity(Runnable task, Entity entity, long delayTicks) {
        if (folia) {
            return runFoliaTaskForEntity("getScheduler", entityRunDelayedMethod, task, entity, Math.max(1L, delayTicks));
        } else {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks));
        }
    }

    public UniversalTask runSyncTimerForEntity(Runnable task, Entity entity, long delayTicks, long periodTicks) {
        if (folia) {
            return runFoliaTaskForEntity("getScheduler", entityRunAtFixedRateMethod, task, entity, Math.max(1L, delayTicks), Math.max(1L, periodTicks));
        } else {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks));
        }
    }

    // --- ASYNC METHODS ---

    public UniversalTask runAsync(Runnable task) {
        if (folia) {
            return runFoliaTask("getAsyncScheduler", asyncRunNowMethod, task);
        } else {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
        }
    }

    public UniversalTask runAsyncLater(Runnable task, long delayTicks) {
        if (folia) {
            // The async scheduler takes a TimeUnit, so ticks are converted at 50 ms each: 20 ticks
            // become 1000 ms. The delay is not clamped, so 0 stays 0.
            return runFoliaTask("getAsyncScheduler", asyncRunDelayedMethod, task, delayTicks * 50, TimeUnit.MILLISECONDS);
        } else {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, delayTicks));
        }
    }

    public UniversalTask runAsyncTimer(Runnable task, long delayTicks, long periodTicks) {
        if (folia) {
            // Only the period is clamped: delayTicks 0 and periodTicks 0 give a 0 ms delay and a
            // 50 ms period.
            return runFoliaTask("getAsyncScheduler", asyncRunAtFixedRateMethod, task, delayTicks * 50, Math.max(1L, periodTicks) * 50, TimeUnit.MILLISECONDS);
        } else {
            return new BukkitTaskWrapper(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delayTicks, periodTicks));
        }
    }

    // --- INTERNAL HELPERS ---
    // The threaded-region schedulers refuse delays and periods below one tick, where the Bukkit
    // scheduler runs such a task on the next tick, so the Folia calls above pass at least 1.

    private UniversalTask runFoliaTask(String schedulerGetterName, Method method, Runnable runnable, Object... extraArgs) {
        try {
            // The scheduler getter is looked up by name on every call, unlike the run methods,
            // which are cached.
            Object scheduler = server.getClass().getMethod(schedulerGetterName).invoke(server);

            // The scheduler passes its own task handle to the consumer; it is discarded and the
            // plain Runnable runs.
            Consumer<Object> consumer = scheduledTask -> runnable.run();

            // Build args: plugin, consumer, [extra...]
            int baseArgsCount = 2;
            // Example: runSyncTimer passes two extras, giving four arguments: plugin, consumer,
            // delay, period.
            int totalArgs = baseArgsCount + extraArgs.length;
            Object[] args = new Object[totalArgs];
            args[0] = plugin;
            args[1] = consumer;
            System.arraycopy(extraArgs, 0, args, baseArgsCount, extraArgs.length);

            // The returned scheduled-task object is kept so that FoliaTaskWrapper can call cancel
            // on it reflectively.
            Object result = method.invoke(scheduler, args);
            return new FoliaTaskWrapper(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback: the task runs once, right now, on the calling thread, whatever delay or
            // period was asked for.
            runnable.run();
            // DummyTask reports itself cancelled, so callers see nothing pending.
            return new DummyTask();
        }
    }

    private UniversalTask runFoliaTaskForEntity(String schedulerGetterName, Method method, Runnable runnable, Entity entity, Object... extraArgs) {
        try {
            // The getter is resolved on the entity's own runtime class, and the scheduler returned
            // belongs to that entity.
            Object scheduler = entity.getClass().getMethod(schedulerGetterName).invoke(entity);

            Consumer<Object> consumer = scheduledTask -> runnable.run();

            // Build args: plugin, consumer, retiredCallback (null), [extra...]
            int baseArgsCount = 3;
            // Example: runSyncLaterForEntity passes one extra, giving four arguments: plugin,
            // consumer, null, delay.
            int totalArgs = baseArgsCount + extraArgs.length;
            Object[] args = new Object[totalArgs];
            args[0] = plugin;
            args[1] = consumer;
            args[2] = null; // Retired callback
            System.arraycopy(extraArgs, 0, args, baseArgsCount, extraArgs.length);

            // FoliaTaskWrapper accepts a null result; its cancel then only sets the local flag.
            Object result = method.invoke(scheduler, args);
            return new FoliaTaskWrapper(result);
        } catch (Exception e) {
            e.printStackTrace();
            runnable.run();
            return new DummyTask();
        }
    }

    public boolean isFolia() {
        return folia;
    }

    // --- WRAPPERS ---

    public interface UniversalTask {
        void cancel();
        boolean isCancelled();
    }

    /**
     * Both calls go straight to the Bukkit task, so isCancelled reflects the scheduler's own
     * state.
     */
    private static class BukkitTaskWrapper implements UniversalTask {
        private final BukkitTask task;
        BukkitTaskWrapper(BukkitTask task) { this.task = task; }
        @Override public void cancel() { task.cancel(); }
        @Override public boolean isCancelled() { return task.isCancelled(); }
    }

    private static class FoliaTaskWrapper implements UniversalTask {
        private final Object task;
        /**
         * Set only by cancel and read by isCancelled. A task that ended, or was cancelled through
         * the raw handle, still reports false.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        
        FoliaTaskWrapper(Object task) { this.task = task; }
        @Override public void cancel() {
            // getAndSet lets the reflective cancel happen at most once, even when several threads
            // call cancel together.
            if (!cancelled.getAndSet(true) && task != null) {
                try {
                    // Any failure is swallowed, and the flag stays true even if the scheduler
                    // never received the cancel.
                    task.getClass().getMethod("cancel").invoke(task);
                } catch (Exception e) {
                    // Method not found or invocation failed
                }
            }
        }
        @Override public boolean isCancelled() {
            // Cancellation is tracked locally
            return cancelled.get();
        }
    }

    /**
     * Returned when scheduling failed and the task has already run; cancel does nothing and
     * isCancelled is always true.
     */
    private static class DummyTask implements UniversalTask {
        @Override public void cancel() {}
        @Override public boolean isCancelled() { return true; }
    }
}
