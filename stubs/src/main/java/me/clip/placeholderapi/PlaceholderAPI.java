// Stand-in for PlaceholderAPI (not served here): fills %identifier_params% from the resolver registered
// under that identifier; text with no registered resolver is left as it is.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%\\s]+)%");
    private static final Map<String, BiFunction<Player, String, String>> RESOLVERS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    public static void register(String identifier, BiFunction<Player, String, String> resolver) {
        RESOLVERS.put(identifier.toLowerCase(), resolver);
    }

    public static String setPlaceholders(Player player, String text) {
        if (text == null) return null;
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            BiFunction<Player, String, String> resolver = RESOLVERS.get(matcher.group(1).toLowerCase());
            String value = resolver == null ? null : resolver.apply(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
