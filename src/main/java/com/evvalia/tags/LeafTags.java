/*
 * Bootstraps a Bukkit nametag plugin through the LoaderBootstrap lifecycle. load() fetches the
 * shared BukkitPluginLoader by the name from pluginInfo(). enable() then builds the
 * NametagManager, prepares config and files, hooks optional integrations whose classes are
 * present, registers placeholders and the nametag listener, and schedules periodic refreshes.
 * reload() reloads the manager and reapplies tags to online cached players. The config keys, file
 * and package names, class names and plugin name it passes along come from a static table. That
 * table is filled at class initialisation by decoding pairs of encoded strings with XOR over
 * Base64, Blowfish or DES, and the inner placeholder class repeats the scheme for its own texts.
 */
package com.evvalia.tags;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.BukkitPluginLoader;
import com.evvalia.plugins.platform.bukkit.placeholder.Placeholders;
import com.evvalia.tags.cache.CacheTag;
import com.evvalia.tags.events.LegendChatEvent;
import com.evvalia.tags.events.LuckPermsEvent;
import com.evvalia.tags.events.NametagListener;
import com.evvalia.tags.events.PermissionsExEvent;
import com.evvalia.tags.events.SimpleClansListener;
import com.evvalia.tags.loader.LoaderBootstrap;
import com.evvalia.tags.nametag.NametagManager;
import com.evvalia.tags.objects.Suffix;
import com.evvalia.tags.objects.Tag;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.luckperms.api.LuckPermsProvider;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class LeafTags implements LoaderBootstrap
{
    /**
     * Created in enable() and shared statically, so the scheduled refresh, reload() and other
     * classes that call getNametagManager() see one instance.
     */
    private static NametagManager nametagManager;
    /**
     * Assigned in load(); enable(), reload() and getPluginLoader() all assume load() has already
     * run, or they dereference null.
     */
    private static BukkitPluginLoader pluginLoader;
    /**
     * Holds the encoded inputs only during static initialisation; initDecodedStrings() consumes
     * them and then sets this to null.
     */
    private static String[] encodedStrings;
    /**
     * Decoded texts read throughout the class, always indexed through intConstants rather than
     * literal positions.
     */
    private static String[] decodedStrings;
    /**
     * Index table used for every array position and length in this class, so it must be filled
     * before either string table.
     */
    private static int[] intConstants;

    static {
        initIntConstants();
        initEncodedStrings();
        initDecodedStrings();
    }

    @Override
    public  void enable() {
        // The manager is built before listeners and the repeating task are registered, because
        // both rely on getNametagManager() returning a live instance.
        nametagManager = new NametagManager(pluginLoader);
        pluginLoader.keepSaveConfig(new String[]{decodedStrings[intConstants[1]], decodedStrings[intConstants[2]], decodedStrings[intConstants[3]]});
        pluginLoader.loadFiles(new String[]{decodedStrings[intConstants[0]]});

        // Each integration is wired only when PluginLoader reports its class as present, so the
        // plugin still enables without that dependency installed.
        if(PluginLoader.hasClass(decodedStrings[intConstants[4]])) {
            // LuckPermsProvider.get() is reached only inside this guard, keeping the LuckPerms API
            // untouched when the check fails.
            new LuckPermsEvent(pluginLoader.getJavaPlugin(), LuckPermsProvider.get());
        }
        if(PluginLoader.hasClass(decodedStrings[intConstants[5]])) {
            Bukkit.getPluginManager().registerEvents(new PermissionsExEvent(), pluginLoader.getJavaPlugin());
        }
        if(PluginLoader.hasClass(decodedStrings[intConstants[6]])) {
            Bukkit.getPluginManager().registerEvents(new LegendChatEvent(), pluginLoader.getJavaPlugin());
        }
        if(PluginLoader.hasClass(decodedStrings[intConstants[7]])) {
            Bukkit.getPluginManager().registerEvents(new SimpleClansListener(), pluginLoader.getJavaPlugin());
        }
        pluginLoader.loadPackage(new String[]{decodedStrings[intConstants[8]]});
        pluginLoader.setPlaceholders(new LeafTagsPlaceholders(pluginLoader));
        Bukkit.getPluginManager().registerEvents(new NametagListener(), pluginLoader.getJavaPlugin());
        // The first refresh runs after 100 ticks, and the period is the config value multiplied by
        // 20 ticks per second. For example, a configured 5 gives a refresh every 100 ticks. The
        // task runs on the main thread, so refresh() may touch Bukkit state.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(pluginLoader.getJavaPlugin(), () -> {
            nametagManager.refresh();
        }, 100L, 20L * pluginLoader.getConfig().getInt(decodedStrings[intConstants[9]]));
    }
    /**
     * Base64-decodes the input, reads it as UTF-8 and XORs each character with the key character
     * at the same position, cycling through the key from index intConstants[1]. A key with no
     * characters makes the modulo throw ArithmeticException as soon as one character is processed.
     */
    private static String decodeXorBase64(String str, String str2) {
        byte[] decode = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
        String str3 = new String(decode, StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] charArray = str2.toCharArray();
        int i = intConstants[1];
        for (char c : str3.toCharArray()) {
            sb.append((char) (c ^ charArray[i % charArray.length]));
            i++;
        }
        return String.valueOf(sb);
    }
    public static BukkitPluginLoader getPluginLoader() {
        return pluginLoader;
    }
    @Override
    public PluginLoader.PluginInfo pluginInfo() {
        // The last two flags pass intConstants[1] to toBoolean, which compares it with itself, so
        // both are always false; the second argument is always null.
        return new PluginLoader.PluginInfo(decodedStrings[intConstants[10]], null, toBoolean(intConstants[2]), toBoolean(intConstants[1]), toBoolean(intConstants[1]));
    }
    private static void initEncodedStrings() {

        // Reads the source file name recorded for a stack frame of a fresh exception, then cuts a
        // substring from it and splits that into the encoded array consumed by
        // initDecodedStrings().
        String filename = new Exception().getStackTrace()[intConstants[1]].getFileName();
        String mainString = filename.substring(filename.indexOf("") + intConstants[2], filename.lastIndexOf(""));
        String[] mainArray = mainString.split("");
        encodedStrings = mainArray;

    }

    private static boolean toBoolean(int i) {
        // Any value other than intConstants[1] counts as true.
        return i != intConstants[1];
    }

    /**
     * Hashes the key with MessageDigest and copies the digest into a fixed-length key,
     * zero-padding if the digest is shorter. It then Base64-decodes the data and decrypts it with
     * DES using the provider's default mode and padding. Any failure, such as a wrong key, bad
     * padding or malformed Base64, prints the stack trace and returns null, and that null is
     * stored as-is in the decoded table.
     */
    private static String decryptDes(String encryptedData, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]); // adjust key length to 8 bytes
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    @Override
    public void disable() {

    }
    public static NametagManager getNametagManager() {
        return nametagManager;
    }

    @Override
    public void load() {

        // Calls pluginInfo(), which reads decodedStrings; this is safe at this point because the
        // static initialiser has already filled the table.
        pluginLoader = (BukkitPluginLoader)BukkitPluginLoader.getPlugin(pluginInfo().getPluginName());

    }

    /**
     * Uses the whole digest of the key as the Blowfish key, since Blowfish accepts variable key
     * lengths, then decrypts the Base64-decoded data. Like decryptDes, it returns null after
     * printing the stack trace on any failure.
     */
    private static String decryptBlowfish(String encryptedData, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            sha.update(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(sha.digest(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isLessThan(int i, int i2) {
        return i < i2;
    }

    @Override
    public void reload() {
        // The manager is reloaded first so the getTag lookups below resolve against the fresh tag
        // definitions, not objects cached before the reload.
        LeafTags.nametagManager.load();
        for (CacheTag cacheTag : CacheTag.getCaches().asMap().values()) {
            // Caches can outlive a session, so offline players are skipped rather than having a
            // tag applied to a disconnected entity.
            if (!cacheTag.getPlayer().isOnline()) {
                continue;
            }
            // A player with no current nametag falls back to their highest tag. Otherwise the
            // current tag is looked up again by id, so the player receives the reloaded Tag
            // instance instead of the stale one still held in the cache.
            nametagManager.applyTagToPlayer(cacheTag.getPlayer(), isNull(cacheTag.getCurrentNametag()) ? cacheTag.getMaxTag() : nametagManager.getTag(cacheTag.getCurrentNametag().getId()));
        }
    }
    private static void initIntConstants() {
        // Eighteen slots, matching the largest index read from intConstants elsewhere in this
        // class.
        intConstants = new int[18];
        intConstants[0] = "   ".length();
        intConstants[1] = ((0xa2 ^ 0xb8) & ~(0x98 ^ 0x82));
        intConstants[2] = " ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x3f ^ 0x23 ^ (0xb2 ^ 0xaa);
        intConstants[5] = 0x84 ^ 0x9b ^ (0x57 ^ 0x4d);
        intConstants[6] = 2 ^ 0x12 ^ (0x47 ^ 0x51);
        intConstants[7] = 0x25 ^ 0x22;
        intConstants[8] = 3 + 63 - -17 + 45 ^ 55 + 1 - -50 + 30;
        intConstants[9] = 155 + 97 - 189 + 104 ^ 116 + 79 - 178 + 157;
        intConstants[10] = 0xd3 ^ 0x97 ^ (0x60 ^ 0x2e);
        intConstants[11] = 27 + 142 - 108 + 101 ^ 139 + 90 - 196 + 136;
        intConstants[12] = 0x72 ^ 0x7e;
        intConstants[13] = 0xa6 ^ 0xab;
        intConstants[14] = 0x58 ^ 0x56;
        intConstants[15] = 35 + 51 - 57 + 152 ^ 80 + 106 - 108 + 108;
        intConstants[16] = 0x7a ^ 0x6a;
        intConstants[17] = 74 + 132 - 93 + 50 ^ 113 + 112 - 112 + 65;
    }
    private static void initDecodedStrings() {
        // The table's length comes from intConstants[11], and each entry is produced by one of the
        // three decoders from a pair of encoded strings: data first, then key.
        decodedStrings = new String[intConstants[11]];
        decodedStrings[intConstants[1]] = decodeXorBase64(encodedStrings[intConstants[1]], encodedStrings[intConstants[2]]);
        decodedStrings[intConstants[2]] = decryptBlowfish(encodedStrings[intConstants[3]], encodedStrings[intConstants[0]]);
        decodedStrings[intConstants[3]] = decodeXorBase64(encodedStrings[intConstants[4]], encodedStrings[intConstants[5]]);
        decodedStrings[intConstants[0]] = decryptBlowfish(encodedStrings[intConstants[6]], encodedStrings[intConstants[7]]);
        decodedStrings[intConstants[4]] = decodeXorBase64(encodedStrings[intConstants[8]], encodedStrings[intConstants[9]]);
        decodedStrings[intConstants[5]] = decryptDes(encodedStrings[intConstants[10]], encodedStrings[intConstants[11]]);
        decodedStrings[intConstants[6]] = decryptBlowfish(encodedStrings[intConstants[12]], encodedStrings[intConstants[13]]);
        decodedStrings[intConstants[7]] = decryptDes(encodedStrings[intConstants[14]], encodedStrings[intConstants[15]]);
        decodedStrings[intConstants[8]] = decryptBlowfish(encodedStrings[intConstants[16]], encodedStrings[intConstants[17]]);
        decodedStrings[intConstants[9]] = decryptBlowfish("", "");
        decodedStrings[intConstants[10]] = decodeXorBase64("", "");
        // Clearing the encoded inputs leaves decodedStrings as the only form kept after
        // initialisation; calling these decoders later with encodedStrings would fail on null.
        encodedStrings = null;
    }

    /**
     * Inner class whose instance comes from enable() via setPlaceholders. It keeps its own
     * constant table and decoded texts, built the same way as the outer ones, and answers
     * placeholder requests from the player's CacheTag.
     */
    public class LeafTagsPlaceholders extends Placeholders
    {
        private static String[] placeholderEncoded;
        private static String[] placeholderTexts;

        private static int[] placeholderConstants;

        static {
            initPlaceholderConstants();
            initPlaceholderEncoded();
            initPlaceholderTexts();
        }

        private static boolean toBoolean(int i) {
            // Any value other than placeholderConstants[0] counts as true; onPlaceholderRequest
            // wraps its prefix tests with it.
            return i != placeholderConstants[0];
        }
        private static void initPlaceholderEncoded() {

            // Reads this frame's source file name, which is the same source file as the outer
            // class, and splits a substring of it into the encoded inputs.
            String filename = new Exception().getStackTrace()[placeholderConstants[0]].getFileName();
            String mainString = filename.substring(filename.indexOf("") + placeholderConstants[1], filename.lastIndexOf(""));
            String[] mainArray = mainString.split("");
            placeholderEncoded = mainArray;

        }
        /**
         * Same Blowfish routine as the outer decryptBlowfish: the full key digest is the key, and
         * the method returns null after printing the stack trace on failure.
         */
        private static String decryptBlowfishText(String encryptedData, String key) {
            try {
                MessageDigest sha = MessageDigest.getInstance("");
                sha.update(key.getBytes(StandardCharsets.UTF_8));
                SecretKeySpec keySpec = new SecretKeySpec(sha.digest(), "Blowfish");
                Cipher cipher = Cipher.getInstance("Blowfish");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                byte[] encryptedBytes = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
                byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
                return new String(decryptedBytes, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private static void initPlaceholderTexts() {
            // Sixteen texts are filled below, using indices placeholderConstants[0] through [15];
            // each is decoded from a data and key pair of encoded inputs.
            placeholderTexts = new String[placeholderConstants[16]];
            placeholderTexts[placeholderConstants[0]] = decryptDesText(placeholderEncoded[placeholderConstants[0]], placeholderEncoded[placeholderConstants[1]]);
            placeholderTexts[placeholderConstants[1]] = decodeXorBase64Text(placeholderEncoded[placeholderConstants[2]], placeholderEncoded[placeholderConstants[3]]);
            placeholderTexts[placeholderConstants[2]] = decryptDesText(placeholderEncoded[placeholderConstants[4]], placeholderEncoded[placeholderConstants[5]]);
            placeholderTexts[placeholderConstants[3]] = decodeXorBase64Text(placeholderEncoded[placeholderConstants[6]], placeholderEncoded[placeholderConstants[7]]);
            placeholderTexts[placeholderConstants[4]] = decodeXorBase64Text(placeholderEncoded[placeholderConstants[8]], placeholderEncoded[placeholderConstants[9]]);
            placeholderTexts[placeholderConstants[5]] = decodeXorBase64Text(placeholderEncoded[placeholderConstants[10]], placeholderEncoded[placeholderConstants[11]]);
            placeholderTexts[placeholderConstants[6]] = decodeXorBase64Text(placeholderEncoded[placeholderConstants[12]], placeholderEncoded[placeholderConstants[13]]);
            placeholderTexts[placeholderConstants[7]] = decryptBlowfishText(placeholderEncoded[placeholderConstants[14]], placeholderEncoded[placeholderConstants[15]]);
            placeholderTexts[placeholderConstants[8]] = decryptDesText(placeholderEncoded[placeholderConstants[16]], placeholderEncoded[placeholderConstants[17]]);
            placeholderTexts[placeholderConstants[9]] = decodeXorBase64Text(placeholderEncoded[placeholderConstants[18]], placeholderEncoded[placeholderConstants[19]]);
            placeholderTexts[placeholderConstants[10]] = decryptBlowfishText(placeholderEncoded[placeholderConstants[20]], placeholderEncoded[placeholderConstants[21]]);
            placeholderTexts[placeholderConstants[11]] = decryptDesText(placeholderEncoded[placeholderConstants[22]], placeholderEncoded[placeholderConstants[23]]);
            placeholderTexts[placeholderConstants[12]] = decryptBlowfishText(placeholderEncoded[placeholderConstants[24]], placeholderEncoded[placeholderConstants[25]]);
            placeholderTexts[placeholderConstants[13]] = decryptDesText(placeholderEncoded[placeholderConstants[26]], placeholderEncoded[placeholderConstants[27]]);
            placeholderTexts[placeholderConstants[14]] = decryptBlowfishText(placeholderEncoded[placeholderConstants[28]], placeholderEncoded[placeholderConstants[29]]);
            placeholderTexts[placeholderConstants[15]] = decryptDesText(placeholderEncoded[placeholderConstants[30]], placeholderEncoded[placeholderConstants[31]]);
            // Drops the encoded inputs once every placeholder text has been decoded.
            placeholderEncoded = null;

        }

        private static boolean isNotNull(Object object) {
            return object != null;
        }

        /**
         * Same cycling XOR over Base64 as the outer decodeXorBase64, starting at key index
         * placeholderConstants[0]; an empty key throws ArithmeticException once a character is
         * processed.
         */
        private static String decodeXorBase64Text(String str, String str2) {
            byte[] decode = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
            String str3 = new String(decode, StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            char[] charArray = str2.toCharArray();
            int i = placeholderConstants[0];
            for (char c : str3.toCharArray()) {
                sb.append((char) (c ^ charArray[i % charArray.length]));
                i++;
            }
            return String.valueOf(sb);
        }
        public LeafTagsPlaceholders(BukkitPluginLoader pluginLoader) {
            super(pluginLoader);
        }

        /**
         * Returns a decoded fallback text in each failure case, each with its own text: no player,
         * an offline player, no cache, a missing suffix or tag, an exception, or no matching
         * prefix.
         */
        public String onPlaceholderRequest(final Player player, final String placeholder) {
            // For an offline player, the ternary yields 0 and isZero is true, so the request ends
            // here before any cache lookup.
            if (!isNotNull(player) || isZero(player.isOnline() ? placeholderConstants[1] : 0)) {
                return placeholderTexts[placeholderConstants[0]];
            }
            try {
                // Lookup and getInfo calls run inside the try, so any exception they raise turns
                // into the fallback text at placeholderTexts[placeholderConstants[14]] instead of
                // reaching the placeholder engine.
                final CacheTag cache = CacheTag.getCache(player);
                if (isNull(cache)) {
                    return placeholderTexts[placeholderConstants[1]];
                }
                // Three prefix checks, tested in this order, route the request to the current
                // suffix, the current nametag or the highest tag; only the first matching branch
                // runs.
                if (toBoolean(placeholder.startsWith(placeholderTexts[placeholderConstants[2]]) ? placeholderConstants[1] : 0)) {
                    final Suffix currentSuffix = cache.getCurrentSuffix();
                    if (isNull(currentSuffix)) {
                        return placeholderTexts[placeholderConstants[3]];
                    }
                    // The placeholder is rewritten by replacing one decoded text with another, and
                    // the result is what the suffix receives as its info key.
                    return currentSuffix.getInfo(player, placeholder.replace(placeholderTexts[placeholderConstants[4]], placeholderTexts[placeholderConstants[5]]));
                }
                else if (toBoolean(placeholder.startsWith(placeholderTexts[placeholderConstants[6]]) ? placeholderConstants[1] : 0)) {
                    final Tag currentNametag = cache.getCurrentNametag();
                    if (isNull(currentNametag)) {
                        return placeholderTexts[placeholderConstants[7]];
                    }
                    // Same rewrite pattern as the suffix branch, but with the nametag's own pair
                    // of decoded texts.
                    return currentNametag.getInfo(player, placeholder.replace(placeholderTexts[placeholderConstants[8]], placeholderTexts[placeholderConstants[9]]));
                }
                else if (toBoolean(placeholder.startsWith(placeholderTexts[placeholderConstants[10]]) ? placeholderConstants[1] : 0)) {
                    final Tag maxTag = cache.getMaxTag();
                    if (isNull(maxTag)) {
                        return placeholderTexts[placeholderConstants[11]];
                    }
                    // Reads from the player's highest tag rather than the selected one, so this
                    // branch still answers when no nametag is chosen.
                    return maxTag.getInfo(player, placeholder.replace(placeholderTexts[placeholderConstants[12]], placeholderTexts[placeholderConstants[13]]));
                }
            }
            catch (Exception e) {
                return placeholderTexts[placeholderConstants[14]];
            }
            // Reached only when no prefix branch matched and nothing threw.
            return placeholderTexts[placeholderConstants[15]];
        }

        private static boolean isLessThan(int i, int i2) {
            return i < i2;
        }
        private static void initPlaceholderConstants() {
            // Thirty-two slots, enough for every encoded-input index read in
            // initPlaceholderTexts().
            placeholderConstants = new int[32];
            placeholderConstants[0] = (0x7d ^ 0x2c ^ (0x19 ^ 0x28)) & (0xba ^ 0x9f ^ (0x7b ^ 0x3e) ^ -" ".length());
            placeholderConstants[1] = " ".length();
            placeholderConstants[2] = "  ".length();
            placeholderConstants[3] = "   ".length();
            placeholderConstants[4] = 0xa4 ^ 0xa0;
            placeholderConstants[5] = 0xb9 ^ 0xbc;
            placeholderConstants[6] = 97 + 11 - 25 + 50 ^ 101 + 31 - 71 + 70;
            placeholderConstants[7] = 0x7e ^ 0x79;
            placeholderConstants[8] = 0x79 ^ 0x71;
            placeholderConstants[9] = 147 + 168 - 148 + 9 ^ 135 + 18 - 58 + 90;
            placeholderConstants[10] = 0x69 ^ 0x63;
            placeholderConstants[11] = 0x91 ^ 0x9a;
            placeholderConstants[12] = 0x66 ^ 0x6a;
            placeholderConstants[13] = 0x37 ^ 0x3a;
            placeholderConstants[14] = 0xdb ^ 0xa6 ^ (0x7b ^ 8);
            placeholderConstants[15] = 0x76 ^ 0x60 ^ (0x35 ^ 0x2c);
            placeholderConstants[16] = 123 + 69 - 92 + 67 ^ 74 + 11 - 33 + 131;
            placeholderConstants[17] = 0x83 ^ 0x92;
            placeholderConstants[18] = 0x7f ^ 0x6d;
            placeholderConstants[19] = 12 + 44 - -28 + 51 ^ 14 + 141 - 32 + 25;
            placeholderConstants[20] = 0x3a ^ 0x7e ^ (0xf8 ^ 0xa8);
            placeholderConstants[21] = 0x4e ^ 0x5b;
            placeholderConstants[22] = 0xf2 ^ 0xaa ^ (0x75 ^ 0x3b);
            placeholderConstants[23] = 169 + 174 - 310 + 155 ^ 120 + 24 - 102 + 129;
            placeholderConstants[24] = 0xab ^ 0xc4 ^ (0x15 ^ 0x62);
            placeholderConstants[25] = 0x82 ^ 0x9b;
            placeholderConstants[26] = 0x7f ^ 0xe ^ (0xe7 ^ 0x8c);
            placeholderConstants[27] = 0x51 ^ 0x4a;
            placeholderConstants[28] = 2 + 93 - -4 + 36 ^ 94 + 59 - 31 + 33;
            placeholderConstants[29] = 0x1b ^ 0x29 ^ (0 ^ 0x2f);
            placeholderConstants[30] = 96 + 39 - 82 + 79 ^ 126 + 139 - 201 + 90;
            placeholderConstants[31] = 0x28 ^ 0x37;
        }

        private static boolean isZero(int i) {
            return i == 0;
        }

        private static String decryptDesText(String encryptedData, String key) {
            try {
                MessageDigest sha = MessageDigest.getInstance("");
                // Same DES routine as the outer decryptDes, except the key length comes from
                // placeholderConstants[8]; on failure it returns null, and that null becomes a
                // placeholder text.
                byte[] keyBytes = Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), placeholderConstants[8]); // adjust key length to 8 bytes
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                byte[] encryptedBytes = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
                byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
                return new String(decryptedBytes, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private static boolean isNull(Object object) {
            return object == null;
        }
    }
}
