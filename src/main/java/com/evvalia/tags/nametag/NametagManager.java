package com.evvalia.tags.nametag;

import com.evvalia.plugins.platform.bukkit.BukkitPluginLoader;
import com.evvalia.tags.cache.CacheTag;
import com.evvalia.tags.database.TagDatabase;
import com.evvalia.tags.events.NametagListener;
import com.evvalia.tags.nametag.utils.Utils;
import com.evvalia.tags.objects.Suffix;
import com.evvalia.tags.objects.Tag;
import com.evvalia.tags.objects.TagOptions;
import com.evvalia.tags.objects.TagVisual;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Holds the tags and suffixes of the tags file, and shows a player's tag on the nametag, tab list
 * and display name. The tags file has a section "tags" and a section "suffixes", keyed by id;
 * tags are ordered by "position", the first being the highest.
 */
public class NametagManager {

    private final BukkitPluginLoader pluginLoader;
    private final NmsManager nmsManager = new NmsManager();
    private final TagDatabase tagDatabase;
    private List<Tag> tags = new ArrayList<>();
    private List<Suffix> suffixes = new ArrayList<>();
    private BlockedWorlds blockedWorlds;

    public NametagManager(BukkitPluginLoader pluginLoader) {
        this.pluginLoader = pluginLoader;
        this.tagDatabase = new TagDatabase(pluginLoader);
        load();
    }

    public void load() {
        FileConfiguration file = TagsConfig.loadConfig().tagFile;
        List<Tag> loadedTags = new ArrayList<>();
        ConfigurationSection tagSection = file.getConfigurationSection("tags");
        for (String id : tagSection == null ? List.<String>of() : tagSection.getKeys(false)) {
            ConfigurationSection tag = tagSection.getConfigurationSection(id);
            TagOptions options = new TagOptions(tag.getInt("position"), tag.getBoolean("visible", true),
                    tag.getBoolean("custom-suffix", true), tag.getString("permission", ""), tag.getStringList("aliases"));
            TagVisual visual = new TagVisual(tag.getString("name", id), tag.getString("color", ""),
                    tag.getString("prefix", ""), tag.getString("suffix", ""), tag.getString("preset", ""),
                    new TagVisual.TagVisualTab(tag.getString("tab-prefix", ""), tag.getString("tab-suffix", "")));
            loadedTags.add(new Tag(id, options, visual));
        }
        loadedTags.sort(Comparator.comparingInt(tag -> tag.getOptions().getPosition()));
        List<Suffix> loadedSuffixes = new ArrayList<>();
        ConfigurationSection suffixSection = file.getConfigurationSection("suffixes");
        for (String id : suffixSection == null ? List.<String>of() : suffixSection.getKeys(false)) {
            ConfigurationSection suffix = suffixSection.getConfigurationSection(id);
            loadedSuffixes.add(new Suffix(id, suffix.getString("name", id), suffix.getString("preset", ""),
                    suffix.getString("suffix", ""), suffix.getString("permission", "")));
        }
        tags = loadedTags;
        suffixes = loadedSuffixes;
        FileConfiguration config = pluginLoader.getConfig();
        blockedWorlds = new BlockedWorlds(config);
        NametagListener.worldChange = config.getBoolean("update-on-world-change");
        NametagListener.groupChange = config.getBoolean("update-on-group-change");
    }

    /** Checks again, for each loaded player, which tag is allowed, and shows it anew. */
    public void refresh() {
        for (CacheTag cacheTag : CacheTag.getCaches().asMap().values()) {
            cacheTag.refreshTag();
        }
    }

    /**
     * Records the tag as the player's own and shows it. In a world that BlockedWorlds excludes, the
     * parts it disables there are left off.
     */
    public void applyTagToPlayer(Player player, Tag tag) {
        CacheTag cacheTag = CacheTag.getCache(player);
        if (cacheTag != null) {
            cacheTag.setCurrentNametag(tag);
            if (cacheTag.isCancelNametag()) return;
        }
        boolean blocked = blockedWorlds.checkWorld(player);
        TagVisual visual = tag.getVisual();
        String customSuffix = cacheTag != null && cacheTag.getCurrentSuffix() != null && tag.getOptions().isCustomSuffix()
                ? cacheTag.getCurrentSuffix().getFormatedSuffix(player) : null;
        if (!blocked || !blockedWorlds.isDisableNametag()) {
            nmsManager.setNametag(player.getName(), Utils.format(visual.getPrefix(player), true),
                    Utils.format(customSuffix == null ? visual.getSuffix(player) : customSuffix, true),
                    tag.getOptions().getPosition(), tag.getOptions().isVisible());
        }
        if (!blocked || !blockedWorlds.isDisableTablist()) {
            player.setPlayerListName(Utils.color(customSuffix == null ? visual.getTab().getPreview(player)
                    : visual.getTab().getPrefix(player) + player.getName() + customSuffix));
        }
        if (!blocked || !blockedWorlds.isDisableDisplayName()) {
            player.setDisplayName(Utils.color(visual.getPrefix(player) + player.getName()));
        }
    }

    public Tag getTag(String name) {
        if (name == null) return null;
        return tags.stream().filter(tag -> tag.identify(name)).findFirst().orElse(null);
    }

    public List<Tag> getTags() {
        return tags;
    }

    /** The lowest tag, which CacheTag also falls back to. */
    public Tag getDefaultTag() {
        return tags.isEmpty() ? null : tags.get(tags.size() - 1);
    }

    public Suffix getSuffix(String name) {
        if (name == null) return null;
        return suffixes.stream().filter(suffix -> suffix.identify(name)).findFirst().orElse(null);
    }

    public List<Suffix> getSuffixes() {
        return suffixes;
    }

    public BlockedWorlds getBlockedWorlds() {
        return blockedWorlds;
    }

    public NmsManager getNmsManager() {
        return nmsManager;
    }

    public TagDatabase getTagDatabase() {
        return tagDatabase;
    }
}
