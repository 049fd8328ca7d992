// Stand-in for the maker's framework (not to be had here): one of a plug-in's YAML files.
package com.evvalia.plugins.platform.bukkit.config;

import org.bukkit.configuration.file.YamlConfiguration;

public class BukkitConfig extends YamlConfiguration {
}
