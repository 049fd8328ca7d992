// Stand-in for the maker's framework (not to be had here): what the framework keeps of an online player: the menu open and when
// each command was last used.
package com.evvalia.core.platform.bukkit.cache;

import com.evvalia.plugins.platform.bukkit.menu.MenuAPI;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class CacheUser {
    private static final Map<UUID, CacheUser> USERS = new ConcurrentHashMap<>();
    private static final long COOLDOWN_MILLIS = 3000;

    private final Player player;
    private final Map<Class<?>, Long> lastUse = new ConcurrentHashMap<>();
    private MenuAPI menu;

    private CacheUser(Player player) {
        this.player = player;
    }

    public static CacheUser of(Player player) {
        return USERS.computeIfAbsent(player.getUniqueId(), id -> new CacheUser(player));
    }

    static void unload(Player player) {
        USERS.remove(player.getUniqueId());
    }

    public void openMenu(MenuAPI menu) {
        this.menu = menu;
        menu.open(player);
    }

    /** The menu the player has open, or null. */
    public MenuAPI getOpenMenu() {
        return menu != null && player.getOpenInventory() == menu.getInventory() ? menu : null;
    }

    /** True, after telling the player to wait, when the same command was used too recently. */
    public boolean warnCooldown(Class<?> command) {
        long now = System.currentTimeMillis();
        Long last = lastUse.get(command);
        if (last != null && now - last < COOLDOWN_MILLIS) {
            player.sendMessage("Wait " + (COOLDOWN_MILLIS - (now - last) + 999) / 1000 + "s before using this again.");
            return true;
        }
        lastUse.put(command, now);
        return false;
    }
}
