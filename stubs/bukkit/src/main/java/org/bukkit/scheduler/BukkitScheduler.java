// Stand-in for the Bukkit/Paper API and server (stubs/bukkit): a clock that moves only when the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final Server server;
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async-task");
        t.setDaemon(true);
        return t;
    });
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private long tick;
    private int nextId = 1;

    public BukkitScheduler(Server server) { this.server = server; }

    /** At the next tick, on the server thread. */
    public synchronized BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 1, -1);
    }

    /** At once, on another thread. */
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t = new BukkitTask(nextId++, plugin, task, true, tick, -1);
        // The task starts on the pool at once here, whereas on a Bukkit server an async task with
        // no delay is started by the next server tick.
        start(t);
        return t;
    }

    /** After delay ticks, then every period ticks, each time on another thread. */
    public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, Math.max(1, delay), period);
    }

    private BukkitTask schedule(Plugin plugin, Runnable task, boolean async, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, plugin, task, async, tick + delay, period);
        tasks.add(t);
        return t;
    }

    public synchronized void cancelTask(int id) {
        tasks.stream().filter(t -> t.id == id).forEach(BukkitTask::cancel);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.owner == plugin).forEach(BukkitTask::cancel);
    }

    private void start(BukkitTask t) {
        running.add(async.submit(() -> run(t)));
    }

    private void run(BukkitTask t) {
        try {
            if (!t.cancelled) t.task.run();
        } catch (Throwable e) {
            server.printError("Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e);
        }
    }

    /** Stand-in server: one tick; due server-thread tasks run here, due async ones start. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(t -> t.cancelled);
            for (BukkitTask t : List.copyOf(tasks)) {
                if (t.nextRun > tick) continue;
                // A period of zero or less makes a one-off task here, whereas a Bukkit server
                // treats a period of 0 as 1 and repeats the task every tick.
                if (t.period > 0) t.nextRun += t.period;
                else tasks.remove(t);
                if (t.async) start(t);
                else due.add(t);
            }
        }
        for (BukkitTask t : due) run(t);
    }

    /** Stand-in server: waits until no async task runs. */
    public void awaitAsync() {
        while (true) {
            Future<?> f;
            synchronized (this) {
                running.removeIf(Future::isDone);
                if (running.isEmpty()) return;
                f = running.get(0);
            }
            try {
                f.get();
            } catch (Exception e) {
                server.printError("Async task failed", e);
            }
        }
    }

    public void shutdown() { async.shutdownNow(); }
}
