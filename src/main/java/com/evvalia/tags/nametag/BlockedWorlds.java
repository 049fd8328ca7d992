package com.evvalia.tags.nametag;

import com.evvalia.tags.LeafTags;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class BlockedWorlds {

    private boolean whitelist;
    private boolean disableNametag;
    private boolean blockChangeTag;
    private List<String> worlds;
    private boolean disableTablist;
    private static String[] encryptedStrings;
    private static int[] constants;
    private static String[] strings;
    private boolean disableDisplayName;

    // Config keys are stored encrypted in the source file name and decrypted on class load
    static {
        // Order matters: every later step indexes through constants, and onLoad needs the parts
        // loaded just before it.
        initConstants();
        loadEncryptedStrings();
        onLoad();
    }

    public boolean checkWorld(Player player) {
        return this.checkWorld(player, player.getWorld().getName());
    }

    public boolean isDisableNametag() {
        return disableNametag;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    public BlockedWorlds(FileConfiguration config) {
        // Missing keys read as false or an empty list.
        whitelist = config.getBoolean(strings[constants[0]]);
        disableTablist = config.getBoolean(strings[constants[1]]);
        disableNametag = config.getBoolean(strings[constants[2]]);
        disableDisplayName = config.getBoolean(strings[constants[3]]);
        worlds = config.getStringList(strings[constants[4]]);
        blockChangeTag = config.getBoolean(strings[constants[5]]);
    }

    public List<String> getWorlds() {
        return worlds;
    }

    /**
     * Returns true when the player's world is excluded: in whitelist mode when it is not listed,
     * otherwise when it is listed. Matching is exact and case-sensitive.
     */
    public boolean checkWorld(Player player, String world) {
        if (whitelist ? !worlds.contains(world) : !isBlockedWorld(world)) {
            return false;
        }
        // A player with no fake team has nothing to undo, so only those with one are reset.
        if (LeafTags.getNametagManager().getNmsManager().getFakeTeam(player.getName()) == null) {
            return true;
        }
        this.reset(player);
        return true;
    }

    public boolean isDisableTablist() {
        return disableTablist;
    }

    public boolean isBlockChangeTag() {
        return blockChangeTag;
    }

    public BlockedWorlds(boolean whitelist, boolean disableTab, boolean disableNametag, boolean disableDisplayName, boolean blockChangeNametag, List<String> worlds) {
        this.whitelist = whitelist;
        disableTablist = disableTab;
        this.disableNametag = disableNametag;
        this.disableDisplayName = disableDisplayName;
        blockChangeTag = blockChangeNametag;
        // The list is kept as given, so later changes to it affect lookups.
        this.worlds = worlds;
    }

    private static String decryptBlowfish(String e, String decryptionKey) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("MD5").digest(decryptionKey.getBytes(StandardCharsets.UTF_8)),
                    "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(e.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A failed decryption yields null, which then becomes that config key.
        return null;
    }

    private static void onLoad() {
        strings = new String[constants[6]];
        strings[constants[0]] = decryptXor(encryptedStrings[constants[0]], encryptedStrings[constants[1]]);
        strings[constants[1]] = decryptXor(encryptedStrings[constants[2]], encryptedStrings[constants[3]]);
        strings[constants[2]] = decryptXor(encryptedStrings[constants[4]], encryptedStrings[constants[5]]);
        strings[constants[3]] = decryptXor(encryptedStrings[constants[6]], encryptedStrings[constants[7]]);
        strings[constants[4]] = decryptBlowfish(encryptedStrings[constants[8]], encryptedStrings[constants[9]]);
        strings[constants[5]] = decryptBlowfish(encryptedStrings[constants[10]], encryptedStrings[constants[11]]);
        // Dropped after use, so decryption cannot run again.
        encryptedStrings = null;
    }

    public boolean isDisableDisplayName() {
        return disableDisplayName;
    }

    private static void loadEncryptedStrings() {
        // Frame 0 is this method, so its file name is read. That name must hold the "ä" and "ü"
        // markers, or substring throws and the class fails to load.
        String e = new Exception().getStackTrace()[constants[0]].getFileName();
        // The +1 skips the "ä" itself. The "ö"-separated parts must number twelve: six text and
        // key pairs.
        encryptedStrings = e.substring(e.indexOf("ä") + constants[1], e.lastIndexOf("ü")).split("ö");
    }

    private static String decryptXor(String source, String decryptionKey) {
        source = new String(Base64.getDecoder().decode(source.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = decryptionKey.toCharArray();
        int x = constants[0];
        for (char c
                : source.toCharArray()) {
            // The key repeats from index 0; an empty key with non-empty text divides by zero.
            stringBuilder.append((char) (c ^ keyChars[x++ % keyChars.length]));
        }

        return String.valueOf(stringBuilder);

    }

    public boolean isBlockedWorld(String world) {
        return worlds.contains(world);
    }

    public void reset(Player player) {
        // Only the parts whose flags are set are cleared.
        if (disableTablist) {
            player.setPlayerListName(null);
        }
        if (disableNametag) {
            LeafTags.getNametagManager().getNmsManager().reset(player.getName());
        }
        if (disableDisplayName) {
            player.setDisplayName(null);
        }
    }

    private static void initConstants() {
        constants = new int[12];
        // Each entry equals its own index, e.g. 0x4a & ~0x4a = 0 and 0x1d ^ 0x18 = 5, so
        // constants[i] is i for all twelve.
        constants[0] = (0x89 ^ 0xc3) & ~(0xc0 ^ 0x8a);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = "   ".length() ^ (0xc2 ^ 0xc5);
        constants[5] = 0x1d ^ 0x18;
        constants[6] = 0xf4 ^ 0x92 ^ (0xd ^ 0x6d);
        constants[7] = 0x89 ^ 0x8e;
        constants[8] = 0x7d ^ 0x75;
        constants[9] = 0x51 ^ 0x58;
        constants[10] = 0x47 ^ 0x4d;
        constants[11] = 0x26 ^ 0x2d;
    }
}
