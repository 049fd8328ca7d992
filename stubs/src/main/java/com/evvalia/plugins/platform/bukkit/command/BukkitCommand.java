// Stand-in for the maker's framework (not to be had here): a plug-in command. Before executor runs, player, cacheUser and args hold
// the run's player (null from the console) and arguments. Each command's usage and the console commands
// it runs after its work come from the "usage" and "execute" keys of its section in commands.yml.
package com.evvalia.plugins.platform.bukkit.command;

import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.plugins.platform.bukkit.BukkitPluginLoader;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class BukkitCommand extends Command {
    /** Whether the console may run it too. */
    protected boolean console;
    protected Player player;
    protected CacheUser cacheUser;
    protected String[] args = new String[0];
    private BukkitSender sender;
    private BukkitPluginLoader pluginLoader;
    private List<String> execute = new ArrayList<>();

    protected BukkitCommand(String name) {
        super(name);
    }

    public abstract boolean executor(BukkitSender sender, String label, String[] args);

    public abstract List<String> tabComplete();

    public void register(BukkitPluginLoader loader) {
        pluginLoader = loader;
        String usage = loader.getConfig("commands.yml").getString(getName() + ".usage");
        if (usage != null) setUsage(usage);
        execute = loader.getConfig("commands.yml").getStringList(getName() + ".execute");
        Bukkit.getServer().registerCommand(this);
    }

    @Override
    public boolean execute(CommandSender commandSender, String label, String[] args) {
        player = commandSender instanceof Player online ? online : null;
        if (player == null && !console) {
            commandSender.sendMessage("Only players can use /" + getName() + ".");
            return false;
        }
        cacheUser = player == null ? null : getCacheUser(player);
        this.args = args;
        sender = new BukkitSender(commandSender);
        return executor(sender, label, args);
    }

    public CacheUser getCacheUser(Player player) {
        return CacheUser.of(player);
    }

    public List<String> getExecute() {
        return execute;
    }

    /** Sends a ready-made message, such as the usage, to whoever ran the command. */
    public void cmdPreset(String message) {
        sender.sendMessage(message);
    }

    public BukkitPluginLoader getPluginLoader() {
        return pluginLoader;
    }
}
