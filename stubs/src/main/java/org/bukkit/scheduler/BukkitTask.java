/* Stand-in for the server host, not the real server API: written for this project so the plug-in can be built and run here. */
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();

    boolean isCancelled();
}
