/*
 * Handles a player command that applies, removes or lists name suffixes. With an argument,
 * executor checks the blocked-world list, the player's CacheTag and the suffix's permission, then
 * stores the choice in the CacheTag and refreshes the tag. Without an argument, it gathers the
 * permitted suffixes and shows them in a menu, a clickable JSON message or a plain chat line,
 * chosen by config flags. Every name, key and placeholder comes from the static strings array,
 * which the static initializer fills once before any instance exists, using the constants and
 * fragments arrays.
 */
package com.evvalia.tags.commands;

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
import com.evvalia.tags.menus.SuffixesMenu;
import com.evvalia.tags.nametag.NametagManager;
import com.evvalia.tags.objects.Suffix;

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

public class SuffixCommand extends BukkitCommand {

  /**
   * The command name and description come from strings, which is already filled here because the
   * class's static initializer always runs before its first constructor.
   */
  public SuffixCommand() {
    super(strings[0x0]);
    this.setDescription(strings[0x1]);
    console = false;
  }

  /**
   * Every path below returns false, whether the suffix was applied, refused or only listed.
   */
  @Override
  public boolean executor(BukkitSender sender, String label, String[] args) {
    BukkitPluginLoader pluginLoader = LeafTags.getPluginLoader();
    NametagManager nametagManager = LeafTags.getNametagManager();
    BukkitConfig messages = pluginLoader.getMessages();

    /*
    Checks for player world
     */
    if (nametagManager.getBlockedWorlds().isBlockedWorld(player.getWorld().getName())) {
      player.sendMessage(messages.getString(strings[0x2]));
      return false;
    }

    // A player with no cached tag state gets no reply at all; the command simply stops.
    CacheTag cacheTag = CacheTag.getCache(player);
    if (isNull(cacheTag)) {
      return false;
    }

    /*
    When a suffix argument is given
     */
    if (intAtLeast(args.length, 0x1)) {
      Suffix suffix = nametagManager.getSuffix(args[0x0]);
      EnumSound sound = EnumSound.from(pluginLoader.getConfig().getString(strings[0x3]));

      /*
      The current nametag does not allow a custom suffix
       */
      if (isNotNull(cacheTag.getCurrentNametag()) && isZero(cacheTag.getCurrentNametag().getOptions().isCustomSuffix() ? 1 : 0)) {
        player.sendMessage(messages.getString(strings[0x4]));
        return false;
      }

      /*
      Perform action if applying or removing suffix
       */
      if (isNotNull(suffix) && !isZero(suffix.hasPermission(player) ? 1 : 0)) {

        /*
        Already using this suffix
         */
        if (isNotNull(cacheTag.getCurrentSuffix()) && isSame(cacheTag.getCurrentSuffix(), suffix)) {
          player.sendMessage(suffix.applyHooks(player, messages.getString(strings[0x7])));
          return false;
        }
        /*
        Play the configured sound
         */
        if (isNotNull(sound)) {
          sound.play(player);
        }
        /*
        Remove suffix or give new one
         */
        if (intEquals(strings[0x8].toUpperCase().hashCode(), suffix.getId().toUpperCase().hashCode())) {
          cacheTag.setCurrentSuffix(null);
        } else {
          cacheTag.setCurrentSuffix(suffix);
        }

        /*
        Finally update the tag
         */
        cacheTag.refreshTag();
        player.sendMessage(suffix.applyHooks(player, messages.getString(strings[0x9])));
        return false;
      }

      /*
      Failed to find a matching suffix or does not have permission to use it
       */
      player.sendMessage(isNull(suffix) ? messages.getString(strings[0x5]) : messages.getString(strings[0x6]));
      return false;
    }

    /*
    When there are no arguments
     */
    List<Suffix> suffixes = LeafTags.getNametagManager().getSuffixes().stream()
        .filter(suffix -> suffix.hasPermission(player))
        .collect(Collectors.toList());

    if (isNonZero(pluginLoader.getConfig().getBoolean(strings[0xa]) ? 1 : 0)) {
      Collections.reverse(suffixes);
    }

    /*
    Open menu GUI
     */
    if (isNonZero(pluginLoader.getConfig().getBoolean(strings[0xb]) ? 1 : 0)) {
      cacheUser.openMenu(new SuffixesMenu(suffixes));
    }
    /*
    Custom menu
     */
    else if (isNonZero(pluginLoader.getConfig().getBoolean(strings[0xc]) ? 1 : 0)) {
      FormattedMessage message = new FormattedMessage(messages.getString(strings[0xd]).replace(strings[0xe], strings[0xf]));

      // Each suffix adds a token built from its id, then a separator, except the last, which gets
      // a closing part. With three suffixes, i = 0 and 1 get separators and i = 2 gets the closing
      // part. An empty list leaves only the header.
      for (int i = 0; intLessThan(i, suffixes.size()); i++) {
        Suffix suffix = suffixes.get(i);

        message.append(new FormattedMessage(strings[0x10] + suffix.getId() + strings[0x11]));

        message.append(intEquals(i, suffixes.size() - 0x1) ? new FormattedMessage(strings[0x12]) : new FormattedMessage(strings[0x13] + messages.getString(strings[0x14])));
      }

      /*
      Extra end formatting taken from the configured message
       */
      if (isNonZero(messages.getString(strings[0x15]).endsWith(strings[0x16]) ? 1 : 0)) {
        // split must return at least two parts, or indexing [0x1] throws
        // ArrayIndexOutOfBoundsException.
        message.append(new FormattedMessage(messages.getString(strings[0x17]).split(strings[0x18])[0x1]));
      }

      /*
      Add hover and clickable for each suffix
       */
      for (Suffix suffix : suffixes) {
        List<String> tooltip = new ArrayList<>();
        // Each tooltip line gets a placeholder replaced, then the suffix's hooks applied, so one
        // config list serves every suffix.
        for (String line : messages.getStringList(strings[0x19])) {
          tooltip.add(suffix.applyHooks(player, line.replace(strings[0x1a], strings[0x1b])));
        }

        String replace = strings[0x1c] + suffix.getId() + strings[0x1d];
        MessagePart part = new JsonMessagePart(
            suffix.applyHooks(player, messages.getString(strings[0x1e])))
            .command(strings[0x1f] + suffix.getId())
            .tooltip(tooltip);
        message.replace(replace, part);
      }
      message.send(player);
    }
    /*
    Otherwise show in chat
    */
    else {
      List<String> tags = new ArrayList<>();
      for (Suffix suffix : suffixes) {
        tags.add(suffix.applyHooks(player, messages.getString(strings[0x20])));
      }

      // The rendered entries are joined by StringUtils.getStringOfList. Then the separator text
      // strings[0x23] in that joined list is replaced with the configured one, and the result
      // fills the placeholder in the template.
      player.sendMessage(messages.getString(strings[0x21]).replace(strings[0x22], StringUtils.getStringOfList(tags).replace(strings[0x23], messages.getString(strings[0x24]))));
    }
    return false;
  }

  /**
   * Plain int equality, used for the id-hash comparison and for spotting the last list index.
   */
  private static boolean intEquals(int n, int n2) {
    return n == n2;
  }

  @Override
  public List<String> tabComplete() {
    List<String> ids = new ArrayList<>();
    LeafTags.getNametagManager().getSuffixes().stream().filter(suffix -> suffix.hasPermission(player)).forEach(suffix -> ids.add(suffix.getId()));
    return ids;
  }

  private static boolean intAtLeast(int n, int n2) {
    return n >= n2;
  }

  private static boolean isZero(int n) {
    return n == 0;
  }

  private static boolean isNull(Object object) {
    return object == null;
  }

  /**
   * Reference identity, not equals, so two equal but distinct objects are treated as different.
   */
  private static boolean isSame(Object object, Object object2) {
    return object == object2;
  }

  private static boolean isNonZero(int n) {
    return n != 0;
  }

  private static boolean intLessThan(int n, int n2) {
    return n < n2;
  }

  private static boolean isNotNull(Object object) {
    return object != null;
  }

  private static String decryptDigest(String fragment, String keyFragment) {
    // Hashes keyFragment with MessageDigest and uses the digest bytes as the key. It
    // Base64-decodes fragment and runs the cipher in mode constants[0x2], which is 2
    // (Cipher.DECRYPT_MODE). Any failure is printed and null is returned, so the matching strings
    // entry becomes null.
    try {
      byte[] keyBytes = MessageDigest.getInstance("").digest(keyFragment.getBytes(StandardCharsets.UTF_8));
      SecretKeySpec key = new SecretKeySpec( keyBytes, "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init( constants[0x2], key);
      byte[] fragmentBytes = Base64.getDecoder().decode(fragment.getBytes(StandardCharsets.UTF_8));

      return new String(cipher.doFinal(fragmentBytes), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  static {
    // Order matters: initFragments reads constants[0x1], the decoders read constants[0x0], [0x2]
    // and [0x8], and initStrings needs fragments already set.
    SuffixCommand.initConstants();
    SuffixCommand.initFragments();
    SuffixCommand.initStrings();
  }

  private static void initConstants() {
    constants = new int[38];
    constants[0x0] = (7 + 36 - -9 + 109 ^ 79 + 92 - 111 + 113) & (4 + 95 - 72 + 173 ^ 97 + 6 - -83 + 10 ^ -" ".length());
    constants[0x1] = " ".length();
    constants[0x2] = "  ".length();
    constants[0x3] = "   ".length();
    constants[0x4] = 0x71 ^ 0x14 ^ (0x51 ^ 0x30);
    constants[0x5] = 0x4c ^ 0x49;
    constants[0x6] = 0x3f ^ 0x39;
    constants[0x7] = 0x65 ^ 3 ^ (0xe3 ^ 0x82);
    constants[0x8] = 0x81 ^ 0xb3 ^ (0x3f ^ 5);
    constants[0x9] = 2 ^ 0xb;
    constants[0xa] = 0x45 ^ 0x4c ^ "   ".length();
    constants[0xb] = 0x50 ^ 0x32 ^ (0xf ^ 0x66);
    constants[0xc] = 0x3c ^ 8 ^ (0x96 ^ 0xae);
    constants[0xd] = 0xcf ^ 0x81 ^ (0x1d ^ 0x5e);
    constants[0xe] = 0xe ^ 0;
    constants[0xf] = 7 ^ 8;
    constants[0x10] = 0x94 ^ 0x84;
    constants[0x11] = 0x6f ^ 7 ^ (0xd1 ^ 0xa8);
    constants[0x12] = 38 + 27 - 44 + 120 ^ 110 + 8 - 14 + 55;
    constants[0x13] = 0x83 ^ 0xb2 ^ (0x75 ^ 0x57);
    constants[0x14] = 0xd6 ^ 0xbb ^ (0x31 ^ 0x48);
    constants[0x15] = 0x75 ^ 0x68 ^ (0xb9 ^ 0xb1);
    constants[0x16] = 50 + 130 - 60 + 56 ^ 115 + 158 - 257 + 150;
    constants[0x17] = 0x3a ^ 0xd ^ (0x50 ^ 0x70);
    constants[0x18] = 0xa1 ^ 0xb9;
    constants[0x19] = 118 + 50 - 161 + 131 ^ 23 + 123 - 88 + 89;
    constants[0x1a] = 0x47 ^ 2 ^ (0x35 ^ 0x6a);
    constants[0x1b] = 0x6e ^ 0x75;
    constants[0x1c] = 0x7f ^ 0x35 ^ (0xf8 ^ 0xae);
    constants[0x1d] = 7 ^ 0x1a;
    constants[0x1e] = 0xe6 ^ 0x9f ^ (6 ^ 0x61);
    constants[0x1f] = 0x19 ^ 0x67 ^ (0x39 ^ 0x58);
    constants[0x20] = 0x8e ^ 0x81 ^ (0xb5 ^ 0x9a);
    constants[0x21] = 0x16 ^ 0x58 ^ (0x39 ^ 0x56);
    constants[0x22] = 0x6d ^ 8 ^ (0xc6 ^ 0x81);
    constants[0x23] = 136 + 70 - 78 + 13 ^ 0 + 88 - -55 + 31;
    constants[0x24] = 0xaa ^ 0x8e;
    constants[0x25] = 0x73 ^ 0x56;
  }

  private static void initFragments() {
    // The fragments are cut from the source file name that the stack trace reports for this
    // method, then split into the array initStrings reads in pairs.
    String className = new Exception().getStackTrace()[0x0].getFileName();
    fragments = className.substring(className.indexOf("") + constants[0x1], className.lastIndexOf("")).split("");
  }

  private static void initStrings() {
    // The array is sized from constants[0x25] and must hold at least 37 entries, since indices 0x0
    // to 0x24 are written below.
    strings = new String[constants[0x25]];
    strings[0x0] = SuffixCommand.decryptDigest(fragments[0x0], fragments[0x1]);
    strings[0x1] = SuffixCommand.decryptDigest(fragments[0x2], fragments[0x3]);
    strings[0x2] = SuffixCommand.decryptDigest(fragments[0x4], fragments[0x5]);
    strings[0x3] = SuffixCommand.decryptDigest(fragments[0x6], fragments[0x7]);
    strings[0x4] = SuffixCommand.decryptDigest(fragments[0x8], fragments[0x9]);
    strings[0x5] = SuffixCommand.decryptDes(fragments[0xa], fragments[0xb]);
    strings[0x6] = SuffixCommand.xorDecode(fragments[0xc], fragments[0xd]);
    strings[0x7] = SuffixCommand.decryptDigest(fragments[0xe], fragments[0xf]);
    strings[0x8] = SuffixCommand.decryptDes(fragments[0x10], fragments[0x11]);
    strings[0x9] = SuffixCommand.decryptDigest(fragments[0x12], fragments[0x13]);
    strings[0xa] = SuffixCommand.decryptDigest(fragments[0x14], fragments[0x15]);
    strings[0xb] = SuffixCommand.xorDecode(fragments[0x16], fragments[0x17]);
    strings[0xc] = SuffixCommand.decryptDigest(fragments[0x18], fragments[0x19]);
    strings[0xd] = SuffixCommand.decryptDigest("", "");
    strings[0xe] = SuffixCommand.xorDecode("", "");
    strings[0xf] = SuffixCommand.decryptDes("", "");
    strings[0x10] = SuffixCommand.decryptDes("", "");
    strings[0x11] = SuffixCommand.decryptDes("", "");
    strings[0x12] = SuffixCommand.xorDecode("", "");
    strings[0x13] = SuffixCommand.xorDecode("", "");
    strings[0x14] = SuffixCommand.decryptDigest("", "");
    strings[0x15] = SuffixCommand.decryptDigest("", "");
    strings[0x16] = SuffixCommand.xorDecode("", "");
    strings[0x17] = SuffixCommand.xorDecode("", "");
    strings[0x18] = SuffixCommand.xorDecode("", "");
    strings[0x19] = SuffixCommand.decryptDigest("", "");
    strings[0x1a] = SuffixCommand.decryptDigest("", "");
    strings[0x1b] = SuffixCommand.xorDecode("", "");
    strings[0x1c] = SuffixCommand.decryptDes("", "");
    strings[0x1d] = SuffixCommand.decryptDes("", "");
    strings[0x1e] = SuffixCommand.decryptDes("", "");
    strings[0x1f] = SuffixCommand.xorDecode("", "");
    strings[0x20] = SuffixCommand.xorDecode("", "");
    strings[0x21] = SuffixCommand.xorDecode("", "");
    strings[0x22] = SuffixCommand.decryptDigest("", "");
    strings[0x23] = SuffixCommand.decryptDigest("", "");
    strings[0x24] = SuffixCommand.decryptDigest("", "");
    // Once every string is built the fragments are no longer needed, so the reference is dropped.
    fragments = null;
  }

  private static String decryptDes(String fragment, String keyFragment) {
    try {
      // Like decryptDigest, but the digest is cut or zero-padded by Arrays.copyOf to
      // constants[0x8] bytes for a DES key. Errors are likewise printed and turned into null.
      SecretKeySpec key = new SecretKeySpec( Arrays.copyOf(MessageDigest.getInstance("").digest(keyFragment.getBytes(StandardCharsets.UTF_8)), constants[0x8]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init( constants[0x2], key);
      byte[] fragmentBytes = Base64.getDecoder().decode(fragment.getBytes(StandardCharsets.UTF_8));

      return new String(cipher.doFinal(fragmentBytes), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  private static String xorDecode(String fragment, String keyFragment) {
    // Unlike the other two decoders, this one catches nothing, so a bad Base64 input throws out of
    // the static initializer.
    fragment = new String(Base64.getDecoder().decode(fragment.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

    StringBuilder decoded = new StringBuilder();
    char[] keyChars = keyFragment.toCharArray();
    int keyIndex = constants[0x0];

    for (char c : fragment.toCharArray()) {
      // Key characters cycle from index constants[0x0]. With a two-character key and a start of 0,
      // characters 0, 1 and 2 use key characters 0, 1 and 0. An empty key makes the modulo throw
      // ArithmeticException.
      decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));

      keyIndex++;
    }
    return String.valueOf(decoded);
  }

  /**
   * Holds every command text, indexed directly by executor and the constructor. It is written only
   * during static initialization.
   */
  private static String[] strings;

  private static String[] fragments;

  /**
   * Holds the ints used for the cipher mode, the key length, the XOR start index and the strings
   * array size.
   */
  private static int[] constants;
}
