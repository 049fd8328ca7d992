/*
 * Abstract JavaPlugin base that forwards Bukkit's load, enable and disable callbacks to a
 * LoaderConclude wrapping the constructor's LoaderBootstrap. onLoad also passes this plugin along;
 * setBootstrap swaps the target for later callbacks.
 */
package com.evvalia.tags.loader;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitLoader extends JavaPlugin {

    private LoaderConclude bootstrap;

    @Override
    public void onDisable() {
        bootstrap.onDisable();
    }

    public BukkitLoader(LoaderBootstrap bootstrap) {
        this.bootstrap = new LoaderConclude(bootstrap);
    }

    public void setBootstrap(LoaderConclude bootstrap) {
        this.bootstrap = bootstrap;
    }

    @Override
    public void onLoad() {
        bootstrap.onLoad(this);
    }

    public LoaderConclude getBootstrap() {
        return bootstrap;
    }

    @Override
    public void onEnable() {
        bootstrap.onEnable();
    }
}
