package com.evvalia.tags.loader;

import com.evvalia.plugins.platform.bukkit.BukkitPluginLoader;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * What BukkitLoader hands the server's lifecycle calls to: on load it joins the plugin to the
 * framework under the bootstrap's plugin name, then each call goes on to the bootstrap.
 */
public class LoaderConclude {

    private final LoaderBootstrap bootstrap;

    public LoaderConclude(LoaderBootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    public void onLoad(JavaPlugin plugin) {
        new BukkitPluginLoader(plugin, bootstrap.pluginInfo());
        bootstrap.load();
    }

    public void onEnable() {
        bootstrap.enable();
    }

    public void onDisable() {
        bootstrap.disable();
    }
}
