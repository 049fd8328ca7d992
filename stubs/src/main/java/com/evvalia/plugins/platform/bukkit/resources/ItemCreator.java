// Stand-in for the maker's framework (not to be had here): builds a menu item.
package com.evvalia.plugins.platform.bukkit.resources;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemCreator {
    private final String material;
    private final ItemMeta meta = new ItemMeta();

    public ItemCreator(String material) {
        this.material = material;
    }

    public void setName(String name) {
        meta.setDisplayName(name);
    }

    public void setLore(List<String> lore) {
        meta.setLore(lore);
    }

    public ItemStack build() {
        ItemStack item = new ItemStack(material);
        item.setItemMeta(meta);
        return item;
    }
}
