/*
 * Suffix stores one tag suffix: its id, display name, preset, suffix template and permission. It
 * renders that suffix for a player using a static table of twenty strings. The table is filled
 * once, when the class loads, by decrypting text-and-key pairs taken from the class's own source
 * file name. Every marker and keyword the methods compare or replace comes from that table.
 * getInfo picks a field by keyword, getFormatedSuffix fills in the suffix template, and applyHooks
 * replaces each wrapped keyword in a message with getInfo's answer for it.
 */
package com.evvalia.tags.objects;

import com.evvalia.plugins.platform.bukkit.resources.scoreboard.ScoreboardPatterns;
import com.evvalia.resources.strings.StringUtils;
import com.evvalia.tags.cache.CacheTag;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Suffix {

    private String id, name, preset, suffix, permission;

    public Suffix(String id, String name, String preset, String suffix, String permission) {
        this.id = id;
        this.name = name;
        this.preset = preset;
        this.suffix = suffix;
        this.permission = permission;
    }

    // true when the given text matches the id or the colour-stripped name, compared in upper case
    public boolean identify(String id) {
        // Breaking out of the labelled block skips the name check when the id matches; otherwise
        // execution reaches the true result only if the name matched. Before stripping colours,
        // the name has table entry 0 replaced by entry 1. A null argument throws on toUpperCase.
        matchIdOrName:
        {
            String colorlessName = ChatColor.stripColor(getName().replace(decodedStrings[0], decodedStrings[1]));
            String colorlessId = ChatColor.stripColor(this.id);
            if (colorlessId.toUpperCase().equals(id.toUpperCase()))
                break matchIdOrName;
            if (!colorlessName.toUpperCase().equals(id.toUpperCase()))
                return false;
        }
        return true;
    }

    public boolean hasPermission(Player p) {
        // An empty permission lets every player use the suffix; a null one would throw here.
        if (this.permission.isEmpty()) {
            return true;
        }
        return p.hasPermission(this.permission);
    }

    public String getInfo(String info) {
        // Passes no player, so the formatted-suffix keyword renders without the player-name
        // substitution.
        return getInfo(null, info);
    }

    public String getFormatedSuffix(Player p) {
        String formatedText = suffix;
        if (p != null) {
            // The player-name marker (entry 17) is only replaced when a player is given.
            formatedText = formatedText.replace(decodedStrings[17], p.getName());
        }
        formatedText = formatedText.replace(decodedStrings[18], decodedStrings[19]);
        formatedText = StringUtils.applyHex(formatedText);
        // If placeholder expansion throws an Exception, the text as built so far still goes
        // through the scoreboard patterns, so both paths end with the same final step.
        try {
            formatedText = PlaceholderAPI.setPlaceholders(p, formatedText);
        } catch (Exception ignored) {
            return ScoreboardPatterns.applyPatterns(p, formatedText);
        }
        return ScoreboardPatterns.applyPatterns(p, formatedText);
    }

    public String getName() {
        return name;
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length; with a three-character key, the fourth character
     * uses key character 0 again. An empty key makes the modulo divide by zero.
     */
    private static String decodeXor(String input, String key) {
        String decoded = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        for (int i = 0, j = 0; i < decoded.toCharArray().length; i++, j++) {
            decrypted.append((char) (decoded.toCharArray()[i] ^ keyChars[j % keyChars.length]));
        }
        return String.valueOf(decrypted);
    }

    /**
     * The Blowfish key is the 16-byte MD5 digest of the key text. Any failure prints the stack
     * trace and returns null, which then becomes that table entry.
     */
    private static String decryptBlowfish(String input, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest
                    .getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");

            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DES takes an 8-byte key, so only the first 8 bytes of the MD5 digest are kept.
     */
    private static String decryptDes(String input, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest
                    .getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Entries 0 and 1 serve identify, 2 to 9 applyHooks, 10 to 16 getInfo and 17 to 19
     * getFormatedSuffix.
     */
    private static String[] decodedStrings;
    private static String[] sourceParts;

    static {
        // the string table is decrypted from parts carried in this class's source file name
        String fileName = new Exception().getStackTrace()[0].getFileName();
        // The parts sit between the first "ä" and the last "ü" of the file name, separated by "ö".
        // Forty parts are needed; if either marker is missing, substring throws and class
        // initialization fails.
        int fileNameStartIndex = fileName.indexOf("ä") + 1;
        int fileNameEndIndex = fileName.lastIndexOf("ü");
        String fileNameSubString = fileName.substring(fileNameStartIndex, fileNameEndIndex);
        sourceParts = fileNameSubString.split("ö");

        decodedStrings = new String[20];
        // Parts 2n and 2n+1 are the ciphertext and key for entry n, each decoded with the method
        // named on its line.
        decodedStrings[0] = decryptBlowfish(sourceParts[0], sourceParts[1]);
        decodedStrings[1] = decryptDes(sourceParts[2], sourceParts[3]);
        decodedStrings[2] = decodeXor(sourceParts[4], sourceParts[5]);
        decodedStrings[3] = decryptBlowfish(sourceParts[6], sourceParts[7]);
        decodedStrings[4] = decodeXor(sourceParts[8], sourceParts[9]);
        decodedStrings[5] = decryptDes(sourceParts[10], sourceParts[11]);
        decodedStrings[6] = decryptBlowfish(sourceParts[12], sourceParts[13]);
        decodedStrings[7] = decodeXor(sourceParts[14], sourceParts[15]);
        decodedStrings[8] = decryptDes(sourceParts[16], sourceParts[17]);
        decodedStrings[9] = decodeXor(sourceParts[18], sourceParts[19]);
        decodedStrings[10] = decryptBlowfish(sourceParts[20], sourceParts[21]);
        decodedStrings[11] = decryptBlowfish(sourceParts[22], sourceParts[23]);
        decodedStrings[12] = decryptBlowfish(sourceParts[24], sourceParts[25]);
        decodedStrings[13] = decryptBlowfish(sourceParts[26], sourceParts[27]);
        decodedStrings[14] = decryptBlowfish(sourceParts[28], sourceParts[29]);
        decodedStrings[15] = decryptBlowfish(sourceParts[30], sourceParts[31]);
        decodedStrings[16] = decryptDes(sourceParts[32], sourceParts[33]);
        decodedStrings[17] = decodeXor(sourceParts[34], sourceParts[35]);
        decodedStrings[18] = decryptDes(sourceParts[36], sourceParts[37]);
        decodedStrings[19] = decryptDes(sourceParts[38], sourceParts[39]);
        // Cleared once the table is built so the raw parts are not kept.
        sourceParts = null;
    }

    public String getInfo(Player p, String info) {
        // Keywords are compared by the hash codes of their upper-cased forms, so equal hash codes
        // count as a match. The checks run in order and the first match wins.
        if (info.toUpperCase().hashCode() == decodedStrings[10].toUpperCase().hashCode()) {
            return getId();
        }
        if (info.toUpperCase().hashCode() == decodedStrings[11].toUpperCase().hashCode()) {
            return getPermission();
        }
        if (info.toUpperCase().hashCode() == decodedStrings[12].toUpperCase().hashCode()) {
            return getName();
        }
        if (info.toUpperCase().hashCode() == decodedStrings[13].toUpperCase().hashCode()) {
            if (p == null) {
                return getFormatedSuffix(null);
            }
            return getFormatedSuffix(p);
        }
        if (info.toUpperCase().hashCode() == decodedStrings[14].toUpperCase().hashCode()) {
            return getPreset();
        }
        if (info.toUpperCase().hashCode() == decodedStrings[15].toUpperCase().hashCode()) {
            // Only a player with a cache entry gets display name plus formatted suffix; anyone
            // else gets the raw, unformatted template.
            if (p != null && CacheTag.getCache(p) != null)
                return p.getDisplayName() + getFormatedSuffix(p);
            return suffix;
        }

        // An unknown keyword yields the fixed entry 16 rather than null.
        return decodedStrings[16];
    }

    public String applyHooks(Player p, String msg) {
        // Six keywords, each wrapped by entry 8 in front and entry 9 behind, are replaced with
        // getInfo for that keyword. getInfo runs once per keyword even when the message lacks it.
        List<String> hooks = Arrays.asList(decodedStrings[2], decodedStrings[3], decodedStrings[4], decodedStrings[5], decodedStrings[6], decodedStrings[7]);
        for (String hook : hooks) {
            msg = msg.replace(decodedStrings[8] + hook + decodedStrings[9], getInfo(p, hook));
        }
        return msg;
    }

    public String getId() {
        return id;
    }

    public String getPreset() {
        return preset;
    }

    public String getPermission() {
        return permission;
    }

    public String getSuffix() {
        return suffix;
    }

}
