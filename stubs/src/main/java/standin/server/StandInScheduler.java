/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks run on the server's main thread when their tick comes; async tasks run on a thread
 * pool (delayed and repeating ones are handed to the pool when their tick comes).
 */
public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final Map<Integer, Task> pending = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService pool;
    private volatile long tick;

    StandInScheduler(StandInServer server) {
        this.server = server;
        AtomicInteger n = new AtomicInteger();
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "Async worker #" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable body;
        final boolean async;
        final long period; // <= 0: once
        long nextRun;
        volatile boolean cancelled;
        volatile boolean started;
        volatile boolean submitted; // async one-shot already handed to the pool
        final AtomicInteger running = new AtomicInteger();

        Task(int id, Plugin plugin, Runnable body, boolean async, long nextRun, long period) {
            this.id = id;
            this.plugin = plugin;
            this.body = body;
            this.async = async;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (StandInScheduler.this) {
                pending.remove(id);
            }
        }

        void runOnce() {
            started = true;
            running.incrementAndGet();
            try {
                body.run();
            } catch (Throwable t) {
                server.error("Task #" + id + " for " + server.pluginName(plugin) + " generated an exception", t);
            } finally {
                running.decrementAndGet();
            }
        }
    }

    private void check(Plugin plugin, Runnable body) {
        if (plugin == null || body == null) throw new IllegalArgumentException("plugin and task must not be null");
        // This stub throws IllegalStateException where Bukkit's scheduler throws
        // IllegalPluginAccessException, so code catching that type will not see this failure.
        if (!server.isPluginEnabled(plugin)) throw new IllegalStateException("Plugin attempted to register task while disabled");
    }

    private Task add(Plugin plugin, Runnable body, boolean async, long delay, long period) {
        check(plugin, body);
        Task t = new Task(ids.incrementAndGet(), plugin, body, async, tick + Math.max(1, delay), period <= 0 ? 0 : period);
        synchronized (this) {
            pending.put(t.id, t);
        }
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, false, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, false, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        check(plugin, task);
        Task t = new Task(ids.incrementAndGet(), plugin, task, true, tick, 0);
        t.submitted = true;
        synchronized (this) {
            pending.put(t.id, t);
        }
        submit(t);
        return t;
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, true, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, true, delay, Math.max(1, period));
    }

    private void submit(Task t) {
        try {
            pool.execute(() -> {
                if (t.cancelled) return;
                t.runOnce();
                if (t.period == 0) {
                    synchronized (this) {
                        pending.remove(t.id);
                    }
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            server.error("Task #" + t.id + " rejected: the server is stopping", null);
        }
    }

    @Override
    public synchronized boolean isCurrentlyRunning(int taskId) {
        Task t = pending.get(taskId);
        return t != null && t.running.get() > 0;
    }

    @Override
    public synchronized boolean isQueued(int taskId) {
        Task t = pending.get(taskId);
        return t != null && !t.cancelled && (t.period > 0 || !t.started);
    }

    /** Runs (sync) or hands over (async) every task due at this tick; main thread only. */
    void runTick(long now) {
        tick = now;
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            for (Task t : pending.values()) {
                if (!t.cancelled && t.nextRun <= now && !(t.async && t.period == 0 && t.submitted)) due.add(t);
            }
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.async) {
                if (t.period > 0) t.nextRun = now + t.period;
                else t.submitted = true;
                submit(t);
                continue;
            }
            t.runOnce();
            if (t.period > 0) {
                t.nextRun = now + t.period;
            } else {
                synchronized (this) {
                    pending.remove(t.id);
                }
            }
        }
    }

    synchronized void cancelTasks(Plugin plugin) {
        for (Task t : new ArrayList<>(pending.values())) {
            if (t.plugin == plugin) {
                t.cancelled = true;
                pending.remove(t.id);
            }
        }
    }

    void shutdown() {
        synchronized (this) {
            for (Task t : pending.values()) t.cancelled = true;
            pending.clear();
        }
        pool.shutdown();
        try {
            if (!pool.awaitTermination(10, TimeUnit.SECONDS)) pool.shutdownNow();
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
