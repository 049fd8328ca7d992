/*
 * Fills LegendChat message tags with tag, nametag and suffix info from a player's CacheTag. When
 * the class loads, the static initializer builds an index table and reads a delimited list of
 * encoded parts from the source file name in a stack trace. It then decodes those parts into a
 * string table using XOR, Blowfish or DES. Every literal the chat handler uses, both the tag keys
 * and the names passed to getInfo, is looked up in that table through the index table.
 */
package com.evvalia.tags.events;

import br.com.devpaulo.legendchat.api.events.ChatMessageEvent;

import com.evvalia.tags.cache.CacheTag;
import com.evvalia.tags.objects.Suffix;
import com.evvalia.tags.objects.Tag;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class LegendChatEvent implements Listener {
    /**
     * Split from the stack-trace file name by loadEncodedParts and read only by decodeStrings,
     * which sets it back to null once every entry is decoded.
     */
    private static String[] encodedParts;
    /**
     * Decoded strings, indexed through constants and sized by constants[19]. Filled once during
     * class initialization and only read afterwards; an entry is null if its decryption failed.
     */
    private static String[] decodedStrings;
    /**
     * Static initializers run in text order, so this field is filled before the static block below
     * runs. The block indexes through this array, so moving the field after the block would throw
     * a NullPointerException during class loading.
     */
    private static final int[] constants = initConstants();

    static {
        // The parts must be loaded before decodeStrings reads them.
        loadEncodedParts();
        decodeStrings();
    }

    @EventHandler
    public void onChat(ChatMessageEvent e) {
        Player player = e.getSender();
        CacheTag cache = CacheTag.getCache(player);
        // Players with no loaded cache get no substitution, and their message tags are left as
        // they are.
        if (isNull(cache)) return;
        // Eleven decoded names, each used both to build tag keys and as the argument to getInfo.
        List<String> permissions = Arrays.asList(decodedStrings[constants[1]],
                decodedStrings[constants[2]], decodedStrings[constants[3]],
                decodedStrings[constants[4]], decodedStrings[constants[5]], decodedStrings[constants[6]],
                decodedStrings[constants[7]], decodedStrings[constants[8]], decodedStrings[constants[9]],
                decodedStrings[constants[10]], decodedStrings[constants[11]]);
        for (String permission : permissions) {
            // The key tested for presence and the key that is set come from different table
            // entries (constants[0] and constants[12] here), so each branch reads one placeholder
            // name and writes another.
            if (e.getTags().contains(decodedStrings[constants[0]] + permission)) {
                Tag tag = cache.getMaxTag();
                e.setTagValue(decodedStrings[constants[12]] + permission, tag.getInfo(player, permission));
            }
            if (e.getTags().contains(decodedStrings[constants[13]] + permission)) {
                Tag tag = cache.getCurrentNametag();
                e.setTagValue(decodedStrings[constants[14]] + permission, tag.getInfo(player, permission));
            }
            if (e.getTags().contains(decodedStrings[constants[15]] + permission)) {
                Suffix suffix = cache.getCurrentSuffix();
                // With no suffix selected, the suffix key gets a fixed decoded string instead of
                // getInfo output. The continue then moves to the next name and skips nothing
                // further, because this is the last check.
                if (isNull(suffix)) {
                    e.setTagValue(decodedStrings[constants[16]] + permission, decodedStrings[constants[17]]);
                    continue;
                }
                e.setTagValue(decodedStrings[constants[18]] + permission, suffix.getInfo(player, permission));
            }
        }
    }

    /**
     * Uses the 16-byte MD5 digest of key as the cipher key, Base64-decodes the input and decrypts
     * it with the provider's default Blowfish transformation. Any failure, such as bad Base64 or
     * padding, prints the trace and returns null.
     */
    private static String decryptBlowfish(String encryptedBase64, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] keyBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decoded = Base64.getDecoder().decode(encryptedBase64.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
        } catch (Exception ee) {
            ee.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptBlowfish, but the key is cut from the MD5 digest for DES; it returns
     * null on any failure.
     */
    private static String decryptDes(String encryptedBase64, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5Key = md.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates the 16-byte digest to constants[9] bytes, or zero-pads it if
            // that count is larger, to form the DES key.
            byte[] keyBytes = Arrays.copyOf(md5Key, constants[9]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decoded = Base64.getDecoder().decode(encryptedBase64.getBytes(StandardCharsets.UTF_8));
            byte[] plaintextBytes = cipher.doFinal(decoded);

            return new String(plaintextBytes, StandardCharsets.UTF_8);
        } catch (Exception ee) {
            ee.printStackTrace();
            return null;
        }
    }

    // Each string is decoded from a pair of parts: the encoded text and its key.
    private static void decodeStrings() {
        // Entries are filled in a shuffled index order. Every index used below must be smaller
        // than constants[19], or the array store throws and class initialization fails.
        decodedStrings = new String[constants[19]];
        decodedStrings[constants[1]] = xorDecode(encodedParts[constants[1]], encodedParts[constants[2]]);
        decodedStrings[constants[2]] = xorDecode(encodedParts[constants[3]], encodedParts[constants[4]]);
        decodedStrings[constants[3]] = decryptBlowfish(encodedParts[constants[5]], encodedParts[constants[6]]);
        decodedStrings[constants[4]] = decryptDes(encodedParts[constants[7]], encodedParts[constants[8]]);
        decodedStrings[constants[5]] = decryptBlowfish(encodedParts[constants[9]], encodedParts[constants[10]]);
        decodedStrings[constants[6]] = decryptBlowfish(encodedParts[constants[11]], encodedParts[constants[0]]);
        decodedStrings[constants[7]] = decryptDes(encodedParts[constants[12]], encodedParts[constants[13]]);
        decodedStrings[constants[8]] = decryptDes(encodedParts[constants[14]], encodedParts[constants[15]]);
        decodedStrings[constants[9]] = decryptBlowfish(encodedParts[constants[16]], encodedParts[constants[17]]);
        decodedStrings[constants[10]] = decryptBlowfish(encodedParts[constants[18]], encodedParts[constants[19]]);
        decodedStrings[constants[11]] = xorDecode(encodedParts[constants[20]], encodedParts[constants[21]]);
        decodedStrings[constants[0]] = decryptDes(encodedParts[constants[22]], encodedParts[constants[23]]);
        decodedStrings[constants[12]] = xorDecode(encodedParts[constants[24]], encodedParts[constants[25]]);
        decodedStrings[constants[13]] = decryptDes(encodedParts[constants[26]], encodedParts[constants[27]]);
        decodedStrings[constants[14]] = decryptBlowfish(encodedParts[constants[28]], encodedParts[constants[29]]);
        decodedStrings[constants[15]] = decryptDes(encodedParts[constants[30]], encodedParts[constants[31]]);
        decodedStrings[constants[16]] = xorDecode(encodedParts[constants[32]], encodedParts[constants[33]]);
        decodedStrings[constants[17]] = xorDecode(encodedParts[constants[34]], encodedParts[constants[35]]);
        decodedStrings[constants[18]] = xorDecode(encodedParts[constants[36]], encodedParts[constants[37]]);
        // Dropping the parts means decodeStrings cannot run a second time, because it would throw
        // on the null array.
        encodedParts = null;
    }

    private static boolean isLessThan(int left, int right) {
        return left < right;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    private static boolean isTrue(int condition) {
        return condition != 0;
    }

    // The encoded parts are stored in the source file name recorded in the stack trace.
    private static void loadEncodedParts() {
        // A fresh exception's stack trace holds the current call chain, and the element at
        // constants[1] supplies the file name that carries the parts.
        Exception exception = new Exception();
        StackTraceElement[] stackTrace = exception.getStackTrace();
        String className = stackTrace[constants[1]].getFileName();
        // The parts lie between the first 'ä' and the last 'ü'; adding constants[2], the char
        // literal '\001', steps past the 'ä'. If 'ü' is absent, end is -1 and substring throws,
        // which fails class loading.
        int start = className.indexOf("ä") + constants[2];
        int end = className.lastIndexOf("ü");
        className = className.substring(start, end);
        // Parts are separated by 'ö', and decodeStrings consumes them in pairs of text and key.
        encodedParts = className.split("ö");
    }

    /**
     * Base64-decodes the text, reads the bytes as UTF-8, then XORs each char with the key char at
     * keyIndex modulo the key length, so the key repeats. With a three-char key, the fourth input
     * char reuses the key char applied to the first. An empty key makes the modulo throw
     * ArithmeticException.
     */
    private static String xorDecode(String encodedBase64, String key) {
        byte[] decoded = Base64.getDecoder()
                .decode(encodedBase64.getBytes(StandardCharsets.UTF_8));
        encodedBase64 = new String(decoded, StandardCharsets.UTF_8);
        StringBuilder resultBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[1];
        char[] array = encodedBase64.toCharArray();
        int length = array.length;
        int i = constants[1];
        while (isLessThan(i, length)) {
            char encodedChar = array[i];
            char decodedChar = (char) (encodedChar ^ keyChars[keyIndex % keyChars.length]);
            resultBuilder.append(decodedChar);
            keyIndex++;
            i++;
        }
        return String.valueOf(resultBuilder);
    }

    /**
     * Fills the 38 index values used throughout the class from fixed integer expressions. In the
     * lines mixing + and ^, + binds tighter than ^, so each side is summed before the XOR.
     */
    private static int[] initConstants() {
        int[] constants = new int[38];
        constants[0] = 81 ^ 90;
        constants[1] = (54 ^ 46) & ~(143 ^ 151);
        constants[2] = '\001';
        constants[3] = '\002';
        constants[4] = '\003';
        constants[5] = 4 ^ 0;
        constants[6] = 128 ^ 133;
        constants[7] = 225 ^ 153 ^ 94 ^ 32;
        constants[8] = 124 ^ 123;
        constants[9] = 236 ^ 131 ^ 206 ^ 169;
        constants[10] = 207 ^ 198;
        constants[11] = 19 ^ 25;
        constants[12] = 117 ^ 121;
        constants[13] = 24 + 58 - 20 + 66 ^ 101 + 108 - 94 + 26;
        constants[14] = 146 ^ 156;
        constants[15] = 138 ^ 133;
        constants[16] = 54 ^ 38;
        constants[17] = 195 ^ 158 ^ 252 ^ 176;
        constants[18] = 133 + 53 - 143 + 92 ^ 111 + 77 - 164 + 125;
        constants[19] = 87 ^ 72 ^ 38 ^ 42;
        constants[20] = 168 ^ 188;
        constants[21] = 23 ^ 2;
        constants[22] = 85 + 12 - -6 + 61 ^ 54 + 100 - 136 + 160;
        constants[23] = 82 ^ 93 ^ 128 ^ 152;
        constants[24] = 45 ^ 36 ^ 36 ^ 53;
        constants[25] = 62 ^ 76 ^ 205 ^ 166;
        constants[26] = 36 ^ 62;
        constants[27] = 4 ^ 31;
        constants[28] = 196 ^ 152 ^ 242 ^ 178;
        constants[29] = 69 ^ 88;
        constants[30] = 124 ^ 94 ^ 92 ^ 96;
        constants[31] = 161 ^ 190;
        constants[32] = 188 ^ 156;
        constants[33] = 167 ^ 134;
        constants[34] = 1 ^ 35;
        constants[35] = 52 ^ 77 ^ 59 ^ 97;
        constants[36] = 69 ^ 97;
        constants[37] = 52 ^ 23 ^ 160 ^ 166;
        return constants;
    }
}
