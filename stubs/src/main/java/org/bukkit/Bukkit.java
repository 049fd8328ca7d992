// Stand-in for the Bukkit API (the host server is not served here): the static door to the one running server.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        if (server == null) server = new Server();
        return server;
    }

    public static void setServer(Server newServer) {
        server = newServer;
    }

    public static PluginManager getPluginManager() {
        return getServer().getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return getServer().getScheduler();
    }

    public static ScoreboardManager getScoreboardManager() {
        return getServer().getScoreboardManager();
    }

    public static ConsoleCommandSender getConsoleSender() {
        return getServer().getConsoleSender();
    }

    public static Player getPlayer(String name) {
        return getServer().getPlayer(name);
    }

    public static Player getPlayer(UUID uuid) {
        return getServer().getPlayer(uuid);
    }

    public static List<World> getWorlds() {
        return getServer().getWorlds();
    }

    public static String getBukkitVersion() {
        return getServer().getBukkitVersion();
    }
}
