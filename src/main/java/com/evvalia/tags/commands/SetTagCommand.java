/*
 * Handles a command that applies a tag to an online player: it resolves the player and the tag,
 * runs the configured execute list from the console, replies to the sender, can notify the player,
 * and then hands the pair to NametagManager.applyTagToPlayer. As in the sibling command, the
 * static initializer fills INT_ARRAY, reads packed segments from a stack frame's file name and
 * decrypts eleven TEXT entries, and the constructor and executor take their name, description,
 * config keys and placeholders from those entries. Tab completion lists every tag id.
 */
package com.evvalia.tags.commands;

import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.config.BukkitConfig;
import com.evvalia.tags.LeafTags;
import com.evvalia.tags.nametag.NametagManager;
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
import org.bukkit.entity.Player;

public class SetTagCommand extends BukkitCommand {
	/**
	 * Decrypted strings by index: slots 0 and 1 name and describe the command, and the rest are
	 * placeholders and config keys.
	 */
	private static String[] TEXT;
	private static int[] INT_ARRAY;
	/**
	 * Ciphertext/key pairs cut from the file name; they exist only between loadEncryptedParts and
	 * the end of decryptStrings.
	 */
	private static String[] ENCRYPTED_PARTS;
	private static void initNumbers() {
		// Must run before the other static steps; slots 1 to 3 are 1, 2 and 3, and slot 2 is also
		// passed to Cipher.init as DECRYPT_MODE.
		INT_ARRAY = new int[22];
		SetTagCommand.INT_ARRAY[0] = (0x5b ^ 0x76) & ~(0x8c ^ 0xa1);
		SetTagCommand.INT_ARRAY[1] = " ".length();
		SetTagCommand.INT_ARRAY[2] = "  ".length();
		SetTagCommand.INT_ARRAY[3] = "   ".length();
		SetTagCommand.INT_ARRAY[4] = 0xc1 ^ 0xc5;
		SetTagCommand.INT_ARRAY[5] = 166 + 122 - 126 + 33 ^ 30 + 131 - -3 + 34;
		SetTagCommand.INT_ARRAY[6] = 62 + 63 - -6 + 22 ^ 22 + 156 - 95 + 76;
		SetTagCommand.INT_ARRAY[7] = 104 + 113 - 47 + 8 ^ 23 + 62 - 11 + 107;
		SetTagCommand.INT_ARRAY[8] = 0x8f ^ 0x87;
		SetTagCommand.INT_ARRAY[9] = 0xcc ^ 0xa4 ^ (0x51 ^ 0x30);
		SetTagCommand.INT_ARRAY[10] = 106 + 99 - 47 + 28 ^ 96 + 118 - 157 + 119;
		SetTagCommand.INT_ARRAY[11] = 0xc8 ^ 0xc3;
		SetTagCommand.INT_ARRAY[12] = 0xcf ^ 0xb1 ^ (0xf8 ^ 0x8a);
		SetTagCommand.INT_ARRAY[13] = 108 + 84 - 183 + 182 ^ 120 + 148 - 184 + 94;
		SetTagCommand.INT_ARRAY[14] = 0x86 ^ 0x88;
		SetTagCommand.INT_ARRAY[15] = 0x93 ^ 0x9c;
		SetTagCommand.INT_ARRAY[16] = 0x52 ^ 0x67 ^ (0xf ^ 0x2a);
		SetTagCommand.INT_ARRAY[17] = 0x39 ^ 0x28;
		SetTagCommand.INT_ARRAY[18] = 0x46 ^ 0x54;
		SetTagCommand.INT_ARRAY[19] = 0x55 ^ 0x74 ^ (0x67 ^ 0x55);
		SetTagCommand.INT_ARRAY[20] = 98 + 94 - 144 + 120 ^ 84 + 11 - 65 + 158;
		SetTagCommand.INT_ARRAY[21] = 0xf8 ^ 0xb2 ^ (0xf7 ^ 0xa8);
	}

	/**
	 * The key is the MD5 of the key string's UTF-8 bytes, decrypting in the provider's default
	 * Blowfish mode; any exception prints its trace and returns null into TEXT.
	 */
	private static String blowfishDecrypt(final String encoded, final String key) {
		try {
			final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			final Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(SetTagCommand.INT_ARRAY[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * TEXT is sized by INT_ARRAY[11], and slot n takes ENCRYPTED_PARTS entries 2n and 2n+1, so the
	 * twenty-two parts fill eleven slots; INT_ARRAY[11] here is both the array size and a part
	 * index.
	 */
	private static void decryptStrings() {
		SetTagCommand.TEXT = new String[SetTagCommand.INT_ARRAY[11]];
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[0]] = desDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[0]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[1]]);
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[1]] = xorDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[2]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[3]]);
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[2]] = xorDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[4]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[5]]);
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[3]] = xorDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[6]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[7]]);
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[4]] = blowfishDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[8]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[9]]);
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[5]] = desDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[10]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[11]]);
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[6]] = desDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[12]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[13]]);
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[7]] = desDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[14]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[15]]);
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[8]] = desDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[16]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[17]]);
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[9]] = blowfishDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[18]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[19]]);
		SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[10]] = blowfishDecrypt(SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[20]], SetTagCommand.ENCRYPTED_PARTS[SetTagCommand.INT_ARRAY[21]]);
		// Cleared after use; a second call would throw NullPointerException.
		SetTagCommand.ENCRYPTED_PARTS = null;
	}

	private static String desDecrypt(final String encoded, final String key) {
		try {
			// The MD5 digest is cut to INT_ARRAY[8] bytes so that it fits as a DES key.
			final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), SetTagCommand.INT_ARRAY[8]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(SetTagCommand.INT_ARRAY[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private static void loadEncryptedParts() {
		// The encrypted strings and their keys are packed into the source file name
		String fileName = new Exception().getStackTrace()[SetTagCommand.INT_ARRAY[0]].getFileName();
		// Segment boundaries come from the first "ä" and the last "ü"; a missing "ü" makes
		// substring throw during class initialization.
		ENCRYPTED_PARTS = fileName.substring(fileName.indexOf("\u00e4") + SetTagCommand.INT_ARRAY[1], fileName.lastIndexOf("\u00fc")).split("\u00f6");
	}

	static {
		// initNumbers must come first, because both later steps index through INT_ARRAY.
		initNumbers();
		loadEncryptedParts();
		decryptStrings();
	}

	public SetTagCommand() {
		super(SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[0]]);
		this.setDescription(SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[1]]);
		// INT_ARRAY[1] is 1, so the console flag is always true.
		this.console = (SetTagCommand.INT_ARRAY[1] != 0);
	}

	/**
	 * Cycles through the key by keyIndex modulo its length, XORing each char of the Base64-decoded
	 * UTF-8 text; key "ab" over "xyz" pairs x-a, y-b, z-a.
	 */
	private static String xorDecrypt(String encoded, final String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = SetTagCommand.INT_ARRAY[0];
		char current;
		final char[] chars = encoded.toCharArray();
		int length = chars.length;
		for (int i = SetTagCommand.INT_ARRAY[0]; isLess(i, length); ++i) {
			current = chars[i];
			result.append((char) (current ^ keyChars[keyIndex % keyChars.length]));
			"".length();
			++keyIndex;
			"".length();
			if ((44 + 152 - 77 + 37 ^ 150 + 127 - 169 + 44) < "  ".length()) {
				return null;
			}
		}
		return String.valueOf(result);
	}

	@Override
	public boolean executor(final BukkitSender sender, final String label, final String[] args) {
		final BukkitConfig messages = LeafTags.getPluginLoader().getMessages();
		final NametagManager nametagManager = LeafTags.getNametagManager();
		// Needs two arguments, a player name and a tag id; otherwise control falls through to the
		// usage reply.
		if (isAtLeast(args.length, SetTagCommand.INT_ARRAY[2])) {
			// Bukkit.getPlayer looks up online players only, so a valid name whose player is
			// offline gets the not-found reply.
			final Player player = Bukkit.getPlayer(args[SetTagCommand.INT_ARRAY[0]]);
			if (isNull(player)) {
				sender.sendMessage(Messages.TARGET_NOT_FOUND.replace(SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[2]], args[SetTagCommand.INT_ARRAY[0]]));
				return SetTagCommand.INT_ARRAY[0] != 0;
			}
			final Tag tag = nametagManager.getTag(args[SetTagCommand.INT_ARRAY[1]]);
			if (isNull(tag)) {
				sender.sendMessage(messages.getString(SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[3]]));
				return SetTagCommand.INT_ARRAY[0] != 0;
			}
			// The execute commands run before the sender's reply and before applyTagToPlayer, so
			// anything they do sees the player before the tag is applied.
			if (isZero(this.getExecute().isEmpty() ? 1 : 0)) {
				this.getExecute().forEach(command -> {
					// The player placeholder is replaced first, then tag hooks run with the real
					// player, unlike the null player used in the remove command.
					command = command.replace(TEXT[INT_ARRAY[10]], player.getName());
					command = tag.applyHooks(player, command);
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
				});
			}
			sender.sendMessage(tag.applyHooks(player, messages.getString(SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[4]]).replace(SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[5]], player.getName())));
			// This flag comes from the inherited plugin loader's config, while the message texts
			// come from LeafTags' loader; when it is true the target player also gets a message.
			if (isNotZero(this.getPluginLoader().getConfig().getBoolean(SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[6]]) ? 1 : 0)) {
				player.sendMessage(tag.applyHooks(player, messages.getString(SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[7]])));
			}
			// Applying the tag is the last step, after every message and dispatched command.
			nametagManager.applyTagToPlayer(player, tag);
			return SetTagCommand.INT_ARRAY[0] != 0;
		}
		// With fewer than two arguments, the usage message is sent with its placeholder replaced
		// by getUsage().
		this.cmdPreset(messages.getString(SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[8]]).replace(SetTagCommand.TEXT[SetTagCommand.INT_ARRAY[9]], this.getUsage()));
		return SetTagCommand.INT_ARRAY[0] != 0;
	}
	private static boolean isZero(final int value) {
		return value == 0;
	}

	@Override
	public List<String> tabComplete() {
		// Uses the inherited args field; once two or more arguments exist, it offers all tag ids
		// unfiltered, otherwise it returns null.
		if (isAtLeast(this.args.length, SetTagCommand.INT_ARRAY[2])) {
			final List<String> matches = new ArrayList<String>();
			LeafTags.getNametagManager().getTags().forEach(tag -> {
				matches.add(tag.getId());
			});
			return matches;
		}
		return null;
	}

	private static boolean isNotZero(final int value) {
		return value != 0;
	}

	private static boolean isAtLeast(final int value, final int minimum) {
		return value >= minimum;
	}

	private static boolean isNull(final Object value) {
		return value == null;
	}

	private static boolean isLess(final int value, final int limit) {
		return value < limit;
	}
}
