/*
 * Keeps nametags and tag caches in step with a player's session. On join it sends teams and loads
 * a CacheTag, and on world change or teleport it refreshes the tag or checks the destination
 * world. On cache unload it resets team data and unloads the cache. Its static flags are also read
 * by the group-change listeners.
 */
package com.evvalia.tags.events;

import com.evvalia.core.platform.bukkit.cache.CacheUserUnloadEvent;
import com.evvalia.tags.LeafTags;
import com.evvalia.tags.cache.CacheTag;
import com.evvalia.tags.nametag.NametagManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class NametagListener implements Listener {
    /**
     * Both flags start false, so world-change refresh and group-change re-application stay off
     * until other code sets them.
     */
    public static boolean worldChange = false;
    public static boolean groupChange = false;

    private static boolean isTrue(int left) {
        return left != 0;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        NametagManager nametagManager = LeafTags.getNametagManager();
        Player player = event.getPlayer();
        // Teams are sent to the joining player at once, while the cache is created and loaded off
        // the main thread one tick later.
        nametagManager.getNmsManager().sendTeams(player);
        new BukkitRunnable() {
            public void run() {
                CacheTag cacheTag = new CacheTag(event.getPlayer());
                cacheTag.load();
            }
        }.runTaskLaterAsynchronously(LeafTags.getPluginLoader().getJavaPlugin(), 1);

    }

    @EventHandler
    public void onChangeWorld(PlayerChangedWorldEvent event) {
        if (isFalse(worldChange ? 1 : 0)) return;
        CacheTag cacheTag = CacheTag.getCache(event.getPlayer());
        if (isNull(cacheTag)) return;
        // The refresh runs on the main thread three ticks after the change, and only if a cache
        // already exists.
        new BukkitRunnable() {
            public void run() {
                cacheTag.refreshTag();
            }
        }.runTaskLater(LeafTags.getPluginLoader().getJavaPlugin(), 3);
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        if (isTrue(event.isCancelled() ? 1 : 0)) return;
        // Skips a destination with no location or no world before checking the target world name
        // against the blocked worlds.
        if (!isNotNull(event.getTo()) || isNull(event.getTo().getWorld())) return;
        LeafTags.getNametagManager().getBlockedWorlds().checkWorld(event.getPlayer(), event.getTo().getWorld().getName());
    }

    @EventHandler
    public void onQuit(CacheUserUnloadEvent event) {
        // Team data is reset by name even when no cache exists; the cache is unloaded only if one
        // is found.
        LeafTags.getNametagManager().getNmsManager().reset(event.getPlayer().getName());
        CacheTag cacheTag = CacheTag.getCache(event.getPlayer());
        if (!isNotNull(cacheTag)) return;
        cacheTag.unload();
    }

    private static boolean isFalse(int condition) {
        return condition == 0;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }
}
