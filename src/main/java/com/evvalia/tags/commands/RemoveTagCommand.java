/*
 * Handles a command that finds a stored user by name and a tag by id, answers the sender with a
 * configured message, and runs the command's configured execute list from the console with the
 * user's name and the tag's hooks filled in. The static initializer must finish before anything
 * else reads a table: it fills INT_ARRAY, cuts the packed segments out of a stack frame's file
 * name, and decrypts them pairwise into TAG. The constructor, executor and tab completion then
 * take their command name, description, config keys and placeholders from TAG by index.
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

public class RemoveTagCommand extends BukkitCommand {
	/**
	 * Raw segments from the file name, alternating ciphertext then key; decryptStrings reads them
	 * two at a time and then sets this to null.
	 */
	private static String[] PROCESSED;
	/**
	 * Index, length and cipher-mode table read by every other static method, so initNumbers has to
	 * run first.
	 */
	private static int[] INT_ARRAY;
	private static String[] TAG;
	/**
	 * Keeps the text after the first "ä" up to the last "ü" and splits it on "ö"; if "ü" is absent
	 * lastIndexOf gives -1, substring throws and class initialization fails.
	 */
	private static void loadEncryptedParts() {
		// The encrypted strings and their keys are packed into the source file name
		String fileName = new Exception().getStackTrace()[INT_ARRAY[0]].getFileName();
		PROCESSED = fileName.substring(fileName.indexOf("\u00e4") + INT_ARRAY[1], fileName.lastIndexOf("\u00fc")).split("\u00f6");
	}

	private static boolean isNull(Object value) {
		return value == null;
	}

	/**
	 * Base64-decodes the input, reads the bytes as UTF-8, then XORs each char with the key char at
	 * keyIndex modulo the key length, so key "ab" on three chars uses key chars 0, 1, 0; an empty
	 * key makes the modulo throw once there is any input.
	 */
	private static String xorDecrypt(String encoded, final String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = INT_ARRAY[0];
		char current;
		final char[] chars = encoded.toCharArray();
		int length = chars.length;
		for (int i = INT_ARRAY[0]; isLess(i, length); i++) {
			current = chars[i];
			result.append((char) (current ^ keyChars[keyIndex % keyChars.length]));
			" ".length();
			keyIndex++;
			" ".length();
			if (((" ".length() ^ (0xc ^ 0x9)) & (~(" ".length() ^ (0x67 ^ 0x60)))) < -" ".length()) {
				return null;
			}
		}
		return String.valueOf(result);
	}

	static {
		// The order is fixed: loadEncryptedParts indexes with INT_ARRAY, and decryptStrings reads
		// PROCESSED.
		initNumbers();
		loadEncryptedParts();
		decryptStrings();
	}
	/**
	 * Every path returns the same expression, INT_ARRAY[0] != 0, so the result never depends on
	 * whether the removal message was sent.
	 */
	public boolean executor(final BukkitSender sender, final String label, final String[] args) {
		final BukkitConfig messages = LeafTags.getPluginLoader().getMessages();
		// Needs at least two arguments, since "  ".length() is 2: one holds the user name and the
		// other the tag id.
		if (isAtLeast(args.length, INT_ARRAY[2])) {
			final User user = EvvaLia.getUserDatabase().findUser(args[INT_ARRAY[0]]);
			if (isNull(user)) {
				// The not-found text comes from the Messages constant, not the messages config,
				// with the TAG placeholder swapped for the raw name argument.
				sender.sendMessage(Messages.TARGET_NOT_FOUND.replace(TAG[INT_ARRAY[2]], args[INT_ARRAY[0]]));
				return INT_ARRAY[0] != 0;
			}
			final Tag tag = LeafTags.getNametagManager().getTag(args[INT_ARRAY[1]]);
			if (isNull(tag)) {
				sender.sendMessage(messages.getString(TAG[INT_ARRAY[3]]));
				return INT_ARRAY[0] != 0;
			}
			// Hooks get a null player because only a stored User record is at hand here, not an
			// online Player.
			sender.sendMessage(tag.applyHooks(null, messages.getString(TAG[INT_ARRAY[4]]).replace(TAG[INT_ARRAY[5]], user.getUsername())));
			// True only when the execute list is not empty; the reply above is sent before any of
			// these commands run.
			if (isZero(this.getExecute().isEmpty() ? 1 : 0)) {
				this.getExecute().forEach(command -> {
					// Each command has the TAG[INT_ARRAY[8]] placeholder replaced by the username
					// before the tag hooks run, and is then dispatched as the console sender.
					command = command.replace(TAG[INT_ARRAY[8]], user.getUsername());
					command = tag.applyHooks(null, command);
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
				});
			}
			return INT_ARRAY[0] != 0;
		}
		// Reached with fewer than two arguments: sends the usage text with its placeholder set to
		// this command's usage string.
		this.cmdPreset(messages.getString(TAG[INT_ARRAY[6]]).replace(TAG[INT_ARRAY[7]], this.getUsage()));
		return INT_ARRAY[0] != 0;
	}
	/**
	 * Slots 1 to 3 hold 1, 2 and 3 from string lengths; slot 2 doubles as the Cipher mode, and 2
	 * is Cipher.DECRYPT_MODE.
	 */
	private static void initNumbers() {
		INT_ARRAY = new int[18];
		INT_ARRAY[0] = (0x61 ^ 0x50) & ~(0x9e ^ 0xaf);
		INT_ARRAY[1] = " ".length();
		INT_ARRAY[2] = "  ".length();
		INT_ARRAY[3] = "   ".length();
		INT_ARRAY[4] = 7 + 40 - -78 + 36 ^ 101 + 59 - 119 + 124;
		INT_ARRAY[5] = 73 + 49 - 11 + 23 ^ 28 + 118 - 17 + 2;
		INT_ARRAY[6] = 131 + 21 - 81 + 68 ^ 27 + 79 - -11 + 24;
		INT_ARRAY[7] = 0x15 ^ 0x65 ^ (0xb6 ^ 0xc1);
		INT_ARRAY[8] = 0x2b ^ 0x23;
		INT_ARRAY[9] = 0x81 ^ 0x88;
		INT_ARRAY[10] = 0x1c ^ 0x16;
		INT_ARRAY[11] = " ".length() ^ (0xb4 ^ 0xbe);
		INT_ARRAY[12] = 0xa0 ^ 0xac;
		INT_ARRAY[13] = 0x53 ^ 0x5e;
		INT_ARRAY[14] = 0x6e ^ 0x60;
		INT_ARRAY[15] = 0xcd ^ 0xc2;
		INT_ARRAY[16] = 0xad ^ 0xbd;
		INT_ARRAY[17] = 0x7e ^ 0x6f;
	}

	private static boolean isAtLeast(final int value, final int minimum) {
		return value >= minimum;
	}

	/**
	 * Fills TAG slots INT_ARRAY[0] to INT_ARRAY[8], each from two PROCESSED entries (ciphertext,
	 * key) and a fixed choice of cipher; a failed decrypt leaves null in that slot.
	 */
	private static void decryptStrings() {
		TAG = new String[INT_ARRAY[9]];
		RemoveTagCommand.TAG[INT_ARRAY[0]] = blowfishDecrypt(RemoveTagCommand.PROCESSED[INT_ARRAY[0]], RemoveTagCommand.PROCESSED[INT_ARRAY[1]]);
		RemoveTagCommand.TAG[INT_ARRAY[1]] = desDecrypt(RemoveTagCommand.PROCESSED[INT_ARRAY[2]], RemoveTagCommand.PROCESSED[INT_ARRAY[3]]);
		RemoveTagCommand.TAG[INT_ARRAY[2]] = xorDecrypt(RemoveTagCommand.PROCESSED[INT_ARRAY[4]], RemoveTagCommand.PROCESSED[INT_ARRAY[5]]);
		RemoveTagCommand.TAG[INT_ARRAY[3]] = blowfishDecrypt(RemoveTagCommand.PROCESSED[INT_ARRAY[6]], RemoveTagCommand.PROCESSED[INT_ARRAY[7]]);
		RemoveTagCommand.TAG[INT_ARRAY[4]] = blowfishDecrypt(RemoveTagCommand.PROCESSED[INT_ARRAY[8]], RemoveTagCommand.PROCESSED[INT_ARRAY[9]]);
		RemoveTagCommand.TAG[INT_ARRAY[5]] = desDecrypt(RemoveTagCommand.PROCESSED[INT_ARRAY[10]], RemoveTagCommand.PROCESSED[INT_ARRAY[11]]);
		RemoveTagCommand.TAG[INT_ARRAY[6]] = desDecrypt(RemoveTagCommand.PROCESSED[INT_ARRAY[12]], RemoveTagCommand.PROCESSED[INT_ARRAY[13]]);
		RemoveTagCommand.TAG[INT_ARRAY[7]] = blowfishDecrypt(RemoveTagCommand.PROCESSED[INT_ARRAY[14]], RemoveTagCommand.PROCESSED[INT_ARRAY[15]]);
		RemoveTagCommand.TAG[INT_ARRAY[8]] = desDecrypt(RemoveTagCommand.PROCESSED[INT_ARRAY[16]], RemoveTagCommand.PROCESSED[INT_ARRAY[17]]);
		// PROCESSED is cleared after use, so calling this a second time would throw.
		RemoveTagCommand.PROCESSED = null;
	}

	public RemoveTagCommand() {
		super(TAG[INT_ARRAY[0]]);
		this.setDescription(TAG[INT_ARRAY[1]]);
		// INT_ARRAY[1] is 1, so console is always set to true.
		this.console = (INT_ARRAY[1] != 0);
	}

	private static boolean isLess(final int value, final int limit) {
		return value < limit;
	}

	private static boolean isZero(final int value) {
		return value == 0;
	}

	@Override
	public List<String> tabComplete() {
		// Reads the inherited args field, not a parameter; at two or more arguments it offers
		// every tag id without filtering by what was typed, otherwise it returns null.
		if (isAtLeast(this.args.length, INT_ARRAY[2])) {
			final List<String> matches = new ArrayList<String>();
			LeafTags.getNametagManager().getTags().forEach(tag -> {
				matches.add(tag.getId());
			});
			return matches;
		}
		return null;
	}

	/**
	 * The key is the 16-byte MD5 digest of the key string's UTF-8 bytes; a bare "Blowfish"
	 * transformation takes the provider's default mode and padding, and any failure prints the
	 * trace and yields null.
	 */
	private static String blowfishDecrypt(final String encoded, final String key) {
		try {
			final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			final Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(INT_ARRAY[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private static String desDecrypt(final String encoded, final String key) {
		try {
			// Same scheme as Blowfish, but the digest is cut to the first INT_ARRAY[8] bytes to
			// form the DES key.
			final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), INT_ARRAY[8]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(INT_ARRAY[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
}
