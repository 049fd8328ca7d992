// Stand-in for the maker's framework (not to be had here): the server's Minecraft version, compared by its minor number.
package com.evvalia.plugins.platform.bukkit;

import org.bukkit.Bukkit;

public final class BukkitVersion {
    public static final BukkitVersion v1_11 = new BukkitVersion(11);
    public static final BukkitVersion v1_13 = new BukkitVersion(13);
    public static final BukkitVersion v1_16 = new BukkitVersion(16);

    private final int minor;

    private BukkitVersion(int minor) {
        this.minor = minor;
    }

    /** Read from a version such as "1.20.4-R0.1-SNAPSHOT". */
    public static BukkitVersion getCurrentVersion() {
        return new BukkitVersion(Integer.parseInt(Bukkit.getBukkitVersion().split("-")[0].split("\\.")[1]));
    }

    public boolean isNewerOrEqual(BukkitVersion other) {
        return minor >= other.minor;
    }
}
