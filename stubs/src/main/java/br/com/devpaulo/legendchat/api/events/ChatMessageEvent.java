// Stand-in for Legendchat's chat event (Legendchat is not served here): a chat message whose format carries
// {tag} fields; listeners fill the fields they know and the rest stay empty.
package br.com.devpaulo.legendchat.api.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class ChatMessageEvent extends Event {
    private static final Pattern TAG = Pattern.compile("\\{([^{}]+)}");

    private final Player sender;
    private final String format;
    private final Map<String, String> tags = new LinkedHashMap<>();

    public ChatMessageEvent(Player sender, String format) {
        this.sender = sender;
        this.format = format;
        Matcher matcher = TAG.matcher(format);
        while (matcher.find()) tags.put(matcher.group(1), "");
    }

    public Player getSender() {
        return sender;
    }

    public List<String> getTags() {
        return new ArrayList<>(tags.keySet());
    }

    /** Only a field that the format carries can be set. */
    public void setTagValue(String tag, String value) {
        if (tags.containsKey(tag)) tags.put(tag, value);
    }

    public String getFormattedMessage() {
        String text = format;
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            text = text.replace("{" + tag.getKey() + "}", tag.getValue());
        }
        return text;
    }
}
