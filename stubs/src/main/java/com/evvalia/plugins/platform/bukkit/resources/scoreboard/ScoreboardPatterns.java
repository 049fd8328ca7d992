// Stand-in for the maker's framework (not to be had here): fills the framework's own patterns: {player} with the player's name
// and {online} with the number of players online.
package com.evvalia.plugins.platform.bukkit.resources.scoreboard;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ScoreboardPatterns {
    private ScoreboardPatterns() {
    }

    public static String applyPatterns(Player player, String text) {
        if (player != null) text = text.replace("{player}", player.getName());
        return text.replace("{online}", String.valueOf(Bukkit.getServer().getOnlinePlayers().size()));
    }
}
