/*
 * Builds a chest menu that shows each given tag as an item and, when one is clicked, makes the
 * player send a chat line ending in that tag's id. The constructor loads a title and a settings
 * config through LeafTags' plugin loader. onExecute fills the inventory from those settings and
 * the tag list, and onClick maps the clicked item's display name back to a tag. Every config key
 * and chat prefix comes from decodedStrings, which the static block fills once at class load: it
 * builds intConstants, reads encoded entries from the source file name, then decodes them in
 * pairs.
 */
package com.evvalia.tags.menus;

import com.evvalia.plugins.platform.bukkit.config.BukkitConfig;
import com.evvalia.plugins.platform.bukkit.menu.MenuAPI;
import com.evvalia.plugins.platform.bukkit.resources.ItemCreator;
import com.evvalia.tags.LeafTags;
import com.evvalia.tags.objects.Tag;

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

public class TagsMenu extends MenuAPI {

    /**
     * Holds the same list object passed to the constructor, not a copy. onExecute and onClick both
     * walk it in list order.
     */
    private List<Tag> tags;
    /**
     * Settings config loaded in the constructor. Every key read by onExecute and onClick is looked
     * up here.
     */
    private BukkitConfig config;

    public List<Tag> getTags() {
        return this.tags;
    }

    public void onExecute() {
        final Player player = getPlayer();
        // The integer under decoded key 4 goes to MenuAPI.create. intConstants[4] is 4, so the key
        // used is decodedStrings[4].
        this.inventory = create(this.config.getInt(TagsMenu.decodedStrings[TagsMenu.intConstants[4]]));
        // Starts at -1 (intConstants[5]) because it is raised before each use, so the first tag
        // lands in slots[0], slot 10. It rises for every tag in either mode. With 30 tags, the
        // 29th sees offset 28, which is not below slots.length, so it and the 30th go through
        // addItem.
        int offset = TagsMenu.intConstants[5];
        // These are the inner slots of a six-row, nine-column chest with the border left out:
        // 10-16, 19-25, 28-34 and 37-43, 28 in all. In positioned mode tags past this length go
        // to the first free slot.
        final int[] slots = {TagsMenu.intConstants[7], TagsMenu.intConstants[8], TagsMenu.intConstants[9], TagsMenu.intConstants[10], TagsMenu.intConstants[11], TagsMenu.intConstants[13], TagsMenu.intConstants[15], TagsMenu.intConstants[17], TagsMenu.intConstants[19], TagsMenu.intConstants[21], TagsMenu.intConstants[22], TagsMenu.intConstants[23], TagsMenu.intConstants[24], TagsMenu.intConstants[25], TagsMenu.intConstants[6], TagsMenu.intConstants[26], TagsMenu.intConstants[27], TagsMenu.intConstants[29], TagsMenu.intConstants[31], TagsMenu.intConstants[32], TagsMenu.intConstants[33], TagsMenu.intConstants[34], TagsMenu.intConstants[35], TagsMenu.intConstants[36], TagsMenu.intConstants[37], TagsMenu.intConstants[38], TagsMenu.intConstants[40], TagsMenu.intConstants[42] };
        for (final Tag tag : this.tags) {
            // Each tag gets a new item built from the string under decoded key 5. Its name comes
            // from decoded key 6 and its lore from the list under decoded key 7, each line passed
            // through the tag's applyHooks for this player.
            ItemCreator itemCreator = getItem(this.config.getString(TagsMenu.decodedStrings[TagsMenu.intConstants[12]]));
            itemCreator.setName(tag.applyHooks(player, this.config.getString(TagsMenu.decodedStrings[TagsMenu.intConstants[14]])));
            final List<String> lore = new ArrayList<String>();
            this.config.getStringList(TagsMenu.decodedStrings[TagsMenu.intConstants[16]]).forEach(line -> lore.add(tag.applyHooks(player, line)));
            itemCreator.setLore(lore);
            offset += TagsMenu.intConstants[1];
            // When this flag is set, items go to fixed slots while any are left. Otherwise addItem
            // puts each one in the first free slot.
            if (this.config.getBoolean(TagsMenu.decodedStrings[TagsMenu.intConstants[18]]) && offset < slots.length) {
                this.inventory.setItem(slots[offset], itemCreator.build());
                continue;
            }
            this.inventory.addItem(itemCreator.build());
        }
    }

    public void onClick(final InventoryClickEvent event) {
        final Player player = getPlayer();
        // A click on an empty slot, or on an item with no meta, ends here before any tag is
        // checked.
        if (isNull(event.getCurrentItem())) {
            return;
        }
        if (isNull(event.getCurrentItem().getItemMeta())) {
            return;
        }
        for (final Tag tag : this.tags) {
            final String displayName = event.getCurrentItem().getItemMeta().getDisplayName();
            // The compare ignores case by hashing both upper-cased strings. The expected name is
            // rebuilt from decoded key 9, not key 6 used when the item was named, so both entries
            // must render the same for a click to match. The first matching tag wins, so later
            // duplicates are never reached.
            if (tag.applyHooks(player, this.config.getString(TagsMenu.decodedStrings[TagsMenu.intConstants[20]])).toUpperCase().hashCode() == displayName.toUpperCase().hashCode()) {
                // Player.chat sends decoded string 10 followed by the tag id as if the player had
                // typed it.
                player.chat(TagsMenu.decodedStrings[TagsMenu.intConstants[7]] + tag.getId());
                // Decoded key 11 is a boolean setting. When it is true, the menu closes after a
                // choice.
                if (this.config.getBoolean(TagsMenu.decodedStrings[TagsMenu.intConstants[8]])) {
                    player.closeInventory();
                }
                return;
            }
        }
    }

    public BukkitConfig getConfig() {
        return this.config;
    }

    public TagsMenu(final List<Tag> tags) {
        // The title is the string under decoded key 1 in the config named by decoded key 0. Each
        // occurrence of decoded string 2 in it is replaced by the tag count. A null list fails
        // here on tags.size(), before any field is set.
        super(LeafTags.getPluginLoader().getConfig(TagsMenu.decodedStrings[TagsMenu.intConstants[0]]).getString(TagsMenu.decodedStrings[TagsMenu.intConstants[1]]).replace(TagsMenu.decodedStrings[TagsMenu.intConstants[2]], String.valueOf(tags.size())));
        this.tags = new ArrayList<Tag>();
        // The settings config is the one named by decoded key 3.
        this.config = LeafTags.getPluginLoader().getConfig(TagsMenu.decodedStrings[TagsMenu.intConstants[3]]);
        this.tags = tags;
    }

    /**
     * Lookup table used for almost every index and number in the class. An index does not match
     * its value, for example [6] is 28 and [12] is 5, so each use must be read through the table.
     */
    private static int[] intConstants;

    static {
        // The order is required: the two later steps index intConstants, and initDecodedStrings
        // reads encodedStrings, which loadEncodedStrings fills.
        initIntConstants();
        loadEncodedStrings();
        initDecodedStrings();
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    /**
     * Takes the first 8 bytes (intConstants[18]) of the key's MD5 digest as a DES key. It then
     * Base64-decodes data and decrypts it with the provider's default DES transformation. Any
     * failure, such as bad Base64 or bad padding, prints the trace and returns null, and that null
     * is stored in decodedStrings.
     */
    private static String decryptDes(final String data, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), TagsMenu.intConstants[18]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(TagsMenu.intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, except the key is the full 16-byte MD5 digest, which Blowfish
     * accepts as a variable-length key.
     */
    private static String decryptBlowfish(final String data, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            final Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(TagsMenu.intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // The encoded string table is carried inside the class's source file name.
    private static void loadEncodedStrings() {
        // Frame 0 of a new exception's trace is this method, so getFileName gives this class's
        // file name. If none is recorded, it returns null, the substring call throws, and class
        // initialization fails.
        final String fileName = new Exception().getStackTrace()[TagsMenu.intConstants[0]].getFileName();
        // Keeps the text after the first ä and before the last ü, then splits it on ö.
        // initDecodedStrings reads entries 0 to 23, so at least 24 pieces must come out.
        TagsMenu.encodedStrings = fileName.substring(fileName.indexOf("\u00e4") + TagsMenu.intConstants[1], fileName.lastIndexOf("\u00fc")).split("\u00f6");
    }

    /**
     * Base64-decodes data to UTF-8 text, then XORs each char with the key's chars in a repeating
     * cycle. With a 3-char key, the fifth char (index 4) uses keyChars[1].
     */
    private static String xorDecode(final String data, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = TagsMenu.intConstants[0];
        for (final char c : decoded.toCharArray()) {
            sb.append((char)(c ^ keyChars[keyIndex++ % keyChars.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Fills all 43 entries. Only indices 0 to 4 hold their own index; the rest follow no pattern
     * from it.
     */
    private static void initIntConstants() {
        (TagsMenu.intConstants = new int[43])[0] = 0;
        TagsMenu.intConstants[1] = 1;
        TagsMenu.intConstants[2] = 2;
        TagsMenu.intConstants[3] = 3;
        TagsMenu.intConstants[4] = 4;
        TagsMenu.intConstants[5] = -1;
        TagsMenu.intConstants[6] = 28;
        TagsMenu.intConstants[7] = 10;
        TagsMenu.intConstants[8] = 11;
        TagsMenu.intConstants[9] = 12;
        TagsMenu.intConstants[10] = 13;
        TagsMenu.intConstants[11] = 14;
        TagsMenu.intConstants[12] = 5;
        TagsMenu.intConstants[13] = 15;
        TagsMenu.intConstants[14] = 6;
        TagsMenu.intConstants[15] = 16;
        TagsMenu.intConstants[16] = 7;
        TagsMenu.intConstants[17] = 19;
        TagsMenu.intConstants[18] = 8;
        TagsMenu.intConstants[19] = 20;
        TagsMenu.intConstants[20] = 9;
        TagsMenu.intConstants[21] = 21;
        TagsMenu.intConstants[22] = 22;
        TagsMenu.intConstants[23] = 23;
        TagsMenu.intConstants[24] = 24;
        TagsMenu.intConstants[25] = 25;
        TagsMenu.intConstants[26] = 29;
        TagsMenu.intConstants[27] = 30;
        TagsMenu.intConstants[28] = 17;
        TagsMenu.intConstants[29] = 31;
        TagsMenu.intConstants[30] = 18;
        TagsMenu.intConstants[31] = 32;
        TagsMenu.intConstants[32] = 33;
        TagsMenu.intConstants[33] = 34;
        TagsMenu.intConstants[34] = 37;
        TagsMenu.intConstants[35] = 38;
        TagsMenu.intConstants[36] = 39;
        TagsMenu.intConstants[37] = 40;
        TagsMenu.intConstants[38] = 41;
        TagsMenu.intConstants[39] = 26;
        TagsMenu.intConstants[40] = 42;
        TagsMenu.intConstants[41] = 27;
        TagsMenu.intConstants[42] = 43;
    }

    /**
     * Decoded entry i is built from encoded entry 2i as data and 2i+1 as key, for example entry 5
     * from encoded 10 and 11. So all 12 slots of the array, whose length intConstants[9] is 12,
     * get filled. Each line fixes which of the three decoders it uses.
     */
    private static void initDecodedStrings() {
        (TagsMenu.decodedStrings = new String[TagsMenu.intConstants[9]])[TagsMenu.intConstants[0]] = decryptBlowfish(TagsMenu.encodedStrings[TagsMenu.intConstants[0]], TagsMenu.encodedStrings[TagsMenu.intConstants[1]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[1]] = decryptDes(TagsMenu.encodedStrings[TagsMenu.intConstants[2]], TagsMenu.encodedStrings[TagsMenu.intConstants[3]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[2]] = decryptDes(TagsMenu.encodedStrings[TagsMenu.intConstants[4]], TagsMenu.encodedStrings[TagsMenu.intConstants[12]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[3]] = xorDecode(TagsMenu.encodedStrings[TagsMenu.intConstants[14]], TagsMenu.encodedStrings[TagsMenu.intConstants[16]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[4]] = decryptBlowfish(TagsMenu.encodedStrings[TagsMenu.intConstants[18]], TagsMenu.encodedStrings[TagsMenu.intConstants[20]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[12]] = decryptDes(TagsMenu.encodedStrings[TagsMenu.intConstants[7]], TagsMenu.encodedStrings[TagsMenu.intConstants[8]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[14]] = xorDecode(TagsMenu.encodedStrings[TagsMenu.intConstants[9]], TagsMenu.encodedStrings[TagsMenu.intConstants[10]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[16]] = decryptDes(TagsMenu.encodedStrings[TagsMenu.intConstants[11]], TagsMenu.encodedStrings[TagsMenu.intConstants[13]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[18]] = decryptDes(TagsMenu.encodedStrings[TagsMenu.intConstants[15]], TagsMenu.encodedStrings[TagsMenu.intConstants[28]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[20]] = xorDecode(TagsMenu.encodedStrings[TagsMenu.intConstants[30]], TagsMenu.encodedStrings[TagsMenu.intConstants[17]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[7]] = decryptDes(TagsMenu.encodedStrings[TagsMenu.intConstants[19]], TagsMenu.encodedStrings[TagsMenu.intConstants[21]]);
        TagsMenu.decodedStrings[TagsMenu.intConstants[8]] = decryptBlowfish(TagsMenu.encodedStrings[TagsMenu.intConstants[22]], TagsMenu.encodedStrings[TagsMenu.intConstants[23]]);
        // Once the encoded table is dropped, this method cannot run again to rebuild
        // decodedStrings.
        TagsMenu.encodedStrings = null;
    }

    /**
     * Used only during class load. loadEncodedStrings sets it and initDecodedStrings clears it at
     * the end.
     */
    private static String[] encodedStrings;

    /**
     * Declared without an initializer, so it keeps what the static block stored. An initializer
     * here would run after the block in source order and overwrite the decoded table.
     */
    private static String[] decodedStrings;
}
