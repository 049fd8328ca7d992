// Stand-in for the Bukkit API (the host server is not served here): a plug-in's main class. Its name comes from the plugin.yml beside it, its data folder is plugins/<name>.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private final String name;

    protected JavaPlugin() {
        InputStream description = getResource("plugin.yml");
        String named = description == null ? null
                : YamlConfiguration.loadConfiguration(new InputStreamReader(description, StandardCharsets.UTF_8)).getString("name");
        name = named == null ? getClass().getSimpleName() : named;
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return new File("plugins", name);
    }

    /** A file packed with the plug-in, or null. */
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }
}
