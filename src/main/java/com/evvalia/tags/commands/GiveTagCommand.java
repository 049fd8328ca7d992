/*
 * Handles a console-capable command that takes a user name and a tag id. It finds the user in the
 * shared user database and the tag in the nametag manager, then sends a confirmation built from a
 * configured message. It then runs each configured execute command as the console, with the
 * username and tag hooks filled in. The command stores nothing itself, so any effect beyond the
 * message comes from those dispatched commands. The static initializer fills the command name,
 * description, message keys and placeholder tokens that the constructor and executor read.
 */
package com.evvalia.tags.commands;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.plugins.database.User;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.config.BukkitConfig;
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

import org.bukkit.Bukkit;

public class GiveTagCommand extends BukkitCommand {

    // Decoded at class load from segments packed into the source file name
    private static final String[] strings;

    static {
        String fileName = new Exception().getStackTrace()[0].getFileName();
        String[] parts = fileName.substring(fileName.indexOf("\u00e4") + 1, fileName.lastIndexOf("\u00fc"))
                .split("\u00f6");
        // Nine values: [0] is the command name and [1] its description, [3], [4] and [6] are
        // message keys, and [2], [5], [7] and [8] are tokens replaced in text.
        strings = new String[9];
        strings[0] = decodeXor(parts[0], parts[1]);
        strings[1] = decodeXor(parts[2], parts[3]);
        strings[2] = decodeXor(parts[4], parts[5]);
        strings[3] = decodeXor(parts[6], parts[7]);
        // [4] and [8] come from DES, [5] from Blowfish and the rest from XOR, and a failed
        // decryption leaves null in that slot.
        strings[4] = decryptDes(parts[8], parts[9]);
        strings[5] = decryptBlowfish(parts[10], parts[11]);
        strings[6] = decodeXor(parts[12], parts[13]);
        strings[7] = decodeXor(parts[14], parts[15]);
        strings[8] = decryptDes(parts[16], parts[17]);
    }

    public GiveTagCommand() {
        // The name and description come from the decoded array, so the static initializer must
        // have run before this constructor.
        super(strings[0]);
        setDescription(strings[1]);
        console = true;
    }

    @Override
    public boolean executor(BukkitSender sender, String label, String[] args) {
        BukkitConfig messages = LeafTags.getPluginLoader().getMessages();
        if (args.length >= 2) {
            User user = EvvaLia.getUserDatabase().findUser(args[0]);
            if (user == null) {
                // The not-found text comes from the Messages constant rather than the messages
                // config, with the typed name put in place of the token.
                sender.sendMessage(Messages.TARGET_NOT_FOUND
                        .replace(strings[2], args[0]));
                return false;
            }

            Tag tag = LeafTags.getNametagManager().getTag(args[1]);
            if (tag == null) {
                sender.sendMessage(messages.getString(strings[3]));
                return false;
            }

            sender.sendMessage(
                    tag.applyHooks(null, messages.getString(strings[4])
                            .replace(strings[5], user.getUsername()))
            );

            if (!getExecute().isEmpty()) {
                getExecute().forEach(command -> {
                    // Reassigning the lambda parameter builds a new string for each command, and
                    // the configured list keeps its tokens for the next run.
                    command = command.replace(strings[8], user.getUsername());
                    command = tag.applyHooks(null, command);
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
                });
            }

            return false;
        }

        // With fewer than two arguments, only the usage message is sent, with the command's usage
        // put in place of the token.
        cmdPreset(messages.getString(strings[6])
                .replace(strings[7], getUsage()));

        return false;
    }

    @Override
    public List<String> tabComplete() {
        // Reads the inherited args field and offers every tag id once two or more arguments are
        // present; otherwise it returns null.
        if (args.length >= 2) {
            List<String> ids = new ArrayList<>();
            LeafTags.getNametagManager().getTags().forEach(tag -> {
                ids.add(tag.getId());
            });
            return ids;
        }

        return null;
    }

    /**
     * Same cyclic XOR over Base64-decoded text as in the cache class; an empty key throws
     * ArithmeticException.
     */
    private static String decodeXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return result.toString();
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // DES takes an 8-byte key, so only the first 8 bytes of the 16-byte MD5 digest are
            // kept; the provider's default mode and padding apply, and any failure returns null.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptBlowfish(String encoded, String key) {
        try {
            // Unlike the DES path, the full 16-byte MD5 digest is used as the Blowfish key, and
            // any failure prints the stack trace and returns null.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
