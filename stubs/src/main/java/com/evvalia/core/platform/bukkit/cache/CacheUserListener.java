// Stand-in for the maker's framework (not to be had here): records joining players, hands menu clicks to the open menu, and tells
// the plug-ins when a leaving player's data is let go.
package com.evvalia.core.platform.bukkit.cache;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.plugins.platform.bukkit.menu.MenuAPI;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class CacheUserListener implements Listener {
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        EvvaLia.getUserDatabase().record(event.getPlayer());
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        MenuAPI menu = CacheUser.of(event.getWhoClicked()).getOpenMenu();
        if (menu != null) menu.onClick(event);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Bukkit.getPluginManager().callEvent(new CacheUserUnloadEvent(event.getPlayer()));
        CacheUser.unload(event.getPlayer());
    }
}
