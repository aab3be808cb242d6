// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public final class BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable task;
    final boolean async;
    final long period;
    long nextRun;
    volatile boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable task, boolean async, long nextRun, long period) {
        this.id = id;
        this.owner = owner;
        this.task = task;
        this.async = async;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() { return id; }

    public void cancel() { cancelled = true; }
}
