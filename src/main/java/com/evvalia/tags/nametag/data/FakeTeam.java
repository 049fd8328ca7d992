/*
 * Models one team that carries a prefix, suffix, sort priority, visibility flag and member list,
 * and gives it a generated name that is not already in a static list of used names. The
 * constructor builds that name from a per-load UUID, a run of characters derived from the
 * priority, a shared counter and a visibility marker. It cuts the name to a length that depends on
 * the server version and records it in the static list, which later constructions check for
 * clashes. The literal pieces of the name and of toString come from stringTable, which the static
 * block fills at class load by decoding text/key pairs read from the source file name. equals and
 * hashCode use the same six fields.
 */
package com.evvalia.tags.nametag.data;

import com.evvalia.plugins.platform.bukkit.BukkitVersion;
import com.evvalia.tags.nametag.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FakeTeam {

    public boolean isVisible() {
        return visible;
    }

    /**
     * Names of every team built by the constructor, shared by all instances. getCreatedTeamsNames
     * returns this same list, and setName does not update it.
     */
    private static final List<String> createdTeamsNames = new ArrayList<>();

    private String prefix, suffix, name;
    private int sortPriority;
    private boolean visible = true;

    private final ArrayList<String> members = new ArrayList<>();

    /**
     * Generated once at class load, so every first-try name in a load starts with the same UUID;
     * only retries after a clash draw a fresh one.
     */
    private static final String UNIQUE_ID = Utils.generateUUID();
    /**
     * Bumped by intTable[0] (one) on every name attempt, retries included, so each attempt in a
     * load gets a larger number.
     */
    private static int idCounter;

    /**
     * The length cap is intTable[7] (16) before 1.13 and intTable[6] from 1.13 on. The cut keeps
     * the head of the string, so the counter and marker at the tail can be lost, and the loop
     * below tests the cut form rather than the full one.
     */
    public FakeTeam(String prefix, String suffix, int sortPriority, boolean visible) {
        // Create name
        String tempName = UNIQUE_ID + stringTable[0] + getNameFromInput(sortPriority) + (idCounter += intTable[0]) + (visible ? stringTable[1] : stringTable[2]);
        // Team name length limit depends on the server version
        int maxLength = BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_13) ? intTable[6] : intTable[7];

        // If the cut name is already taken, a fresh UUID is used and the counter is bumped again
        // until the name is free.
        while (createdTeamsNames.contains(tempName.length() > maxLength ? tempName.substring(intTable[1], maxLength) : tempName)) {
            // Retries take their separator and marker from stringTable[3] to [5] instead of [0] to
            // [2].
            tempName = Utils.generateUUID() + stringTable[3] + getNameFromInput(sortPriority) + (idCounter += intTable[0]) + (visible ? stringTable[4] : stringTable[5]);
        }

        // This is the same cut as in the loop test, so the stored name is exactly the string found
        // to be free.
        this.name = tempName.length() > maxLength ? tempName.substring(intTable[1], maxLength) : tempName;

        this.prefix = prefix;
        this.suffix = suffix;
        this.sortPriority = sortPriority;
        this.visible = visible;
        createdTeamsNames.add(this.name);
    }

    /**
     * Get a priority string from an int
     *
     * @param priority priority
     * @return String priority
     */
    private String getNameFromInput(int priority) {
        // Every negative priority maps to the one fixed string stringTable[6].
        if (priority < 0) return stringTable[6];

        // Worked example for priority 7: level = 7 / 5 + 65 = 66 and amount = 7 % 5 + 1 = 3, so
        // the loop appends char 66 for each i from intTable[1] up to 3. Each block of five
        // priorities moves to the next character code, and within a block the run grows by one per
        // step.
        int level = (char) (priority / intTable[5] + intTable[9]);
        int amount = priority % intTable[5] + intTable[0];

        StringBuilder result = new StringBuilder();

        for (int i = intTable[1]; i < amount; i++) {
            result.append((char) level);
        }

        return String.valueOf(result);
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getName() {
        return name;
    }

    public int getSortPriority() {
        return sortPriority;
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    public static List<String> getCreatedTeamsNames() {
        return createdTeamsNames;
    }

    /**
     * Guards against duplicates. getMembers hands out the live list, so callers that add to it
     * directly bypass this check.
     */
    public void addMember(String player) {
        if (!members.contains(player)) members.add(player);
    }

    /**
     * Compares only the display state. Name, priority and members are ignored, so two distinct
     * teams can be similar.
     */
    public boolean isSimilar(String prefix, String suffix, boolean visible) {
        // The arguments must not be null, or equals throws.
        return prefix.equals(this.getPrefix()) &&
                suffix.equals(this.getSuffix()) &&
                visible == this.isVisible();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Changes only this field. createdTeamsNames keeps the old name and never receives the new
     * one.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setSortPriority(int sortPriority) {
        this.sortPriority = sortPriority;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public String toString() {
        // stringTable[7] to [13] are decoded labels placed between the field values. An entry
        // whose decode failed is null and prints as "null".
        return stringTable[7] +
                getMembers() +
                stringTable[8] +
                getName() +
                stringTable[9] +
                getPrefix() +
                stringTable[10] +
                getSuffix() +
                stringTable[11] +
                getSortPriority() +
                stringTable[12] +
                isVisible() +
                stringTable[13];
    }

    /**
     * equals calls the other object's canEqual, so a subclass that overrides this can refuse
     * equality with a plain FakeTeam in either direction.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FakeTeam;
    }

    /**
     * Every failing check returns 1 != intTable[0], which is false because intTable[0] is 1, and
     * the final intTable[0] != 0 is true. The primitive fields sortPriority and visible are
     * compared first, then members, name, prefix and suffix.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return 1 != intTable[1];
        if (!(o instanceof FakeTeam))
            return 1 != intTable[0];
        final FakeTeam other = (FakeTeam) o;
        if (!other.canEqual(this))
            return 1 != intTable[0];
        if (this.getSortPriority() != other.getSortPriority())
            return 1 != intTable[0];
        if (this.isVisible() != other.isVisible())
            return 1 != intTable[0];
        final Object this$members = this.getMembers();
        final Object other$members = other.getMembers();
        if (this$members == null) {
            if (other$members != null) return 1 != intTable[0];
        }
        else if (!this$members.equals(other$members)) return 1 != intTable[0];
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null) {
            if (other$name != null) return 1 != intTable[0];
        }
        else if (!this$name.equals(other$name)) return 1 != intTable[0];
        final Object this$prefix = this.getPrefix();
        final Object other$prefix = other.getPrefix();
        if (this$prefix == null) {
            if (other$prefix != null) return 1 != intTable[0];
        }
        else if (!this$prefix.equals(other$prefix)) return 1 != intTable[0];
        final Object this$suffix = this.getSuffix();
        final Object other$suffix = other.getSuffix();
        if (this$suffix == null) {
            if (other$suffix != null) return 1 != intTable[0];
        }
        else if (!this$suffix.equals(other$suffix)) return 1 != intTable[0];
        return intTable[0] != 0;
    }

    /**
     * Uses the same fields as equals, so equal teams hash equally. The multiplier is intTable[10]
     * (59) and the start value is 1. For priority 2, the first step gives 1 * 59 + 2 = 61, and a
     * visible team then gives 61 * 59 + 79 = 3678; a null field adds 43. Because members and every
     * field can change, the hash changes after addMember or a setter, so a team must not be
     * mutated while it is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = intTable[10];
        int result = intTable[0];
        result = result * prime + this.getSortPriority();
        result = result * prime + (this.isVisible() ? intTable[11] : intTable[12]);
        final Object $members = this.getMembers();
        result = result * prime + (($members == null) ? intTable[13] : $members.hashCode());
        final Object $name = this.getName();
        result = result * prime + (($name == null) ? intTable[13] : $name.hashCode());
        final Object $prefix = this.getPrefix();
        result = result * prime + (($prefix == null) ? intTable[13] : $prefix.hashCode());
        final Object $suffix = this.getSuffix();
        result = result * prime + (($suffix == null) ? intTable[13] : $suffix.hashCode());
        return result;
    }



    /**
     * Filled first in the static block, because every other loader indexes through it.
     */
    private static int[] intTable;
    private static String[] stringTable;

    /**
     * Holds text/key pairs, text first. It is set to null once initStringTable has used it.
     */
    private static String[] encodedParts;

    // The encoded strings and their keys are carried in this class's source file name
    private static void loadEncodedParts() {
        // Takes the source file name of a frame from a fresh stack trace, keeps the part after the
        // first "ä" and before the last "ü", and splits that part on "ö". If the "ü" marker is
        // absent, lastIndexOf returns -1, substring throws, and class initialization fails.
        String fileName = new Exception().getStackTrace()[intTable[1]].getFileName();
        encodedParts = fileName.substring(fileName.indexOf("ä") + intTable[0], fileName.lastIndexOf("ü")).split("ö");
    }

    private static void initIntTable() {
        intTable = new int[34];
        intTable[0] = " ".length();
        intTable[1] = (0x57 ^ 0x13) & ~(0xF ^ 0x4B);
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = -(~0x6091 & 0x7ebf) & (~0x2050 & 0x3f7d);
        intTable[7] = 16;
        intTable[8] = 6;
        intTable[9] = 65;
        intTable[10] = 59;
        intTable[11] = 79;
        intTable[12] = 97;
        intTable[13] = 43;
        intTable[14] = 7;
        intTable[15] = 8;
        intTable[16] = 9;
        intTable[17] = 10;
        intTable[18] = 11;
        intTable[19] = 12;
        intTable[20] = 13;
        intTable[21] = 14;
        intTable[22] = 15;
        intTable[23] = 17;
        intTable[24] = 18;
        intTable[25] = 19;
        intTable[26] = 20;
        intTable[27] = 21;
        intTable[28] = 22;
        intTable[29] = 23;
        intTable[30] = 24;
        intTable[31] = 25;
        intTable[32] = 26;
        intTable[33] = 27;
    }

    /**
     * The key is the 16-byte MD5 of the password, and intTable[2] (2) is the value of
     * Cipher.DECRYPT_MODE. The text is Base64-decoded before decryption and the result is read as
     * UTF-8. Any failure prints the trace and returns null, which leaves the caller's table entry
     * null.
     */
    private static String decryptBlowfish(String text, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] key = digest.digest(password.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(key, "Blowfish");

            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(intTable[2], keySpec);

            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as decryptBlowfish, but uses DES. On failure it falls through to the
     * null return.
     */
    private static String decryptDes(String encryptedText, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] key = md.digest(password.getBytes(StandardCharsets.UTF_8));

            // DES needs an 8-byte key
            key = Arrays.copyOf(key, intTable[15]);

            SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], keySpec);

            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, then XORs the character at position p with key[(intTable[1] + p) %
     * key length], wrapping around the key. An empty key makes the modulo divide by zero, and the
     * ArithmeticException is not caught here.
     */
    private static String decodeXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder output = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intTable[1];

        for (char chr : input.toCharArray()) {
            output.append((char) (chr ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(output);
    }

    private static void initStringTable() {
        // The array size is intTable[21] (14), and fourteen assignments follow. The highest
        // encodedParts index read is intTable[33] (27), so fewer parts throw
        // ArrayIndexOutOfBoundsException during class initialization.
        stringTable = new String[intTable[21]];

        stringTable[intTable[1]] = decryptBlowfish(encodedParts[intTable[1]], encodedParts[intTable[0]]);
        stringTable[intTable[0]] = decryptDes(encodedParts[intTable[2]], encodedParts[intTable[3]]);
        stringTable[intTable[2]] = decryptBlowfish(encodedParts[intTable[4]], encodedParts[intTable[5]]);
        stringTable[intTable[3]] = decryptBlowfish(encodedParts[intTable[8]], encodedParts[intTable[14]]);
        stringTable[intTable[4]] = decodeXor(encodedParts[intTable[15]], encodedParts[intTable[16]]);
        stringTable[intTable[5]] = decodeXor(encodedParts[intTable[17]], encodedParts[intTable[18]]);
        stringTable[intTable[8]] = decryptBlowfish(encodedParts[intTable[19]], encodedParts[intTable[20]]);
        stringTable[intTable[14]] = decryptDes(encodedParts[intTable[21]], encodedParts[intTable[22]]);
        stringTable[intTable[15]] = decryptDes(encodedParts[intTable[7]], encodedParts[intTable[23]]);
        stringTable[intTable[16]] = decryptBlowfish(encodedParts[intTable[24]], encodedParts[intTable[25]]);
        stringTable[intTable[17]] = decryptBlowfish(encodedParts[intTable[26]], encodedParts[intTable[27]]);
        stringTable[intTable[18]] = decryptDes(encodedParts[intTable[28]], encodedParts[intTable[29]]);
        stringTable[intTable[19]] = decodeXor(encodedParts[intTable[30]], encodedParts[intTable[31]]);
        stringTable[intTable[20]] = decryptBlowfish(encodedParts[intTable[32]], encodedParts[intTable[33]]);

        encodedParts = null;
    }

    static {
        // The order is required: the loaders index through intTable, and initStringTable reads
        // encodedParts. UNIQUE_ID and createdTeamsNames are initialized earlier in textual order,
        // and no constructor can run until this block finishes.
        initIntTable();
        loadEncodedParts();
        initStringTable();
    }
}
