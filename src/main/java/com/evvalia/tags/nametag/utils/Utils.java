package com.evvalia.tags.nametag.utils;

import com.evvalia.plugins.platform.bukkit.BukkitVersion;
import com.evvalia.resources.strings.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Utils {
    private static int[] intConstants;
    private static final Pattern hexPattern;
    private static String[] decodedStrings;
    private static String[] encodedParts;

    static {
        initConstants();
        loadEncodedParts();
        decodeStrings();
        hexPattern = Pattern.compile(decodedStrings[intConstants[10]]);
    }

    public static String color(String string) {
        if (isNull(string)) return decodedStrings[intConstants[7]];
        string = ChatColor.translateAlternateColorCodes((char) intConstants[8], string);
        string = StringUtils.applyHex(string);
        return string;
    }

    private static boolean isTrue(int value) {
        return value != 0;
    }

    private static boolean isGreaterThan(int left, int right) {
        return left > right;
    }

    // The encoded string parts are stored in the source file name between the marker characters
    private static void loadEncodedParts() {
        String fileName = new Exception().getStackTrace()[intConstants[1]].getFileName();
        encodedParts = fileName.substring(fileName.indexOf("ä") + intConstants[2], fileName.lastIndexOf("ü")).split("ö");
    }

    private static void decodeStrings() {
        decodedStrings = new String[intConstants[11]];
        decodedStrings[intConstants[1]] = xorDecode(encodedParts[intConstants[1]], encodedParts[intConstants[2]]);
        decodedStrings[intConstants[2]] = decryptBlowfish(encodedParts[intConstants[3]], encodedParts[intConstants[4]]);
        decodedStrings[intConstants[3]] = decryptDes(encodedParts[intConstants[7]], encodedParts[intConstants[10]]);
        decodedStrings[intConstants[4]] = xorDecode(encodedParts[intConstants[11]], encodedParts[intConstants[12]]);
        decodedStrings[intConstants[7]] = xorDecode(encodedParts[intConstants[9]], encodedParts[intConstants[13]]);
        decodedStrings[intConstants[10]] = xorDecode(encodedParts[intConstants[14]], encodedParts[intConstants[15]]);
        encodedParts = null;
    }

    public static List<Player> getOnline() {
        List<Player> online = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            online.addAll(world.getPlayers());
        }
        return Collections.unmodifiableList(online);
    }

    public static String format(String[] strings, int slot, int length) {
        return org.apache.commons.lang.StringUtils.join(strings, (char) intConstants[0], slot, length).replace(decodedStrings[intConstants[1]], decodedStrings[intConstants[2]]);
    }

    public static String deformat(String string) {
        return string.replace(decodedStrings[intConstants[3]], decodedStrings[intConstants[4]]);
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString().substring(intConstants[1], intConstants[9]).toUpperCase();
    }

    private static void initConstants() {
        intConstants = new int[16];
        intConstants[0] = ' ';
        intConstants[1] = (104 + 126 - 92 + 3 ^ 24 + 112 - 34 + 28) & (116 + 146 - 225 + 117 ^ 125 + 97 - 176 + 103 ^ -" ".length());
        intConstants[2] = '\u0001';
        intConstants[3] = '\u0002';
        intConstants[4] = '\u0003';
        intConstants[5] = -(~0x2500 & 0x7fab) & (~0x405 & 0x5faf);
        intConstants[6] = 0xec ^ 0xa0 ^ (0x4a ^ 0x16);
        intConstants[7] = 0xa7 ^ 0xa9 ^ (0x5d ^ 0x57);
        intConstants[8] = 0x69 ^ 0x3b ^ (0x47 ^ 0x33);
        intConstants[9] = 0x25 ^ 7 ^ (0x19 ^ 0x33);
        intConstants[10] = 0x83 ^ 0x86;
        intConstants[11] = 133 + 51 - 58 + 18 ^ 64 + 106 - 49 + 29;
        intConstants[12] = 0x6a ^ 0x6d;
        intConstants[13] = 0x49 ^ 0x40 ^ (0x5b ^ 0x7f) & ~(0x71 ^ 0x55);
        intConstants[14] = 148 + 87 - 196 + 146 ^ 130 + 137 - 248 + 160;
        intConstants[15] = 0xa ^ 1;
    }

    public static String format(String string, boolean warn) {
        string = color(string);
        return isTrue(BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_11) ? 1 : 0) ? ((isTrue(warn ? 1 : 0)) && isGreaterThan(string.length(), intConstants[5]) ? string.substring(intConstants[1], intConstants[5]) : string) : ((isTrue(warn ? 1 : 0)) && isGreaterThan(string.length(), intConstants[6]) ? string.substring(intConstants[1], intConstants[6]) : string);
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    private static String decryptDes(String encoded, String key) {
        try {
            javax.crypto.spec.SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptBlowfish(String encoded, String key) {
        try {
            javax.crypto.spec.SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(intConstants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String format(String string) {
        return format(string, intConstants[1] != 0);
    }

    private static boolean isLessThan(int left, int right) {
        return left < right;
    }

    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[1];
        for (char c : encoded.toCharArray()) {
            decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decoded);
    }
}
