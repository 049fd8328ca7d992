// Stand-in for the maker's framework (not to be had here): a plug-in's placeholders, %<plug-in name>_<placeholder>%, answered by
// onPlaceholderRequest once handed to BukkitPluginLoader.setPlaceholders.
package com.evvalia.plugins.platform.bukkit.placeholder;

import com.evvalia.plugins.platform.bukkit.BukkitPluginLoader;

import org.bukkit.entity.Player;

public abstract class Placeholders {
    private final String identifier;

    protected Placeholders(BukkitPluginLoader pluginLoader) {
        identifier = pluginLoader.getName().toLowerCase();
    }

    public String getIdentifier() {
        return identifier;
    }

    public abstract String onPlaceholderRequest(Player player, String placeholder);
}
