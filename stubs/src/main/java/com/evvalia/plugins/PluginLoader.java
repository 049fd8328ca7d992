// Stand-in for the maker's framework (not to be had here): the registry of the plug-ins that run on it, by name.
package com.evvalia.plugins;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PluginLoader {
    private static final Map<String, PluginLoader> PLUGINS = new ConcurrentHashMap<>();

    /** What a plug-in tells the framework about itself; the stand-in keeps only the name. */
    public static class PluginInfo {
        private final String pluginName;

        public PluginInfo(String pluginName, String version, boolean... flags) {
            this.pluginName = pluginName;
        }

        public String getPluginName() {
            return pluginName;
        }
    }

    protected PluginLoader(PluginInfo info) {
        PLUGINS.put(info.getPluginName(), this);
    }

    public static PluginLoader getPlugin(String name) {
        return PLUGINS.get(name);
    }

    /** Whether a class, such as another plug-in's, can be loaded. */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public abstract String getName();
}
