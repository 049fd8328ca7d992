/*
 * Re-applies a player's highest tag as their nametag when LuckPerms adds a permission node to that
 * player, by subscribing to the LuckPerms event bus during construction.
 */
package com.evvalia.tags.events;

import com.evvalia.tags.LeafTags;
import com.evvalia.tags.cache.CacheTag;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.node.NodeAddEvent;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LuckPermsEvent {
    private JavaPlugin plugin;
    private LuckPerms luckPerms;

    public LuckPermsEvent(JavaPlugin plugin, LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
        EventBus eventBus = luckPerms.getEventBus();
        // Each construction adds another subscription tied to the plugin, so building this twice
        // runs the handler twice per node. The handler ends without changes for a non-user target,
        // an offline player, a false groupChange flag or a missing cache.
        eventBus.subscribe(this.plugin, NodeAddEvent.class, event -> {
            if (isFalse(event.isUser() ? 1 : 0)) return;
            User user = (User) event.getTarget();
            Player player = Bukkit.getPlayer(user.getUniqueId());
            if (isNull(player)) return;
            if (isFalse(NametagListener.groupChange ? 1 : 0)) return;
            CacheTag cache = CacheTag.getCache(player);
            if (isNull(cache)) return;
            LeafTags.getNametagManager().applyTagToPlayer(player, cache.getMaxTag());
        });
    }

    private static boolean isFalse(int condition) {
        return condition == 0;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }
}
