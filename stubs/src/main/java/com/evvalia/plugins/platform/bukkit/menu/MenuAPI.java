// Stand-in for the maker's framework (not to be had here): a chest menu that builds its items when opened and hears their clicks.
package com.evvalia.plugins.platform.bukkit.menu;

import com.evvalia.plugins.platform.bukkit.resources.ItemCreator;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public abstract class MenuAPI {
    private final String title;
    private Player player;
    protected Inventory inventory;

    protected MenuAPI(String title) {
        this.title = title;
    }

    public abstract void onExecute();

    public abstract void onClick(InventoryClickEvent event);

    public void open(Player player) {
        this.player = player;
        onExecute();
        player.openInventory(inventory);
    }

    public Player getPlayer() {
        return player;
    }

    public Inventory getInventory() {
        return inventory;
    }

    protected Inventory create(int size) {
        return new Inventory(size, title);
    }

    protected ItemCreator getItem(String material) {
        return new ItemCreator(material);
    }
}
