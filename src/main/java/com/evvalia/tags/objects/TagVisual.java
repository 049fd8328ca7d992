/*
 * Builds the displayed tag text for a player. A tag's name, colour, prefix, suffix and preset are
 * colour-converted once at construction, and the player-aware getters expand them again on every
 * call. Before any instance is used, the static initializer splits an encoded table out of the
 * class's source file name and decodes it into decodedStrings. The prefix and suffix getters read
 * that table for their empty-text results, the tokens they replace and an override value, and each
 * runs the same pipeline: token replacement, hex colours, PlaceholderAPI, scoreboard patterns,
 * then an override check. TagVisualTab repeats this with its own table and adds a preview
 * fallback.
 */
package com.evvalia.tags.objects;

import com.evvalia.plugins.platform.bukkit.resources.scoreboard.ScoreboardPatterns;
import com.evvalia.resources.strings.StringUtils;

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

public class TagVisual {
    private TagVisualTab tab;

	/**
	 * Index table for this class: slot 0 holds 2, slot 1 holds 1, slot 2 holds 0, and every other
	 * slot holds its own index. Array positions and cipher modes are all read through it, so
	 * changing one value changes which parts and strings are used everywhere.
	 */
	private static int[] constants;
	private static String[] decodedStrings;
	private static String[] encodedParts;

	static {
		// The order matters: loadEncodedParts reads constants, and initStrings consumes
		// encodedParts.
		initConstants();
		loadEncodedParts();
		initStrings();
	}
	private static void initConstants() {
		constants = new int[24];
		constants[0] = 2;
		constants[1] = 1;
		constants[2] = 0;
		constants[3] = 3;
		constants[4] = 4;
		constants[5] = 5;
		constants[6] = 6;
		constants[7] = 7;
		constants[8] = 8;
		constants[9] = 9;
		constants[10] = 10;
		constants[11] = 11;
		constants[12] = 12;
		constants[13] = 13;
		constants[14] = 14;
		constants[15] = 15;
		constants[16] = 16;
		constants[17] = 17;
		constants[18] = 18;
		constants[19] = 19;
		constants[20] = 20;
		constants[21] = 21;
		constants[22] = 22;
		constants[23] = 23;
	}
	private static void loadEncodedParts() {
		// The encoded string table is taken from this class's source file name.
		String current = new Exception().getStackTrace()[constants[2]].getFileName();
		// The name must contain "ä" and a later "ü", and the text between them is split on "ö".
		// For example, "xäaöbü.java" gives substring(2, 5) = "aöb", which becomes ["a", "b"]. If
		// either marker is missing, substring throws and the class fails to initialize.
		String part = current.substring(current.indexOf("ä") + constants[1], current.lastIndexOf("ü"));
		encodedParts = part.split("ö");
	}
    private static void initStrings() {
		// There are twelve slots, and each is decoded from a consecutive (data, key) pair of
		// parts, so at least 24 parts are needed. The decoder chosen for each slot must match how
		// that part was encoded.
		decodedStrings = new String[constants[12]];
		decodedStrings[constants[2]] = decryptDes(encodedParts[constants[2]], encodedParts[constants[1]]);
		decodedStrings[constants[1]] = decryptBlowfish(encodedParts[constants[0]], encodedParts[constants[3]]);
		decodedStrings[constants[0]] = decryptBlowfish(encodedParts[constants[4]], encodedParts[constants[5]]);
		decodedStrings[constants[3]] = decryptDes(encodedParts[constants[6]], encodedParts[constants[7]]);
		decodedStrings[constants[4]] = decryptDes(encodedParts[constants[8]], encodedParts[constants[9]]);
		decodedStrings[constants[5]] = decryptBlowfish(encodedParts[constants[10]], encodedParts[constants[11]]);
		decodedStrings[constants[6]] = decryptBlowfish(encodedParts[constants[12]], encodedParts[constants[13]]);
		decodedStrings[constants[7]] = decryptDes(encodedParts[constants[14]], encodedParts[constants[15]]);
		decodedStrings[constants[8]] = decryptBlowfish(encodedParts[constants[16]], encodedParts[constants[17]]);
		decodedStrings[constants[9]] = decryptBlowfish(encodedParts[constants[18]], encodedParts[constants[19]]);
		decodedStrings[constants[10]] = xorDecode(encodedParts[constants[20]], encodedParts[constants[21]]);
		decodedStrings[constants[11]] = decryptBlowfish(encodedParts[constants[22]], encodedParts[constants[23]]);
		// Only decodedStrings is kept once decoding is done.
		encodedParts = null;
	}
    private static boolean isGreaterOrEqual(final int n, final int n2) {
        return n >= n2;
    }
    /**
     * Callers pass (condition ? 1 : 0), so this acts as a plain boolean test.
     */
    private static boolean isNonZero(final int n) {
        return n != 0;
    }
    private String name;
    private String color;
    private String prefix;
    private String suffix;
    private String preset;

    public TagVisual(final String name, final String color, final String prefix, final String suffix, final String preset, final TagVisualTab tab) {
        this.tab = tab;
        this.name = StringUtils.applyHex(name);
        this.color = StringUtils.applyHex(color);
        this.prefix = StringUtils.applyHex(prefix);
        this.suffix = StringUtils.applyHex(suffix);
        this.preset = StringUtils.applyHex(preset);
        // If StringUtils.getColors finds at least two colours and the second equals the first, the
        // prefix becomes the first colour followed by the uncoloured text. For example, two RED
        // codes with text between them become RED plus the plain text, and any later colour codes
        // are dropped as well.
        final List<ChatColor> colors = StringUtils.getColors(this.prefix);
        if (isGreaterOrEqual(colors.size(), constants[0]) && isNonZero(colors.get(constants[1]).equals(colors.get(constants[2])) ? 1 : 0)) {
            this.prefix = colors.get(constants[2]) + ChatColor.stripColor(this.prefix);
        }
    }

    public String getName() {
        return this.name;
    }

    public String getColor() {
        return this.color;
    }

    public String getPrefix() {
        return this.prefix;
    }

    /**
     * The result is built fresh on each call from the stored prefix, so the same tag gives
     * different text for different players.
     */
    public String getPrefix(final Player player) {
        String text = this.getPrefix();
        // An empty prefix returns decoded entry 0 straight away, and no placeholder work is done.
        if (isNonZero(text.isEmpty() ? 1 : 0)) {
            return decodedStrings[constants[2]];
        }
        // The tokens are replaced before applyHex, so the player name and decoded entry 3 also go
        // through hex conversion and placeholder expansion.
        text = text.replace(decodedStrings[constants[1]], player.getName());
        text = text.replace(decodedStrings[constants[0]], decodedStrings[constants[3]]);
        text = StringUtils.applyHex(text);
        try {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        catch (Exception ex) {
            // keep the text unchanged if placeholder expansion fails
        }
        // Scoreboard patterns run last, after PlaceholderAPI, so they see fully expanded text.
        text = ScoreboardPatterns.applyPatterns(player, text);
        // Both sides are upper-cased and compared by hash code. On a match, decoded entry 5 is
        // returned instead of the text.
        if (isNonZero(decodedStrings[constants[4]].toUpperCase().hashCode() == text.toUpperCase().hashCode() ? 1 : 0)) {
            return decodedStrings[constants[5]];
        }
        return text;
    }
	private static String decryptDes(final String s, final String s2) {
		try {
			// The key is the first 8 bytes of the MD5 digest of the UTF-8 key string, which is the
			// length DES takes. The data is Base64 text, and mode 2 is Cipher.DECRYPT_MODE.
			final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(s2.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
			final Cipher instance = Cipher.getInstance("DES");
			instance.init(constants[0], key);
			return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			// On failure, null is stored in decodedStrings. A null entry makes the getters'
			// String.replace calls throw NullPointerException.
			ex.printStackTrace();
			return null;
		}
	}
	private static String decryptBlowfish(final String s, final String s2) {
		try {
			// Blowfish takes the whole 16-byte MD5 digest as its key, unlike the DES path, which
			// truncates it.
			final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(s2.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			final Cipher instance = Cipher.getInstance("Blowfish");
			instance.init(constants[0], key);
			return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
    public String getSuffix() {
        return this.suffix;
    }

    /**
     * This mirrors getPrefix(Player) with decoded entries 6 to 11: the empty result, the name
     * token, the second token and its substitute, and the override pair.
     */
    public String getSuffix(final Player player) {
        String text = this.getSuffix();
        if (isNonZero(text.isEmpty() ? 1 : 0)) {
            return decodedStrings[constants[6]];
        }
        text = text.replace(decodedStrings[constants[7]], player.getName());
        text = text.replace(decodedStrings[constants[8]], decodedStrings[constants[9]]);
        text = StringUtils.applyHex(text);
        try {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        catch (Exception ex) {
            // keep the text unchanged if placeholder expansion fails
        }
        text = ScoreboardPatterns.applyPatterns(player, text);
        if (isNonZero(decodedStrings[constants[10]].toUpperCase().hashCode() == text.toUpperCase().hashCode() ? 1 : 0)) {
            return decodedStrings[constants[11]];
        }
        return text;
    }

    public String getPreset() {
        return this.preset;
    }

    public TagVisualTab getTab() {
        return this.tab;
    }

    /**
     * The prefix and suffix are each expanded independently, with the raw player name placed
     * between them.
     */
    public String getPreview(final Player player) {
        return this.getPrefix(player) + player.getName() + this.getSuffix(player);
    }

    /**
     * The Base64-decoded text is XORed character by character with the key, cycling through the
     * key. With a 3-character key, character 4 uses key character 1 (4 % 3). An empty key with
     * non-empty data throws ArithmeticException.
     */
    private static String xorDecode(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = constants[2];
        for (final char c : s3.toCharArray()) {
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Holds a tab-list prefix and suffix, with its own decoded table that is separate from the
     * outer class's.
     */
    public static class TagVisualTab {
        private String prefix;
        private String suffix;

		private static int[] constants;
		private static String[] decodedStrings;
		private static String[] encodedParts;

		static {
			initConstants();
			loadEncodedParts();
			initStrings();
		}
		private static void initConstants() {
			// Here every slot holds its own index, so constants[n] is simply n.
			constants = new int[30];
			constants[0] = 0;
			constants[1] = 1;
			constants[2] = 2;
			constants[3] = 3;
			constants[4] = 4;
			constants[5] = 5;
			constants[6] = 6;
			constants[7] = 7;
			constants[8] = 8;
			constants[9] = 9;
			constants[10] = 10;
			constants[11] = 11;
			constants[12] = 12;
			constants[13] = 13;
			constants[14] = 14;
			constants[15] = 15;
			constants[16] = 16;
			constants[17] = 17;
			constants[18] = 18;
			constants[19] = 19;
			constants[20] = 20;
			constants[21] = 21;
			constants[22] = 22;
			constants[23] = 23;
			constants[24] = 24;
			constants[25] = 25;
			constants[26] = 26;
			constants[27] = 27;
			constants[28] = 28;
			constants[29] = 29;
		}
		/**
		 * This uses the same marker rule as the outer loader, and reads the nested class's own
		 * stack frame.
		 */
		private static void loadEncodedParts() {
			// The encoded string table is taken from this class's source file name.
			String current = new Exception().getStackTrace()[constants[0]].getFileName();
			String part = current.substring(current.indexOf("ä") + constants[1], current.lastIndexOf("ü"));
			encodedParts = part.split("ö");
		}
		private static void initStrings() {
			// Fifteen slots are decoded from 30 parts, again as consecutive (data, key) pairs.
			decodedStrings = new String[constants[15]];
			decodedStrings[constants[0]] = decryptBlowfish(encodedParts[constants[0]], encodedParts[constants[1]]);
			decodedStrings[constants[1]] = decryptBlowfish(encodedParts[constants[2]], encodedParts[constants[3]]);
			decodedStrings[constants[2]] = xorDecode(encodedParts[constants[4]], encodedParts[constants[5]]);
			decodedStrings[constants[3]] = decryptBlowfish(encodedParts[constants[6]], encodedParts[constants[7]]);
			decodedStrings[constants[4]] = decryptBlowfish(encodedParts[constants[8]], encodedParts[constants[9]]);
			decodedStrings[constants[5]] = decryptDes(encodedParts[constants[10]], encodedParts[constants[11]]);
			decodedStrings[constants[6]] = decryptDes(encodedParts[constants[12]], encodedParts[constants[13]]);
			decodedStrings[constants[7]] = decryptDes(encodedParts[constants[14]], encodedParts[constants[15]]);
			decodedStrings[constants[8]] = decryptBlowfish(encodedParts[constants[16]], encodedParts[constants[17]]);
			decodedStrings[constants[9]] = xorDecode(encodedParts[constants[18]], encodedParts[constants[19]]);
			decodedStrings[constants[10]] = decryptDes(encodedParts[constants[20]], encodedParts[constants[21]]);
			decodedStrings[constants[11]] = decryptDes(encodedParts[constants[22]], encodedParts[constants[23]]);
			decodedStrings[constants[12]] = xorDecode(encodedParts[constants[24]], encodedParts[constants[25]]);
			decodedStrings[constants[13]] = decryptBlowfish(encodedParts[constants[26]], encodedParts[constants[27]]);
			decodedStrings[constants[14]] = decryptBlowfish(encodedParts[constants[28]], encodedParts[constants[29]]);
			encodedParts = null;
		}
		private static boolean isNonZero(final int n) {
			return n != 0;
		}
        private static boolean isZero(final int n) {
            return n == 0;
        }

        /**
         * Only hex conversion is applied here, and the prefix colours are not collapsed as in
         * TagVisual's constructor.
         */
        public TagVisualTab(final String prefix, final String suffix) {
            this.prefix = StringUtils.applyHex(prefix);
            this.suffix = StringUtils.applyHex(suffix);
        }

        public String getPrefix() {
            return this.prefix;
        }

        /**
         * This is the same pipeline as TagVisual.getPrefix(Player), using decoded entries 3 to 8.
         */
        public String getPrefix(final Player player) {
            String text = this.getPrefix();
            if (isNonZero(text.isEmpty() ? 1 : 0)) {
                return decodedStrings[constants[3]];
            }
            text = text.replace(decodedStrings[constants[4]], player.getName());
            text = text.replace(decodedStrings[constants[5]], decodedStrings[constants[6]]);
            text = StringUtils.applyHex(text);
            try {
                text = PlaceholderAPI.setPlaceholders(player, text);
            }
            catch (Exception ex) {
                // keep the text unchanged if placeholder expansion fails
            }
            text = ScoreboardPatterns.applyPatterns(player, text);
            if (isNonZero(decodedStrings[constants[7]].toUpperCase().hashCode() == text.toUpperCase().hashCode() ? 1 : 0)) {
                return decodedStrings[constants[8]];
            }
            return text;
        }

        public String getSuffix() {
            return this.suffix;
        }

        /**
         * This uses decoded entries 9 to 14 in the same pipeline, and returns entry 9 when the
         * suffix is empty.
         */
        public String getSuffix(final Player player) {
            String text = this.getSuffix();
            if (isNonZero(text.isEmpty() ? 1 : 0)) {
                return decodedStrings[constants[9]];
            }
            text = text.replace(decodedStrings[constants[10]], player.getName());
            text = text.replace(decodedStrings[constants[11]], decodedStrings[constants[12]]);
            text = StringUtils.applyHex(text);
            try {
                text = PlaceholderAPI.setPlaceholders(player, text);
            }
            catch (Exception ex) {
                // keep the text unchanged if placeholder expansion fails
            }
            text = ScoreboardPatterns.applyPatterns(player, text);
            if (isNonZero(decodedStrings[constants[13]].toUpperCase().hashCode() == text.toUpperCase().hashCode() ? 1 : 0)) {
                return decodedStrings[constants[14]];
            }
            return text;
        }

        public String getPreview(final Player player) {
            String suffix = this.getSuffix(player);
            // A suffix containing decoded entry 0 is passed to StringUtils.checkPlaceholders
            // before the fallback checks.
            if (isNonZero(suffix.contains(decodedStrings[constants[0]]) ? 1 : 0)) {
                suffix = StringUtils.checkPlaceholders(suffix);
            }
            // !isZero(empty ? 1 : 0) is true exactly when the suffix is empty. Either that case or
            // a hash match with decoded entry 1 replaces the suffix with decoded entry 2.
            if (!isZero(suffix.isEmpty() ? 1 : 0) || isNonZero(decodedStrings[constants[1]].hashCode() == suffix.hashCode() ? 1 : 0)) {
                suffix = decodedStrings[constants[2]];
            }
            // The prefix goes through the full getPrefix(Player) pipeline, while the suffix has
            // the extra preview fallbacks applied.
            return this.getPrefix(player) + player.getName() + suffix;
        }
		/**
		 * This uses the same cycling XOR as the outer class. The start index constants[0] is 0
		 * here.
		 */
		private static String xorDecode(final String s, final String s2) {
			final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
			final StringBuilder sb = new StringBuilder();
			final char[] charArray = s2.toCharArray();
			int n = constants[0];
			for (final char c : s3.toCharArray()) {
				sb.append((char)(c ^ charArray[n % charArray.length]));
				++n;
			}
			return String.valueOf(sb);
		}
		private static String decryptBlowfish(final String s, final String s2) {
			try {
				final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(s2.getBytes(StandardCharsets.UTF_8)), "Blowfish");
				final Cipher instance = Cipher.getInstance("Blowfish");
				// Mode constants[2] is 2, which is Cipher.DECRYPT_MODE, as in the outer class.
				instance.init(constants[2], key);
				return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		private static String decryptDes(final String s, final String s2) {
			try {
				// constants[8] is 8 here too, so the DES key is the first 8 bytes of the MD5
				// digest.
				final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(s2.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
				final Cipher instance = Cipher.getInstance("DES");
				instance.init(constants[2], key);
				return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
    }
}
