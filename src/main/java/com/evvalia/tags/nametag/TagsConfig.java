/*
 * Builds a tag configuration object for the plugin. A static initializer first turns fourteen
 * encoded pieces, read from this class's own source-file name attribute, into seven plain strings.
 * Pairs of pieces go through DES, XOR or Blowfish decoding. loadConfig then uses those strings as
 * a config key, directory paths and bundled resource names to find or create the tags YAML file.
 */
package com.evvalia.tags.nametag;

import com.evvalia.plugins.platform.bukkit.BukkitVersion;
import com.evvalia.resources.files.ConfigUtil;
import com.evvalia.tags.LeafTags;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Instances are only filled by loadConfig, which sets fileName before tagFile because the tags
 * file path is built from it.
 */
public class TagsConfig {
    public String fileName;
    public YamlConfiguration tagFile;
    private static String[] decryptedStrings;
    
    // Integer constants used in place of numeric literals
    private static int[] intConstants;
    
    // Encoded strings taken from the source file name
    private static String[] encodedStrings;
    
    static {
        // Initialize integer constants
        initIntConstants();
        
        // Decode the obfuscated string table
        loadEncodedStrings();
        // Must run after loadEncodedStrings, since it reads encodedStrings, and that in turn needs
        // intConstants already filled by initIntConstants.
        decryptAllStrings();
    }
    
    // The encoded strings are stored in the class's source file name between 'ä' and 'ü', separated by 'ö'
    private static void loadEncodedStrings() {
        // Frame zero is this method itself, so getFileName returns the source-file name recorded
        // for this class.
        String stackTrace = new Exception().getStackTrace()[intConstants[0]].getFileName();
        // Takes the text after the first 'ä' and before the last 'ü'; fewer than fourteen
        // 'ö'-separated pieces would make decryptAllStrings index past the array and fail class
        // initialization.
        encodedStrings = stackTrace.substring(stackTrace.indexOf("ä") + intConstants[1], stackTrace.lastIndexOf("ü")).split("ö");
    }
    
    private static boolean isLessThan(int a, int b) {
        return a < b;
    }
    
    private static boolean isZero(int a) {
        return a == 0;
    }
    
    private static boolean isNonZero(int a) {
        return a != 0;
    }
    
    private static void initIntConstants() {
        intConstants = new int[14];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
    }
    
    private static void decryptAllStrings() {
        // Output slot i is decoded from the input pair 2i and 2i+1, where the first of the pair is
        // the ciphertext and the second is the key; for example, slot 3 uses pieces 6 and 7.
        decryptedStrings = new String[intConstants[7]];
        
        // Decrypt each string based on its method
        decryptedStrings[intConstants[0]] = desDecrypt(encodedStrings[intConstants[0]], encodedStrings[intConstants[1]]);
        decryptedStrings[intConstants[1]] = desDecrypt(encodedStrings[intConstants[2]], encodedStrings[intConstants[3]]);
        decryptedStrings[intConstants[2]] = xorDecode(encodedStrings[intConstants[4]], encodedStrings[intConstants[5]]);
        decryptedStrings[intConstants[3]] = xorDecode(encodedStrings[intConstants[6]], encodedStrings[intConstants[7]]);
        decryptedStrings[intConstants[4]] = desDecrypt(encodedStrings[intConstants[8]], encodedStrings[intConstants[9]]);
        decryptedStrings[intConstants[5]] = blowfishDecrypt(encodedStrings[intConstants[10]], encodedStrings[intConstants[11]]);
        decryptedStrings[intConstants[6]] = blowfishDecrypt(encodedStrings[intConstants[12]], encodedStrings[intConstants[13]]);
        
        // Drop the encoded strings once decrypted
        encodedStrings = null;
    }
    
    /**
     * Reverses a repeating-key XOR over the characters of the Base64-decoded UTF-8 text; malformed
     * Base64 throws instead of returning null.
     */
    private static String xorDecode(String input, String key) {
        // First, Base64 decode using Java's built-in decoder
        byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
        String decoded = new String(decodedBytes, StandardCharsets.UTF_8);
        
        StringBuilder result = new StringBuilder();
        int k = intConstants[0];
        
        // XOR decryption with key rotation
        char[] chars = decoded.toCharArray();
        for (int i = intConstants[0]; isLessThan(i, chars.length); i++) {
            char c = chars[i];
            // The key repeats because k tracks i; with a three-character key, character 4 uses key
            // character 4 % 3 = 1, while an empty key makes the modulo throw ArithmeticException.
            char keyChar = key.toCharArray()[k % key.toCharArray().length];
            result.append((char) (c ^ keyChar));
            k++;
        }
        
        return String.valueOf(result);
    }
    
    /**
     * Any failure, such as a bad key or padding, is printed and yields null, which then sits in
     * decryptedStrings.
     */
    private static String desDecrypt(String input, String keyStr) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(keyStr.getBytes(StandardCharsets.UTF_8));
            // DES needs an 8-byte key, so only the first 8 of the 16 MD5 digest bytes are kept.
            byte[] keyBytes = Arrays.copyOf(digest, intConstants[8]);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The value 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], key);
            
            // Decrypt the bytes
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private static String blowfishDecrypt(String input, String keyStr) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(keyStr.getBytes(StandardCharsets.UTF_8));
            // Unlike the DES path, Blowfish takes the full 16-byte digest as its key.
            SecretKeySpec key = new SecretKeySpec(digest, "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(intConstants[2], key);
            
            // Decrypt the bytes
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static TagsConfig loadConfig() {
        TagsConfig tagsConfig = new TagsConfig();
        // The tags file name comes from the plugin's main config, under the key held in slot 0.
        tagsConfig.fileName = LeafTags.getPluginLoader().getConfig().getString(decryptedStrings[intConstants[0]]);

        // Create directories if they don't exist
        File pluginFolder = new File(decryptedStrings[intConstants[1]] + LeafTags.getPluginLoader().getName() + decryptedStrings[intConstants[2]]);
        // The exists check is inverted through isZero, so the folder tree is created only when it
        // is absent.
        if(isZero(pluginFolder.exists() ? 1 : 0)) pluginFolder.mkdirs();

        // Check if the tags file exists, otherwise create it from the bundled resource
        File tagsFile = new File(decryptedStrings[intConstants[3]] + LeafTags.getPluginLoader().getName() + decryptedStrings[intConstants[4]] + tagsConfig.fileName);
        if(isZero(tagsFile.exists() ? 1 : 0)) {
            // Servers at 1.16 or newer get the resource named in slot 5, and older ones get slot
            // 6.
            String resourcePath = isNonZero(BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_16) ? 1 : 0) 
                    ? decryptedStrings[intConstants[5]] : decryptedStrings[intConstants[6]];
            try {
                // Copy failures are swallowed, so loading continues even when nothing was written
                // to disk.
                ConfigUtil.load(tagsFile, LeafTags.getPluginLoader().getJavaPlugin().getResource(resourcePath));
            } catch(Exception ignored) {
            }
            // On first creation the config is read from the bundled resource, not from the file
            // just written.
            tagsConfig.tagFile = YamlConfiguration.loadConfiguration(LeafTags.getPluginLoader().getResourceAsReader(resourcePath));
        } else {
            // An existing file is read from disk, so edits made there take effect.
            tagsConfig.tagFile = YamlConfiguration.loadConfiguration(tagsFile);
        }
        return tagsConfig;
    }
}
