/*
 * Re-applies a player's highest tag as their nametag whenever PermissionsEx fires an entity event
 * for an online player, as long as groupChange is on.
 */
package com.evvalia.tags.events;

import com.evvalia.tags.LeafTags;
import com.evvalia.tags.cache.CacheTag;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import ru.tehkode.permissions.events.PermissionEntityEvent;

public class PermissionsExEvent implements Listener {
    @EventHandler
    public void onGroupChange(PermissionEntityEvent e) {
        if (isFalse(NametagListener.groupChange ? 1 : 0)) return;
        // The entity is matched to an online player by name. Any PermissionEntityEvent action
        // passes, not only group changes, and a missing player or cache ends the handler.
        Player player = Bukkit.getPlayer(e.getEntity().getName());
        if (!isNotNull(player)) return;
        CacheTag cache = CacheTag.getCache(player);
        if (isNull(cache)) return;
        LeafTags.getNametagManager().applyTagToPlayer(player, cache.getMaxTag());
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    private static boolean isFalse(int condition) {
        return condition == 0;
    }
}
