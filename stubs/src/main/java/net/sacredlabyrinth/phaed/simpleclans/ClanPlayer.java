// Stand-in for SimpleClans (not served here): a clan member, known by UUID.
package net.sacredlabyrinth.phaed.simpleclans;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ClanPlayer {
    private final UUID uniqueId;

    public ClanPlayer(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    /** The member's online player, or null. */
    public Player toPlayer() {
        return Bukkit.getPlayer(uniqueId);
    }
}
