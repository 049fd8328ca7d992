// Stand-in for the Bukkit API (the host server is not served here): a task that schedules itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public int runTaskLater(JavaPlugin plugin, long delay) {
        return Bukkit.getScheduler().runTaskLater(plugin, this, delay);
    }

    public int runTaskLaterAsynchronously(JavaPlugin plugin, long delay) {
        return Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, this, delay);
    }
}
