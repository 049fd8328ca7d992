/*
 * Builds an inventory menu listing suffixes and turns a click on one of them into a chat line for
 * that suffix. Config names, paths, the title placeholder and the chat prefix are not literals: a
 * static initializer decodes them with XOR, Blowfish or DES from segments of the class's source
 * file name. The constructor reads the title from one config and keeps another as the menu config.
 * onExecute fills the inventory from that menu config, and onClick matches the clicked item's
 * display name against each suffix's rendered click name.
 */
package com.evvalia.tags.menus;

import com.evvalia.plugins.platform.bukkit.config.BukkitConfig;
import com.evvalia.plugins.platform.bukkit.menu.MenuAPI;
import com.evvalia.plugins.platform.bukkit.resources.ItemCreator;
import com.evvalia.resources.strings.StringUtils;
import com.evvalia.tags.LeafTags;
import com.evvalia.tags.objects.Suffix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class SuffixesMenu extends MenuAPI {

    private BukkitConfig config;
    private List<Suffix> suffixes = new ArrayList<>();
    /**
     * Table of small ints filled in the static block; most numeric values in the class are read
     * from it by index.
     */
    private static int[] N;
    private static String titleConfigName, titlePath, sizePlaceholder, menuConfigName, sizePath, itemPath,
            namePath, lorePath, fixedSlotsPath, clickNamePath, chatPrefix, closeOnClickPath;
    /**
     * Holds the file-name segments only while the static block runs; it is set back to null
     * afterward.
     */
    private static String[] parts;

    /**
     * The key is the MD5 digest of the key string's UTF-8 bytes and the data is Base64 text. Any
     * exception prints its stack trace and returns null, so the field being decoded ends up null.
     */
    private static String decryptBlowfish(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(N[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String data, String key) {
        try {
            // N[18] is 8, so the 16-byte MD5 digest is cut to the 8-byte key DES takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), N[18]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(N[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the data to a UTF-8 string, then XORs each char with the key char at the same
     * index modulo key length, starting at N[0] = 0. With a 3-char key, data chars 0, 1, 2, 3 use
     * key chars 0, 1, 2, 0. An empty key with non-empty data throws ArithmeticException from the
     * modulo.
     */
    private static String decryptXor(String data, String secretKey) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] ciphers = secretKey.toCharArray();
        int position = N[0];
        for (char character : data.toCharArray()) {
            stringBuilder.append((char) (character ^ ciphers[position % ciphers.length]));
            position++;
        }
        return String.valueOf(stringBuilder);
    }

    static {
        int[] n = new int[43];
        n[0] = 0;
        n[1] = 1;
        n[2] = 2;
        n[3] = 3;
        n[4] = 4;
        n[5] = -1;
        n[6] = 28;
        n[7] = 10;
        n[8] = 11;
        n[9] = 12;
        n[10] = 13;
        n[11] = 14;
        n[12] = 5;
        n[13] = 15;
        n[14] = 6;
        n[15] = 16;
        n[16] = 7;
        n[17] = 19;
        n[18] = 8;
        n[19] = 20;
        n[20] = 9;
        n[21] = 21;
        n[22] = 22;
        n[23] = 23;
        n[24] = 24;
        n[25] = 25;
        n[26] = 29;
        n[27] = 30;
        n[28] = 17;
        n[29] = 31;
        n[30] = 18;
        n[31] = 32;
        n[32] = 33;
        n[33] = 34;
        n[34] = 37;
        n[35] = 38;
        n[36] = 39;
        n[37] = 40;
        n[38] = 41;
        n[39] = 26;
        n[40] = 42;
        n[41] = 27;
        n[42] = 43;
        N = n;
        // The encoded strings and their keys are carried in the source file name
        String ex = new Exception().getStackTrace()[N[0]].getFileName();
        // Takes the text after the first ä and before the last ü and splits it on ö. The lookups
        // below reach index N[23] = 23, so at least 24 segments are needed.
        parts = ex.substring(ex.indexOf("ä") + N[1], ex.lastIndexOf("ü")).split("ö");
        String[] sc = parts;
        // Each field pairs a data segment with a key segment chosen through N, so segment order
        // differs from field order: sizePlaceholder uses segments N[4] = 4 and N[12] = 5.
        titleConfigName = decryptXor(sc[N[0]], sc[N[1]]);
        titlePath = decryptXor(sc[N[2]], sc[N[3]]);
        sizePlaceholder = decryptBlowfish(sc[N[4]], sc[N[12]]);
        menuConfigName = decryptDes(sc[N[14]], sc[N[16]]);
        sizePath = decryptXor(sc[N[18]], sc[N[20]]);
        itemPath = decryptDes(sc[N[7]], sc[N[8]]);
        namePath = decryptDes(sc[N[9]], sc[N[10]]);
        lorePath = decryptBlowfish(sc[N[11]], sc[N[13]]);
        fixedSlotsPath = decryptXor(sc[N[15]], sc[N[28]]);
        clickNamePath = decryptXor(sc[N[30]], sc[N[17]]);
        chatPrefix = decryptDes(sc[N[19]], sc[N[21]]);
        closeOnClickPath = decryptBlowfish(sc[N[22]], sc[N[23]]);
        parts = null;
    }

    /**
     * Scans suffixes in list order. The first whose click name matches makes the player chat, may
     * close the inventory, and ends the scan.
     */
    public void onClick(InventoryClickEvent event) {
        final Player player = getPlayer();
        // Clicks on empty slots or on items without meta do nothing.
        if (event.getCurrentItem() == null) return;
        if (event.getCurrentItem().getItemMeta() == null) return;
        for (Suffix suffix : suffixes) {
            final String displayName = event.getCurrentItem().getItemMeta().getDisplayName();
            // Equality is judged on the hashCode of both upper-cased strings, not on the strings
            // themselves.
            if (suffix.applyHooks(player, config.getString(clickNamePath)).toUpperCase().hashCode()
                    == displayName.toUpperCase().hashCode()) {
                // The selection is passed on by having the player send chatPrefix followed by the
                // suffix id, as if typed.
                player.chat(chatPrefix + suffix.getId());
                if (config.getBoolean(closeOnClickPath))
                    player.closeInventory();
                return;
            }
        }
    }

    public List<Suffix> getSuffixes() {
        return suffixes;
    }

    public BukkitConfig getConfig() {
        return config;
    }

    /**
     * Creates the inventory with the configured size and builds one item per suffix, in list
     * order, from the configured item key. The name and lore are run through that suffix's hooks.
     */
    public void onExecute(){
        final Player player = getPlayer();
        inventory = create(config.getInt(sizePath));
        // count starts at N[5] = -1 and is incremented before use, so the first suffix maps to
        // pos[0].
        int count = N[5];
        // Slot order for fixed placement. With fixed slots on, suffixes past pos.length go to the
        // first free slot.
        int[] pos = {N[7], N[8], N[9], N[10], N[11], N[13], N[15], N[17], N[19], N[21],
                N[22], N[23], N[24], N[25], N[6], N[26], N[27], N[29], N[31], N[32], N[33],
                N[34], N[35], N[36], N[37], N[38], N[40], N[42]};
        for (Suffix suffix : suffixes) {
            ItemCreator itemCreator = getItem(config.getString(itemPath));
            itemCreator.setName(suffix.applyHooks(player, config.getString(namePath)));
            List<String> lore = new ArrayList<>();
            // Each lore line gets the suffix hooks first, then StringUtils.checkPlaceholders.
            config.getStringList(lorePath).forEach(line -> lore.add(StringUtils.checkPlaceholders(suffix.applyHooks(player, line))));
            itemCreator.setLore(lore);
            count += N[1];
            // pos holds 28 slots, so with fixed slots on the 29th suffix (count 28) and later go
            // through addItem.
            if (config.getBoolean(fixedSlotsPath) && count < pos.length)
                inventory.setItem(pos[count], itemCreator.build());
            else
                inventory.addItem(itemCreator.build());
        }
    }

    /**
     * The title comes from the titleConfigName config at titlePath, with sizePlaceholder replaced
     * by the suffix count; 12 suffixes put "12" in its place. The caller's list is stored as is,
     * so getSuffixes returns that same list.
     */
    public SuffixesMenu(List<Suffix> suffixes) {
        super(LeafTags.getPluginLoader().getConfig(titleConfigName).getString(titlePath).replace(sizePlaceholder, String.valueOf(suffixes.size())));
        config = LeafTags.getPluginLoader().getConfig(menuConfigName);
        this.suffixes = suffixes;
    }
}
