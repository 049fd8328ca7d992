// Stand-in for the maker's framework (not to be had here): text helpers for colour codes, placeholders and lists.
package com.evvalia.resources.strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

public final class StringUtils {
    private static final Pattern HEX = Pattern.compile("&?#([0-9a-fA-F]{6})");
    private static final Pattern UNFILLED = Pattern.compile("%[^%\\s]+%");

    private StringUtils() {
    }

    /** "&#rrggbb" or "#rrggbb" becomes the game's code for that colour. */
    public static String applyHex(String text) {
        if (text == null) return null;
        Matcher matcher = HEX.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            StringBuilder code = new StringBuilder().append(ChatColor.COLOR_CHAR).append('x');
            for (char digit : matcher.group(1).toCharArray()) code.append(ChatColor.COLOR_CHAR).append(digit);
            matcher.appendReplacement(result, Matcher.quoteReplacement(code.toString()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /** The colour and format codes in the text, in order. */
    public static List<ChatColor> getColors(String text) {
        List<ChatColor> colors = new ArrayList<>();
        for (int i = 0; i < text.length() - 1; i++) {
            ChatColor color = text.charAt(i) == ChatColor.COLOR_CHAR ? ChatColor.getByChar(text.charAt(i + 1)) : null;
            if (color != null) colors.add(color);
        }
        return colors;
    }

    /** Drops the placeholders that nothing filled. */
    public static String checkPlaceholders(String text) {
        return UNFILLED.matcher(text).replaceAll("");
    }

    public static String getStringOfList(List<String> list) {
        return String.join(", ", list);
    }
}
