/*
 * Stores each player's chosen tag and suffix in SQL tables reached through the plugin loader's
 * database, and reads them back as Tag and Suffix objects through the nametag manager. Table name
 * suffixes, column names and statement text are not written as literals: a static initializer
 * fills an int index table, splits key material out of a stack-frame file name, and decodes each
 * entry with XOR or DES helpers into the strings array that every later method indexes. The
 * constructor runs setup, which fetches the connection and creates the tables; saveUser writes,
 * and getLastTag and getLastSuffix read.
 */
package com.evvalia.tags.database;

import com.evvalia.plugins.database.Table;
import com.evvalia.plugins.platform.bukkit.BukkitPluginLoader;
import com.evvalia.plugins.platform.bukkit.database.Database;
import com.evvalia.tags.LeafTags;
import com.evvalia.tags.cache.CacheTag;
import com.evvalia.tags.nametag.NametagManager;
import com.evvalia.tags.objects.Suffix;
import com.evvalia.tags.objects.Tag;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;

public class TagDatabase {
    /**
     * Key material and encoded text consumed pairwise by initStrings, then set to null once
     * decoding ends.
     */
    private static String[] keyParts;
    /**
     * Index table built first in the static block; every array index, flag and length elsewhere is
     * read from it.
     */
    private static int[] constants;
    private final BukkitPluginLoader pluginLoader;
    /**
     * Decoded table suffixes, column names and statement fragments, sized by constants[23] and
     * indexed through constants.
     */
    private static String[] strings;

    private static boolean isZero(int i) {
        return i == 0;
    }

    public void setup() {
        // The database is fetched only once, so a repeat call after a successful setup does
        // nothing.
        if (isNull(this.database)) {

            this.database = this.pluginLoader.getSQLDatabase();

            try {
                // Tables are created only when a database was returned and its connection reports
                // open; otherwise setup returns and table stays null.
                if (!isNotNull(this.database) || isNonZero(this.database.getConnection().isClosed() ? 1 : 0)) {
                    return;
                }

                this.setupTables();
            } catch (SQLException e) {
                // If asking the connection for its state throws, the error is printed and table
                // creation is still attempted.
                e.printStackTrace();
                this.setupTables();
            }
        }
    }

    private static boolean isNonZero(int i) {
        return i != 0;
    }

    private static void initConstants() {
        constants = new int[35];
        constants[0] = (0x16 ^ 0x5) & ~(0x85 ^ 0x96);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = (94 + 113 - 152 + 83 ^ 49 + 48 - 63 + 108);
        constants[5] = (0x26 ^ 0x23);
        constants[6] = (0x65 ^ 0x61 ^ "  ".length());
        constants[7] = (0xC6 ^ 0xC1);
        constants[8] = (0xD ^ 0x2C ^ (0x53 ^ 0x7A));
        constants[9] = (0x48 ^ 0x35 ^ (0x70 ^ 0x4));
        constants[10] = (0xCA ^ 0xC0);
        constants[11] = (0x39 ^ 0x47 ^ (0xF5 ^ 0x80));
        constants[12] = (105 + 182 - 109 + 28 ^ 147 + 14 - 43 + 76);
        constants[13] = (0x7C ^ 0x6E ^ (0x26 ^ 0x39));
        constants[14] = (0x15 ^ 0x1B);
        constants[15] = (0x77 ^ 0x78);
        constants[16] = (0x9 ^ 0x16 ^ (0x8D ^ 0x82));
        constants[17] = (0x8 ^ 0x36 ^ (0xA2 ^ 0x8D));
        constants[18] = (0xBA ^ 0xA8);
        constants[19] = (0x89 ^ 0x9A);
        constants[20] = (0x68 ^ 0x22 ^ (0x49 ^ 0x17));
        constants[21] = (0x4F ^ 0x8 ^ (0x5A ^ 0x8));
        constants[22] = (0x49 ^ 0x6C ^ (0x66 ^ 0x55));
        constants[23] = (0x20 ^ 0x37);
        constants[24] = (0xD1 ^ 0xB6 ^ 58 + 55 - 80 + 94);
        constants[25] = (0x20 ^ 0x74 ^ (0x6B ^ 0x26));
        constants[26] = (0x30 ^ 0x2A);
        constants[27] = (0xB1 ^ 0xAA);
        constants[28] = (0x9 ^ 0x25 ^ (0x32 ^ 0x2));
        constants[29] = (0x84 ^ 0x99);
        constants[30] = (0x56 ^ 0x48);
        constants[31] = (100 + 139 - 131 + 56 ^ 38 + 159 - 61 + 51);
        constants[32] = (0x56 ^ 0x76);
        constants[33] = (0x27 ^ 0x6);
        constants[34] = (0xAD ^ 0x8F);
    }

    public void setupTables() {
        // The Table wrapper and both created tables are named by the database's table prefix plus
        // a decoded suffix.
        this.table = new Table(database.getTable() + strings[constants[0]]);

        // Each call passes a decoded table name, a decoded column definition and a flag taken from
        // constants[0].
        database.createTable(database.getTable() + strings[constants[1]], strings[constants[2]], constants[0] != 0);
        database.createTable(database.getTable() + strings[constants[3]], strings[constants[4]], constants[0] != 0);
    }

    private static String xorDecode(String input, String key) {
        // The input is Base64 text; it is decoded to bytes and read back as UTF-8 before the XOR
        // pass.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder returnVal = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = constants[0];

        for (char c : input.toCharArray()) {
            // Each character is XORed with the key character at the running index modulo the key
            // length, so the key repeats; with a three-character key, positions cycle through key
            // characters 0, 1, 2, 0, and so on.
            returnVal.append((char) (c ^ keyChars[index++ % keyChars.length]));
        }

        return String.valueOf(returnVal);
    }

    public Database getDatabase() {
        return database;
    }

    public void saveUser(CacheTag cacheTag) {
        // These flags record whether an existing row was written; they become true, from
        // constants[1] which is one, only in the matching branch below.
        boolean tagUpdated = constants[0] != 0;
        boolean suffixUpdated = constants[0] != 0;

        // The tag is written as an existing-row statement whose parameters are the nametag id then
        // the uuid; getCurrentNametag() must be non-null here and in the fallback below.
        if (this.database.contains(table.getName(), strings[constants[10]], cacheTag.getUuid().toString())) {
            this.database.execute(strings[constants[11]] + table.getName() + strings[constants[12]], cacheTag.getCurrentNametag().getId(), cacheTag.getUuid().toString());
            tagUpdated = constants[1] != 0;
        }

        if (this.database.contains(this.database.getTable() + strings[constants[13]], strings[constants[14]], cacheTag.getUuid().toString())) {
            // A missing suffix is stored as the decoded placeholder strings[17] rather than null.
            this.database.execute(strings[constants[15]] + this.database.getTable() + strings[constants[16]], isNull(cacheTag.getCurrentSuffix()) ? strings[constants[17]] : cacheTag.getCurrentSuffix().getId(), cacheTag.getUuid().toString());
            suffixUpdated = constants[1] != 0;
        }

        // When no row existed for the uuid, a second statement runs with the parameters in the
        // other order, uuid first then id.
        if (isZero(tagUpdated ? 1 : 0)) {
            this.database.execute(strings[constants[18]] + table.getName() + strings[constants[19]], cacheTag.getUuid().toString(), cacheTag.getCurrentNametag().getId());
        }

        if (isZero(suffixUpdated ? 1 : 0)) {
            this.database.execute(strings[constants[20]] + this.database.getTable() + strings[constants[21]], cacheTag.getUuid().toString(), isNull(cacheTag.getCurrentSuffix()) ? strings[constants[22]] : cacheTag.getCurrentSuffix().getId());
        }
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static String desDecryptDigest(String input, String key) {
        try {
            // Unlike desDecrypt, the whole digest of the key becomes the key bytes, with no
            // truncation.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");

            cipher.init(constants[2], secretKeySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Suffix getLastSuffix(UUID uuid) {
        NametagManager nametagManager = LeafTags.getNametagManager();

        // Looks up the suffix column for the uuid in the suffix table; unlike getLastTag there is
        // no fallback, so the manager's result is returned as is.
        return nametagManager.getSuffix(this.database.get(this.database.getTable() + strings[constants[5]], strings[constants[6]], uuid.toString(), strings[constants[7]]));
    }

    private static void initStrings() {
        strings = new String[constants[23]];
        // Entries are decoded in pairs from keyParts, text then key, each with the helper chosen
        // for that slot.
        strings[constants[0]] = desDecrypt(keyParts[constants[0]], keyParts[constants[1]]);
        strings[constants[1]] = xorDecode(keyParts[constants[2]], keyParts[constants[3]]);
        strings[constants[2]] = xorDecode(keyParts[constants[4]], keyParts[constants[5]]);
        strings[constants[3]] = desDecrypt(keyParts[constants[6]], keyParts[constants[7]]);
        strings[constants[4]] = desDecryptDigest(keyParts[constants[8]], keyParts[constants[9]]);
        strings[constants[5]] = desDecrypt(keyParts[constants[10]], keyParts[constants[11]]);
        strings[constants[6]] = desDecryptDigest(keyParts[constants[12]], keyParts[constants[13]]);
        strings[constants[7]] = xorDecode(keyParts[constants[14]], keyParts[constants[15]]);
        strings[constants[8]] = xorDecode(keyParts[constants[16]], keyParts[constants[17]]);
        strings[constants[9]] = xorDecode(keyParts[constants[18]], keyParts[constants[19]]);
        strings[constants[10]] = xorDecode(keyParts[constants[20]], keyParts[constants[21]]);
        strings[constants[11]] = desDecrypt(keyParts[constants[22]], keyParts[constants[23]]);
        strings[constants[12]] = xorDecode(keyParts[constants[24]], keyParts[constants[25]]);
        strings[constants[13]] = desDecrypt(keyParts[constants[26]], keyParts[constants[27]]);
        strings[constants[14]] = desDecryptDigest(keyParts[constants[28]], keyParts[constants[29]]);
        strings[constants[15]] = desDecryptDigest(keyParts[constants[30]], keyParts[constants[31]]);
        strings[constants[16]] = xorDecode(keyParts[constants[32]], keyParts[constants[33]]);
        strings[constants[17]] = desDecrypt(keyParts[constants[34]], "");
        strings[constants[18]] = desDecrypt("", "");
        strings[constants[19]] = desDecryptDigest("", "");
        strings[constants[20]] = desDecrypt("", "");
        strings[constants[21]] = xorDecode("", "");
        strings[constants[22]] = desDecryptDigest("", "");

        // Dropping the key material after decoding leaves strings as the only copy of the decoded
        // values.
        keyParts = null;
    }

    public Tag getLastTag(UUID uuid, boolean none) {
        NametagManager nametagManager = LeafTags.getNametagManager();
        // The stored tag id for the uuid is resolved through the nametag manager first.
        Tag tag = nametagManager.getTag(this.database.get(table.getName(), strings[constants[8]], uuid.toString(), strings[constants[9]]));

        if (isNotNull(tag)) {
            return tag;
        }

        // With no stored tag, an online player's cache supplies its maximum tag.
        CacheTag cacheTag = CacheTag.getCache(Bukkit.getPlayer(uuid));

        if (isNotNull(cacheTag)) {
            return cacheTag.getMaxTag();
        }

        // Passing none as true returns null instead of the manager's default tag.
        if (isNonZero(none ? 1 : 0)) {
            return null;
        }

        return nametagManager.getDefaultTag();
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    public TagDatabase(BukkitPluginLoader pluginLoader) {
        this.pluginLoader = pluginLoader;
        // Setup runs during construction, so a new instance has already tried to connect and
        // create its tables.
        setup();
    }

    public Table getTable() {
        return table;
    }

    /**
     * Assigned only in setupTables; stays null if setup returned early.
     */
    private Table table;

    private static String desDecrypt(String input, String key) {
        try {
            // The key's digest is cut to constants[8] bytes by Arrays.copyOf to form the DES key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");

            // The cipher is initialised with the mode held in constants[2], then applied to the
            // Base64-decoded input.
            cipher.init(constants[2], secretKeySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static void initKeyParts() {
        // The file name is read from the stack frame at index constants[0] of a freshly created
        // exception.
        String str = new Exception().getStackTrace()[constants[0]].getFileName();
        // The name is cut between two markers and split into the parts that initStrings reads by
        // index.
        keyParts = str.substring(str.indexOf("") + constants[1], str.lastIndexOf("")).split("");
    }

    /**
     * Fetched lazily from the plugin loader by setup.
     */
    private Database database;

    static {
        // The order matters: constants are needed by both later steps, and keyParts must exist
        // before initStrings decodes and clears it.
        initConstants();
        initKeyParts();
        initStrings();
    }
}
