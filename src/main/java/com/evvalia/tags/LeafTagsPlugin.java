package com.evvalia.tags;

import com.evvalia.tags.loader.BukkitLoader;

/**
 * The main class that plugin.yml names: the server constructs it and calls onLoad, onEnable and
 * onDisable, which BukkitLoader hands on to LeafTags.
 */
public final class LeafTagsPlugin extends BukkitLoader {

    public LeafTagsPlugin() {
        super(new LeafTags());
    }
}
