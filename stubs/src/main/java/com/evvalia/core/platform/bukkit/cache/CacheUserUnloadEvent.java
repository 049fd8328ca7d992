// Stand-in for the maker's framework (not to be had here): told when the framework lets go of a leaving player's data.
package com.evvalia.core.platform.bukkit.cache;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class CacheUserUnloadEvent extends Event {
    private final Player player;

    public CacheUserUnloadEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
