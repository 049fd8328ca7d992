// Stand-in for the Bukkit API (the host server is not served here): settings that come from a file.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration() {
        super(null);
    }
}
