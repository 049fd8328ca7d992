// Stand-in for the maker's framework (not to be had here): what the framework sends to a player's client.
package com.evvalia.core.platform.bukkit;

import org.bukkit.entity.Player;

public class Nms {
    public void sendTitle(Player player, String title, String subtitle) {
        player.sendTitle(title, subtitle);
    }
}
