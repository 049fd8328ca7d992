// Stand-in for the Bukkit API (the host server is not served here): runs tasks on server ticks; tick() is one tick of the game loop.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        final int id;
        final Runnable runnable;
        final long period;
        final boolean async;
        long due;

        Task(int id, Runnable runnable, long due, long period, boolean async) {
            this.id = id;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
            this.async = async;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    private synchronized int schedule(Runnable runnable, long delay, long period, boolean async) {
        Task task = new Task(nextId++, runnable, currentTick + Math.max(0, delay), period, async);
        tasks.add(task);
        return task.id;
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period), false);
    }

    public int runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0, false);
    }

    public int runTaskLaterAsynchronously(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0, true);
    }

    /** Advances one tick and runs what is due: sync tasks here, async ones on another thread. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks) {
                if (task.due <= currentTick) due.add(task);
            }
            tasks.removeIf(task -> task.due <= currentTick && task.period == 0);
            due.forEach(task -> task.due += task.period);
        }
        for (Task task : due) {
            if (task.async) CompletableFuture.runAsync(task.runnable);
            else task.runnable.run();
        }
    }
}
