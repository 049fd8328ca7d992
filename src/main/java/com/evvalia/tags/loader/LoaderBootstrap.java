/*
 * Lifecycle hooks (load, enable, reload, disable) plus PluginInfo for a plugin.
 */
package com.evvalia.tags.loader;

import com.evvalia.plugins.PluginLoader;

public interface LoaderBootstrap {

    void reload();

    PluginLoader.PluginInfo pluginInfo();

    void disable();

    void load();

    void enable();
}
