// Stand-in for the maker's framework (not to be had here): a sound named in the settings, played to one player.
package com.evvalia.plugins.platform.bukkit.resources;

import org.bukkit.entity.Player;

public final class EnumSound {
    private final String name;

    private EnumSound(String name) {
        this.name = name;
    }

    /** null for a missing or blank name. */
    public static EnumSound from(String name) {
        return name == null || name.isBlank() ? null : new EnumSound(name.trim().toUpperCase());
    }

    public void play(Player player) {
        player.playSound(player.getLocation(), name, 1.0f, 1.0f);
    }
}
