/*
 * Keeps per-player tag state for online players: the chosen nametag and suffix, read from the tag
 * database and held in a size-bounded Caffeine cache keyed by Player. load() restores the last tag
 * and suffix, drops any the player may not use, falls back to getMaxTag(), caches the object and
 * applies the tag. refreshTag() re-applies a tag later, and unload() saves the object before
 * evicting it. getCache() returns an entry only after load() has put it there. The static
 * initializer fills the string array that the config lookups and the suffix check depend on.
 */
package com.evvalia.tags.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.evvalia.tags.LeafTags;
import com.evvalia.tags.database.TagDatabase;
import com.evvalia.tags.objects.Suffix;
import com.evvalia.tags.objects.Tag;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;

@Getter
public class CacheTag {

    // Decoded at class load from segments packed into the source file name
    private static final String[] strings;

    private Player player;
    private UUID uuid;
    private Tag currentNametag;
    private Suffix currentSuffix;
    /**
     * Capped at 1200 entries, so size eviction can make getCache() return null even for a player
     * whose load() ran.
     */
    private static final Cache<Player, CacheTag> caches = Caffeine.newBuilder().maximumSize(1200).build();

    @Setter
    private boolean cancelNametag;

    public boolean isCancelNametag() {
		return cancelNametag;
	}

    /**
     * When true, refreshTag() leaves the player's tag untouched.
     */
    @Setter
    private boolean cancelAutoUpdate;

    public boolean isCancelAutoUpdate() {
		return cancelAutoUpdate;
	}

    static {
        String fileName = new Exception().getStackTrace()[0].getFileName();
        // Takes the text between the first and last marker characters and splits it, so each pair
        // of parts is an encoded value followed by its key.
        String[] parts = fileName.substring(fileName.indexOf("\u00e4") + 1, fileName.lastIndexOf("\u00fc"))
                .split("\u00f6");
        strings = new String[3];
        // strings[0] is the suffix id that setCurrentSuffix() rejects, and strings[1] and
        // strings[2] are config keys read as booleans in load() and refreshTag().
        strings[0] = decryptBlowfish(parts[0], parts[1]);
        strings[1] = decodeXor(parts[2], parts[3]);
        strings[2] = decryptBlowfish(parts[4], parts[5]);
    }

    public CacheTag(Player player) {
        this.player = player;
        this.uuid = player.getUniqueId();
    }

    public static Cache<Player, CacheTag> getCaches() {
        return caches;
    }

    /**
     * With the config flag on, the highest permitted tag always wins; otherwise the current tag
     * stays while permitted and is replaced by getMaxTag() once it is not.
     */
    public void refreshTag() {
        if (!getPlayer().isOnline()) return;
        if (this.cancelAutoUpdate) return;

        Tag toActive = null;

        if (LeafTags.getPluginLoader().getConfig().getBoolean(strings[2])) toActive = getMaxTag();

        if (toActive == null && currentNametag != null) {
            if (currentNametag.hasPermission(getPlayer())) {
                toActive = currentNametag;
            } else {
                toActive = getMaxTag();
            }
        }
        // Reached only when the flag is off and no current tag is set, so nothing is applied.
        if (toActive == null) return;

        LeafTags.getNametagManager().applyTagToPlayer(player, toActive);
    }

    public void load() {
        TagDatabase db = LeafTags.getNametagManager().getTagDatabase();
        boolean option = LeafTags.getPluginLoader().getConfig().getBoolean(strings[1]);
        currentNametag = db.getLastTag(player.getUniqueId(), true);
        // A stored tag the player lacks permission for is discarded only when this config option
        // is on; otherwise it is kept.
        if (currentNametag != null && option && !currentNametag.hasPermission(player)) currentNametag = null;

        if (currentNametag == null) currentNametag = getMaxTag();

        currentSuffix = db.getLastSuffix(player.getUniqueId());
        if (currentSuffix != null && !currentSuffix.hasPermission(player)) currentSuffix = null;

        // The entry is cached before the tag is applied, so a lookup made while applying already
        // finds it.
        caches.put(player, this);
        LeafTags.getNametagManager().applyTagToPlayer(player, currentNametag);
    }

    public void unload() {
        TagDatabase db = LeafTags.getNametagManager().getTagDatabase();

        // Saves before invalidating, so the database receives this object's final tag and suffix.
        db.saveUser(this);
        caches.invalidate(player);
    }

    public void setCurrentSuffix(Suffix suffix) {
        if (suffix == null) this.currentSuffix = null;
        else if (suffix.getId().toUpperCase().hashCode() == strings[0].toUpperCase().hashCode()) this.currentSuffix = null;
        else this.currentSuffix = suffix;
    }

    public static CacheTag getCache(Player player) {
		// Null for a player not loaded, already unloaded, or evicted.
		return caches.getIfPresent(player);
    }

	public void setCurrentNametag(Tag tag) {
        currentNametag = tag;
	}

	/**
	 * Returns the first permitted tag in the manager's list order, so that order sets priority; an
	 * offline player or one with no permitted tag gets the last tag, and an empty list makes
	 * tags.get(-1) throw IndexOutOfBoundsException.
	 */
	public Tag getMaxTag() {
        List<Tag> tags = LeafTags.getNametagManager().getTags();

        if (this.getPlayer().isOnline()) {
            for (Tag tag : tags) {
                if (tag.hasPermission(this.getPlayer()))
                    return tag;
            }
        }
        return tags.get(tags.size() - 1);
	}

    /**
     * Base64-decodes to UTF-8 text, then XORs each char with the key char at the same index modulo
     * the key length, so with a three-char key the fourth char reuses key[0]; an empty key throws
     * ArithmeticException.
     */
    private static String decodeXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return result.toString();
    }

    private static String decryptBlowfish(String encoded, String key) {
        try {
            // The 16-byte MD5 digest of the UTF-8 key serves as the Blowfish key, with the
            // provider's default mode and padding; any failure prints the stack trace and returns
            // null.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
