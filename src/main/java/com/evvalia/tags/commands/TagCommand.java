/*
 * Implements a player command that either applies one permitted tag, named by the first argument,
 * or lists the tags the player may use. With an argument, it checks the blocked-world rule, the
 * per-user cooldown and whether the tag is already active. It then optionally logs, shows a title
 * and plays a sound, and applies the tag through the nametag manager. Without an argument, it
 * filters tags by permission and, depending on configuration, opens a menu, sends a clickable chat
 * message or sends a plain joined list. Every command name, config key and placeholder comes from
 * the static strings array, which the static initializer fills before any constructor or executor
 * runs.
 */
package com.evvalia.tags.commands;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.plugins.platform.bukkit.BukkitPluginLoader;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.config.BukkitConfig;
import com.evvalia.plugins.platform.bukkit.resources.EnumSound;
import com.evvalia.plugins.platform.bukkit.resources.chatty.json.FormattedMessage;
import com.evvalia.plugins.platform.bukkit.resources.chatty.json.JsonMessagePart;
import com.evvalia.plugins.platform.bukkit.resources.chatty.json.MessagePart;
import com.evvalia.resources.strings.StringUtils;
import com.evvalia.tags.LeafTags;
import com.evvalia.tags.cache.CacheTag;
import com.evvalia.tags.menus.TagsMenu;
import com.evvalia.tags.nametag.NametagManager;
import com.evvalia.tags.objects.Tag;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TagCommand extends BukkitCommand {
    
    /**
     * Decoded constants, indexed by position; each use below depends on its index, so reordering
     * the decode calls changes which key every lookup reads.
     */
    private static String[] strings;
    /**
     * Raw segments consumed in pairs (value, key) by decodeStrings, then set to null.
     */
    private static String[] encodedStrings;
    
    static {
        // Order matters: encodedStrings must exist before decodeStrings reads it, and both finish
        // before the constructor reads strings[0] and strings[1].
        loadEncodedStrings();
        decodeStrings();
    }
    
    public TagCommand() {
        // The command name is the first decoded constant, so a null from its decode reaches the
        // superclass as the name.
        super(strings[0]);
        setDescription(strings[1]);
        console = false;
    }
    
    @Override
    public List<String> tabComplete() {
        // Suggests the id of every tag the current player has permission for, without filtering by
        // what has already been typed.
        List<String> tab = new ArrayList<>();
        LeafTags.getNametagManager().getTags().stream().filter(tag -> tag.hasPermission(player)).forEach(tag -> {
            tab.add(tag.getId());
        });
        return tab;
    }
    
    @Override
    public boolean executor(BukkitSender sender, String label, String[] args) {
        
        BukkitPluginLoader pluginLoader = LeafTags.getPluginLoader();
        NametagManager manager = LeafTags.getNametagManager();
        BukkitConfig messages = pluginLoader.getMessages();
        
        // Both conditions must hold: the world is in the blocked list and the block setting covers
        // tag changes; otherwise the command still works in blocked worlds.
        if (manager.getBlockedWorlds().isBlockedWorld(player.getWorld().getName()) && manager.getBlockedWorlds().isBlockChangeTag()) {
            player.sendMessage(messages.getString(strings[2]));
            return false;
        }
        
        CacheTag cache = CacheTag.getCache(player);
        // Without cached tag data for the player, nothing is done and no message is sent.
        if (cache == null) return false;
        
        if (args.length >= 1) {
            
            // The sound is resolved before the permission check but only played on success; a null
            // from EnumSound.from means no sound.
            Tag tag = manager.getTag(args[0]);
            EnumSound sound = EnumSound.from(pluginLoader.getConfig().getString(strings[3]));
            // An unknown id and a known but unpermitted id both go to the else branch, which picks
            // different message keys (strings[4] versus strings[5]).
            if (tag != null && tag.hasPermission(player)) {
                
                // The cooldown is checked only once the tag is known to be valid and permitted, so
                // failed lookups never reach it.
                if (getCacheUser(player).warnCooldown(getClass())) return false;
                
                if (cache.getCurrentNametag() != null) {
                    // This is a reference comparison: it catches reselecting the same Tag instance
                    // returned by the manager, while an equal but distinct instance passes
                    // through.
                    if (cache.getCurrentNametag() == tag) {
                        player.sendMessage(tag.applyHooks(player, messages.getString(strings[6])));
                        return false;
                    }
                }
                
                // Logging, title and sound are optional side effects that all run before the tag
                // is applied; the success message is sent last.
                if (pluginLoader.getConfig().getBoolean(strings[7])) {
                    // One placeholder in the log template is replaced by a constant and another by
                    // the player name, then tag hooks run on the result.
                    String log = tag.applyHooks(player, pluginLoader.getConfig().getString(strings[8])
                            .replace(strings[9], strings[10])
                            .replace(strings[11], player.getName())
                    );
                    pluginLoader.getLoggingProvider().info(log);
                }
                
                if (pluginLoader.getConfig().getBoolean(strings[12])) {
                    String title = tag.applyHooks(player, pluginLoader.getConfig().getString(strings[13]));
                    String subtitle = tag.applyHooks(player, pluginLoader.getConfig().getString(strings[14]));
                    // Hooks have already run on both texts, so the constant replacement acts on
                    // the hook-expanded strings.
                    EvvaLia.getNms().sendTitle(player, title.replace(strings[15], strings[16]), subtitle.replace(strings[17], strings[18]));
                }
                
                if (sound != null) sound.play(player);
                
                manager.applyTagToPlayer(player, tag);
                player.sendMessage(tag.applyHooks(player, messages.getString(strings[19])));
                
            } else {
                player.sendMessage(tag == null ? messages.getString(strings[4]) : messages.getString(strings[5]));
                return false;
            }
        } else {
            // Uses the same permission filter as tabComplete and is rebuilt on each call.
            List<Tag> allowedTags = LeafTags.getNametagManager().getTags().stream().filter(tag -> tag.hasPermission(player)).collect(Collectors.toList());
            
            // Reversing happens before any display mode is chosen, so the menu, chat and plain
            // list all see the same order.
            if (pluginLoader.getConfig().getBoolean(strings[20])) Collections.reverse(allowedTags);
            
            // Menu mode takes precedence over both chat formats.
            if (pluginLoader.getConfig().getBoolean(strings[21])) {
                cacheUser.openMenu(new TagsMenu(allowedTags));
                return false;
            }
            
            if (pluginLoader.getConfig().getBoolean(strings[22])) {
                
                FormattedMessage formattedMessage = new FormattedMessage(messages.getString(strings[23])
                        .replace(strings[24], strings[25])
                );
                
                
                // Each tag adds a marker strings[26]+id+strings[27] and then a separator. The last
                // tag gets strings[28] instead; with three tags, the first two are followed by
                // strings[29] plus the configured separator text.
                for (int i = 0; i < allowedTags.size(); i++) {
                    formattedMessage.append(new FormattedMessage(strings[26] + allowedTags.get(i).getId() + strings[27]));
                    formattedMessage.append(i == allowedTags.size() - 1 ? new FormattedMessage(strings[28]) : new FormattedMessage(strings[29] + messages.getString(strings[30])));
                }
                
                // When the header message ends with strings[32], the text after the first
                // strings[34] delimiter in the strings[33] message is appended; taking element [1]
                // requires that delimiter to be present.
                if (messages.getString(strings[31]).endsWith(strings[32]))
                    formattedMessage.append(new FormattedMessage(messages.getString(strings[33]).split(strings[34])[1]));
                
                // The second pass swaps each marker for a clickable part that runs strings[41]
                // plus the id and shows the hook-expanded hover lines. It only finds markers when
                // strings[38]+id+strings[39] equals the text appended earlier.
                for (Tag tag : allowedTags) {
                    List<String> hover = new ArrayList<>();
                    for (String line : messages.getStringList(strings[35]))
                        hover.add(tag.applyHooks(player, line.replace(strings[36], strings[37])));
                    String replace = strings[38] + tag.getId() + strings[39];
                    formattedMessage.replace(replace, new MessagePart[]{new JsonMessagePart(tag.applyHooks(player, messages.getString(strings[40])))
                            .command(strings[41] + tag.getId()).tooltip(hover)}
                    );
                }
                formattedMessage.send(player);
            } else {
                List<String> allTags = new ArrayList<>();
                for (Tag tag : allowedTags) allTags.add(tag.applyHooks(player, messages.getString(strings[42])));
                // Per-tag entries are joined by StringUtils.getStringOfList, strings[45] in the
                // joined text becomes a configured separator, and the result fills the strings[44]
                // placeholder of the template.
                String message = messages.getString(strings[43]).replace(strings[44], StringUtils.getStringOfList(allTags).replace(strings[45], messages.getString(strings[46])));
                player.sendMessage(message);
            }
        }
        // Every path returns false, including a successful tag change.
        return false;
    }
    
    // The encoded strings are carried in the source file name of this class.
    private static void loadEncodedStrings() {
        // The top stack frame belongs to this method, so getFileName reports this class's recorded
        // source file name; the text between the delimiters is split into segments.
        String fileName = new Exception().getStackTrace()[0].getFileName();
        encodedStrings = fileName.substring(fileName.indexOf("") + 1, fileName.lastIndexOf(""))
                .split("");
    }
    
    private static void decodeStrings() {
        // 47 slots, one for each index 0 to 46 that executor and the constructor read.
        strings = new String[47];
        strings[0] = decryptDes(encodedStrings[0], encodedStrings[1]);
        strings[1] = decryptWithDigestKey(encodedStrings[2], encodedStrings[3]);
        strings[2] = decryptWithDigestKey(encodedStrings[4], encodedStrings[5]);
        strings[3] = decryptXor(encodedStrings[6], encodedStrings[7]);
        strings[4] = decryptWithDigestKey(encodedStrings[8], encodedStrings[9]);
        strings[5] = decryptDes(encodedStrings[10], encodedStrings[11]);
        strings[6] = decryptXor(encodedStrings[12], encodedStrings[13]);
        strings[7] = decryptWithDigestKey(encodedStrings[14], encodedStrings[15]);
        strings[8] = decryptDes(encodedStrings[16], encodedStrings[17]);
        strings[9] = decryptWithDigestKey(encodedStrings[18], encodedStrings[19]);
        strings[10] = decryptDes(encodedStrings[20], encodedStrings[21]);
        strings[11] = decryptWithDigestKey(encodedStrings[22], encodedStrings[23]);
        strings[12] = decryptDes(encodedStrings[24], encodedStrings[25]);
        strings[13] = decryptWithDigestKey(encodedStrings[26], encodedStrings[27]);
        strings[14] = decryptXor(encodedStrings[28], encodedStrings[29]);
        strings[15] = decryptWithDigestKey("", "");
        strings[16] = decryptWithDigestKey("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptWithDigestKey("", "");
        strings[19] = decryptXor("", "");
        strings[20] = decryptWithDigestKey("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptDes("", "");
        strings[24] = decryptWithDigestKey("", "");
        strings[25] = decryptWithDigestKey("", "");
        strings[26] = decryptXor("", "");
        strings[27] = decryptWithDigestKey("", "");
        strings[28] = decryptXor("", "");
        strings[29] = decryptXor("", "");
        strings[30] = decryptDes("", "");
        strings[31] = decryptDes("", "");
        strings[32] = decryptWithDigestKey("", "");
        strings[33] = decryptDes("", "");
        strings[34] = decryptDes("", "");
        strings[35] = decryptDes("", "");
        strings[36] = decryptDes("", "");
        strings[37] = decryptXor("", "");
        strings[38] = decryptXor("", "");
        strings[39] = decryptDes("", "");
        strings[40] = decryptWithDigestKey("", "");
        strings[41] = decryptWithDigestKey("", "");
        strings[42] = decryptDes("", "");
        strings[43] = decryptWithDigestKey("", "");
        strings[44] = decryptXor("", "");
        strings[45] = decryptDes("", "");
        strings[46] = decryptWithDigestKey("", "");
        // Released once decoding is done; only the decoded array is kept.
        encodedStrings = null;
    }
    
    /**
     * Base64-decodes the input, then XORs each char with the key cycled by position: char n uses
     * key char n mod key length, so with a 3-char key, chars 0, 3 and 6 all use key[0].
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }
    
    /**
     * The full digest of the key text becomes the secret key. Algorithm names come from the
     * getInstance arguments. Any exception is printed and null is returned, leaving that slot of
     * strings null.
     */
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    
    /**
     * The digest is cut to 8 bytes because DES keys are 8 bytes long; Cipher.getInstance("DES")
     * uses the provider's default mode and padding. On failure, it prints the exception and
     * returns null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
