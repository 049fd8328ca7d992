/*
 * Tag holds one tag's id, options and visual, and answers lookups for named fields of it. A static
 * initializer fills an int index table, reads an encoded string table, then decodes its entries
 * into decodedStrings with one of three decoders: two cipher-based, and one Base64 with a
 * repeating character XOR. The three steps must run in that order, since each indexes arrays
 * filled by the step before. Instance methods use decodedStrings as lookup keys, placeholder
 * delimiters and fixed texts. applyHooks replaces each delimited key in a message with getInfo's
 * answer, and identify matches a name against the id, display name and aliases.
 */
package com.evvalia.tags.objects;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Tag {

    /**
     * Encoded entries read in pairs of encoded text and key by initDecodedStrings; set to null
     * once decoding finishes, so it exists only during class initialization.
     */
    private static String[] rawStrings;
    /**
     * Decoded keys, delimiters and fixed texts read by applyHooks, getInfo and identify; its
     * length comes from constants[29].
     */
    private static String[] decodedStrings;
    /**
     * Every index into rawStrings and decodedStrings is read from this table, so changing an entry
     * changes which string each call site gets.
     */
    private static int[] constants;

    static {
        // Reordering these calls would hit a null array, and the exception would surface as a
        // failure to initialize the class.
        initConstants();
        loadRawStrings();
        initDecodedStrings();
    }

    private static void initConstants() {
        // Most entries hold their own index, so constants[k] is k. Entry 0 holds 12 and entry 12
        // holds 11, and entries written as expressions must be evaluated before reading any call
        // site that uses them.
        constants = new int[48];
        constants[0] = 12;
        constants[1] = 0;
        constants[2] = 1;
        constants[3] = 2;
        constants[4] = 3;
        constants[5] = 127^ 123;
        constants[6] = 10 ^ 15;
        constants[7] = 6;
        constants[8] = 7;
        constants[9] = 166 + 96 - 199 + 112 ^ 57 + 103 - 68 + 75;
        constants[10] = 9;
        constants[11] = 10;
        constants[12] = 11;
        constants[13] = 13;
        constants[14] = 14;
        constants[15] = 15;
        constants[16] = 39 + 131 - 56 + 95 ^ 149 + 123 - 249 + 170;
        constants[17] = 17;
        constants[18] = 30 + 51 - -78 + 3 ^ 106 + 58 - 4 + 16;
        constants[19] = 19;
        constants[20] = 117 + 4 - 116 + 146 ^ 54 + 123 - 106 + 60;
        constants[21] = 21;
        constants[22] = 22;
        constants[23] = 23;
        constants[24] = 24;
        constants[25] = 136 + 90 - 95 + 33 ^ 56 + 180 - 134 + 87;
        constants[26] = 26;
        constants[27] = 27;
        constants[28] = 128 + 84 - 126 + 49 ^ 48 + 145 - 53 + 15;
        constants[29] = 107 + 128 - 125 + 23 ^ 110 + 7 - -12 + 23;
        constants[30] = 30;
        constants[31] = 31;
        constants[32] = 32;
        constants[33] = 33;
        constants[34] = 34;
        constants[35] = 35;
        constants[36] = 36;
        constants[37] = 37;
        constants[38] = 114 + 125 - 233 + 172 ^ 0 + 69 - -44 + 35;
        constants[39] = 39;
        constants[40] = 40;
        constants[41] = 135 + 180 - 130 + 4 ^ 129 + 22 - 40 + 37;
        constants[42] = 42;
        constants[43] = 43;
        constants[44] = 44;
        constants[45] = 45;
        constants[46] = 46;
        constants[47] = 47;
    }

    // The encoded string table is read from the source file name of this class.
    private static void loadRawStrings() {
        // Element constants[1], which is 0, of a fresh exception's stack trace is this method's
        // own frame, so getFileName yields the source file name recorded for this class; it
        // returns null when no source name was recorded.
        String fullName = new Exception().getStackTrace()[constants[1]].getFileName();
        String noExt = fullName.substring(fullName.indexOf("") + constants[2], fullName.lastIndexOf(""));
        // initDecodedStrings reads entries up to index constants[47], so fewer pieces here make it
        // throw ArrayIndexOutOfBoundsException.
        rawStrings = noExt.split("");
    }

    private static void initDecodedStrings() {
        // Every slot written below must be smaller than this length.
        decodedStrings = new String[constants[29]];
        // Each line decodes one slot from two raw entries, the first as encoded text and the
        // second as key. The decoder for each slot is fixed here, so swapping one yields wrong
        // text or an exception. The cipher decoders return null on failure, and a null slot later
        // makes toUpperCase or replace throw.
        decodedStrings[constants[1]] = decryptKeyed(rawStrings[constants[1]], rawStrings[constants[2]]);
        decodedStrings[constants[2]] = decryptDesKeyed(rawStrings[constants[3]], rawStrings[constants[4]]);
        decodedStrings[constants[3]] = decryptKeyed(rawStrings[constants[5]], rawStrings[constants[6]]);
        decodedStrings[constants[4]] = decryptDesKeyed(rawStrings[constants[7]], rawStrings[constants[8]]);
        decodedStrings[constants[5]] = xorDecode(rawStrings[constants[9]], rawStrings[constants[10]]);
        decodedStrings[constants[6]] = decryptDesKeyed(rawStrings[constants[11]], rawStrings[constants[12]]);
        decodedStrings[constants[7]] = xorDecode(rawStrings[constants[0]], rawStrings[constants[13]]);
        decodedStrings[constants[8]] = xorDecode(rawStrings[constants[14]], rawStrings[constants[15]]);
        decodedStrings[constants[9]] = xorDecode(rawStrings[constants[16]], rawStrings[constants[17]]);
        decodedStrings[constants[10]] = decryptKeyed(rawStrings[constants[18]], rawStrings[constants[19]]);
        decodedStrings[constants[11]] = xorDecode(rawStrings[constants[20]], rawStrings[constants[21]]);
        decodedStrings[constants[12]] = decryptDesKeyed(rawStrings[constants[22]], rawStrings[constants[23]]);
        decodedStrings[constants[0]] = xorDecode(rawStrings[constants[24]], rawStrings[constants[25]]);
        decodedStrings[constants[13]] = xorDecode(rawStrings[constants[26]], rawStrings[constants[27]]);
        decodedStrings[constants[14]] = decryptKeyed(rawStrings[constants[28]], rawStrings[constants[29]]);
        decodedStrings[constants[15]] = xorDecode(rawStrings[constants[30]], rawStrings[constants[31]]);
        decodedStrings[constants[16]] = xorDecode(rawStrings[constants[32]], rawStrings[constants[33]]);
        decodedStrings[constants[17]] = xorDecode(rawStrings[constants[34]], rawStrings[constants[35]]);
        decodedStrings[constants[18]] = decryptDesKeyed(rawStrings[constants[36]], rawStrings[constants[37]]);
        decodedStrings[constants[19]] = decryptKeyed(rawStrings[constants[38]], rawStrings[constants[39]]);
        decodedStrings[constants[20]] = xorDecode(rawStrings[constants[40]], rawStrings[constants[41]]);
        decodedStrings[constants[21]] = decryptDesKeyed(rawStrings[constants[42]], rawStrings[constants[43]]);
        decodedStrings[constants[22]] = decryptDesKeyed(rawStrings[constants[44]], rawStrings[constants[45]]);
        decodedStrings[constants[23]] = xorDecode(rawStrings[constants[46]], rawStrings[constants[47]]);
        // These five slots are decoded from literal arguments rather than from rawStrings.
        decodedStrings[constants[24]] = xorDecode("", "");
        decodedStrings[constants[25]] = decryptKeyed("", "");
        decodedStrings[constants[26]] = decryptDesKeyed("", "");
        decodedStrings[constants[27]] = decryptDesKeyed("", "");
        decodedStrings[constants[28]] = decryptKeyed("", "");
        // No method reads rawStrings after class initialization.
        rawStrings = null;
    }

    /**
     * Callers turn booleans into 1 or 0 before calling isZero and isNonZero, so isZero(x ? 1 : 0)
     * reads as not x.
     */
    private static boolean isZero(int n) {
        return (n == 0);
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isAtLeast(int a, int b) {
        return a >= b;
    }

    private static boolean isBelow(int a, int b) {
        return a < b;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    /**
     * Hashes the key text with MessageDigest, keeps the first constants[9] bytes as a DES key,
     * Base64-decodes the text and decrypts it. Any exception is printed and turned into a null
     * return.
     */
    private static String decryptDesKeyed(String encoded, String keyText) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hash = digest.digest(keyText.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates the hash, or pads it with zero bytes, to exactly
            // constants[9] bytes.
            byte[] keyBytes = Arrays.copyOf(hash, constants[9]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            // A bare algorithm name leaves mode and padding to the provider's default
            // transformation.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            String text = encoded;
            byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(textBytes));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDesKeyed, but the whole digest becomes the key with no truncation;
     * failures also print and return null.
     */
    private static String decryptKeyed(String encoded, String keyText) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hash = digest.digest(keyText.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(hash, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            String text = encoded;
            byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(textBytes));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text as UTF-8, then XORs each character with the key character at the
     * same position modulo the key length, so the key repeats: a two-character key ab over three
     * characters applies a, b, a. It catches nothing, so invalid Base64 throws
     * IllegalArgumentException, and a key with no characters makes the modulo divide by zero for
     * non-empty text.
     */
    private static String xorDecode(String encoded, String keyText) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] key = keyText.toCharArray();
        // idx and ki start together and advance together, so the key index always equals the text
        // position.
        for (int idx = constants[1], ki = constants[1]; isBelow(idx, decoded.toCharArray().length); "".length(), ki++, idx++, "".length()) {
            char c = decoded.toCharArray()[idx];
            c ^= key[ki % key.length];
            result.append(c);
        }
        return String.valueOf(result);
    }

    /**
     * getOptions and getVisual return these same objects, so changes made through them show up in
     * every lookup.
     */
    private TagOptions options;
    private TagVisual visual;
    private String id;

    /**
     * constants[2] is 1, so any alias at all counts.
     */
    public boolean hasAliases() {
        if (isAtLeast(options.getAliases().size(), constants[2])) return true;
        return false;
    }

    /**
     * Offline players never pass. An empty permission string passes every online player; otherwise
     * the check goes to Bukkit's player.hasPermission.
     */
    public boolean hasPermission(Player player) {
        if (isZero(player.isOnline() ? 1 : 0)) return false;
        if (isNonZero(options.getPermission().isEmpty() ? 1 : 0)) return true;
        return player.hasPermission(options.getPermission());
    }

    public TagOptions getOptions() {
        return options;
    }

    public TagVisual getVisual() {
        return visual;
    }

    /**
     * With no player, player-dependent fields fall back to their plain prefix or suffix form.
     */
    public String getInfo(String key) {
        return getInfo(null, key);
    }

    public String getId() {
        return this.id;
    }

    /**
     * Wraps each of the twelve keys from the slots named by constants[1] to constants[12] in the
     * delimiters at slots constants[0] and constants[13], then replaces every occurrence in the
     * message. Each pass works on the previous pass's output, so a value holding another key's
     * placeholder is expanded by that key's later pass. A null from getInfo makes replace throw
     * NullPointerException.
     */
    public String applyHooks(Player player, String message) {
        List<String> hookKeys = Arrays.asList(
            decodedStrings[constants[1]],
            decodedStrings[constants[2]],
            decodedStrings[constants[3]],
            decodedStrings[constants[4]],
            decodedStrings[constants[5]],
            decodedStrings[constants[6]],
            decodedStrings[constants[7]],
            decodedStrings[constants[8]],
            decodedStrings[constants[9]],
            decodedStrings[constants[10]],
            decodedStrings[constants[11]],
            decodedStrings[constants[12]]);
        for (String hookKey : hookKeys) {
            // With open delimiter L, close delimiter R and key K, every LKR in the message becomes
            // getInfo(player, K).
            message = message.replace(decodedStrings[constants[0]] + hookKey + decodedStrings[constants[13]], getInfo(player, hookKey));
        }
        return message;
    }

    public Tag(String id, TagOptions options, TagVisual visual) {
        this.id = id;
        this.options = options;
        this.visual = visual;
    }

    /**
     * Compares the upper-cased key with each decoded key by hashCode, so matching ignores case.
     * Checks run in fixed order and the first match returns. A null key throws
     * NullPointerException.
     */
    public String getInfo(Player player, String key) {
        if (isNonZero(decodedStrings[constants[14]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) return getId();
        if (isNonZero(decodedStrings[constants[15]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) return getOptions().getPermission();
        if (isNonZero(decodedStrings[constants[16]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) return visual.getName();
        if (isNonZero(decodedStrings[constants[17]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) return visual.getColor();
        // When a player is given, the prefix, suffix and tab branches call the per-player variants
        // of the visual's methods.
        if (isNonZero(decodedStrings[constants[18]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) {
            if (isNull(player)) {
                return getVisual().getPrefix();
            } else {
                return visual.getPrefix(player);
            }
        }
        if (isNonZero(decodedStrings[constants[19]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) {
            if (isNull(player)) {
                return getVisual().getSuffix();
            } else {
                return visual.getSuffix(player);
            }
        }
        if (isNonZero(decodedStrings[constants[20]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) {
            return visual.getPreset();
        }
        // Without a player this branch returns the plain prefix rather than a preview.
        if (isNonZero(decodedStrings[constants[21]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) {
            if (isNull(player)) {
                return visual.getPrefix();
            } else {
                return visual.getPreview(player);
            }
        }
        // Without a player this branch and the next both return the tab prefix; they differ only
        // when a player is given, as preview versus per-player prefix.
        if (isNonZero(decodedStrings[constants[22]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) {
            if (isNull(player)) {
                return visual.getTab().getPrefix();
            } else {
                return visual.getTab().getPreview(player);
            }
        }
        if (isNonZero(decodedStrings[constants[23]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) {
            if (isNull(player)) {
                return getVisual().getTab().getPrefix();
            } else {
                return visual.getTab().getPrefix(player);
            }
        }
        if (isNonZero(decodedStrings[constants[24]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) {
            if (isNull(player)) {
                return getVisual().getTab().getSuffix();
            } else {
                return visual.getTab().getSuffix(player);
            }
        }
        if (isNonZero(decodedStrings[constants[25]].toUpperCase().hashCode() == key.toUpperCase().hashCode() ? 1 : 0)) {
            // Turns the int position into text so every branch returns a String.
            return String.valueOf(getOptions().getPosition());
        }
        // Any key matching none of the checks gets this fixed decoded text.
        return decodedStrings[constants[26]];
    }

    public String getName() {
        return visual.getName();
    }

    /**
     * Matches the name against the id, then the display name, then each alias, with color codes
     * stripped and case ignored, and returns true on the first hit. Before stripping, the display
     * name has every occurrence of slot constants[27] replaced with slot constants[28].
     */
    public boolean identify(String name) {
        String colorlessTag = ChatColor.stripColor(visual.getName().replace(decodedStrings[constants[27]], decodedStrings[constants[28]]));
        String colorlessId = ChatColor.stripColor(id);

        // Nesting means the display name is tried only if the id fails, and aliases only if both
        // fail.
        if (isZero(colorlessId.toUpperCase().equals(name.toUpperCase()) ? 1 : 0)) {
            if (isZero(colorlessTag.toUpperCase().equals(name.toUpperCase()) ? 1 : 0)) {
                if (isNonZero(hasAliases() ? 1 : 0)) {
                    for (String alias : options.getAliases()) {
                        alias = ChatColor.stripColor(alias);
                        // Aliases that do not match are skipped; toUpperCase uses the default
                        // locale on both sides.
                        if (isZero(alias.toUpperCase().equals(name.toUpperCase()) ? 1 : 0)) continue;
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
