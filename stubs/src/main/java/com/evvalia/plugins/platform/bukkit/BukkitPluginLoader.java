// Stand-in for the maker's framework (not to be had here): ties one Bukkit plug-in to the framework: its YAML files, commands, placeholders,
// database and log.
package com.evvalia.plugins.platform.bukkit;

import com.evvalia.core.platform.bukkit.cache.CacheUserListener;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.config.BukkitConfig;
import com.evvalia.plugins.platform.bukkit.database.Database;
import com.evvalia.plugins.platform.bukkit.placeholder.Placeholders;
import com.evvalia.resources.files.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.stream.Stream;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitPluginLoader extends PluginLoader {
    private final JavaPlugin plugin;
    private final Logger logger;
    private final Map<String, BukkitConfig> configs = new ConcurrentHashMap<>();
    private Database database;

    public BukkitPluginLoader(JavaPlugin plugin, PluginInfo info) {
        super(info);
        this.plugin = plugin;
        this.logger = Logger.getLogger(plugin.getName());
        Bukkit.getPluginManager().registerEvents(new CacheUserListener(), plugin);
    }

    public JavaPlugin getJavaPlugin() {
        return plugin;
    }

    @Override
    public String getName() {
        return plugin.getName();
    }

    public Logger getLoggingProvider() {
        return logger;
    }

    public BukkitConfig getConfig() {
        return getConfig("config.yml");
    }

    public BukkitConfig getConfig(String name) {
        return configs.computeIfAbsent(name, this::read);
    }

    public BukkitConfig getMessages() {
        return getConfig("messages.yml");
    }

    /** Writes each file's bundled copy into the data folder where the file is not there yet. */
    public void keepSaveConfig(String[] names) {
        for (String name : names) {
            File file = new File(plugin.getDataFolder(), name);
            InputStream bundled = plugin.getResource(name);
            if (file.exists() || bundled == null) continue;
            try {
                ConfigUtil.load(file, bundled);
            } catch (IOException e) {
                logger.warning("Cannot save " + file + ": " + e);
            }
        }
    }

    /** Reads each file again. */
    public void loadFiles(String[] names) {
        for (String name : names) configs.put(name, read(name));
    }

    /** The file in the data folder, else its bundled copy, else empty settings. */
    private BukkitConfig read(String name) {
        BukkitConfig config = new BukkitConfig();
        File file = new File(plugin.getDataFolder(), name);
        try (Reader reader = file.exists() ? Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8) : getResourceAsReader(name)) {
            if (reader != null) config.load(reader);
        } catch (IOException e) {
            logger.warning("Cannot read " + file + ": " + e);
        }
        return config;
    }

    public Reader getResourceAsReader(String path) {
        InputStream resource = plugin.getResource(path);
        return resource == null ? null : new InputStreamReader(resource, StandardCharsets.UTF_8);
    }

    /** Registers every command class of these packages with the server. */
    public void loadPackage(String[] packages) {
        for (String packageName : packages) {
            for (String className : classesOf(packageName)) {
                try {
                    Class<?> type = Class.forName(className, true, plugin.getClass().getClassLoader());
                    if (!BukkitCommand.class.isAssignableFrom(type) || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) continue;
                    ((BukkitCommand) type.getDeclaredConstructor().newInstance()).register(this);
                } catch (ReflectiveOperationException | LinkageError e) {
                    logger.severe("Cannot register command " + className + ": " + e);
                }
            }
        }
    }

    /** The top-level classes of a package in the plug-in's jar or classes folder. */
    private List<String> classesOf(String packageName) {
        String folder = packageName.replace('.', '/') + "/";
        List<String> entries = new ArrayList<>();
        try {
            Path source = Path.of(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(source)) {
                try (Stream<Path> files = Files.list(source.resolve(folder))) {
                    files.forEach(file -> entries.add(folder + file.getFileName()));
                }
            } else {
                try (JarFile jar = new JarFile(source.toFile())) {
                    jar.stream().forEach(entry -> entries.add(entry.getName()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            logger.severe("Cannot list package " + packageName + ": " + e);
        }
        return entries.stream()
                .filter(name -> name.startsWith(folder) && name.endsWith(".class") && !name.contains("$")
                        && name.indexOf('/', folder.length()) < 0)
                .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.'))
                .toList();
    }

    public void setPlaceholders(Placeholders placeholders) {
        PlaceholderAPI.register(placeholders.getIdentifier(), placeholders::onPlaceholderRequest);
    }

    /** An H2 database in the data folder, opened once; null when it can't be opened. */
    public Database getSQLDatabase() {
        if (database == null) {
            String url = "jdbc:h2:" + new File(plugin.getDataFolder(), "database").getAbsolutePath() + ";MODE=MySQL";
            try {
                database = new Database(DriverManager.getConnection(url), getName().toLowerCase() + "_", logger);
            } catch (SQLException e) {
                logger.severe("Cannot open the database: " + e);
            }
        }
        return database;
    }
}
