// Stand-in for the maker's framework (not to be had here): a chat message built from parts and sent as JSON text.
package com.evvalia.plugins.platform.bukkit.resources.chatty.json;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class FormattedMessage {
    private final List<MessagePart> parts = new ArrayList<>();

    public FormattedMessage(String text) {
        parts.add(new MessagePart(text));
    }

    public void append(FormattedMessage message) {
        parts.addAll(message.parts);
    }

    /** Puts the given parts wherever the token stands in the message's plain text. */
    public void replace(String token, MessagePart... replacement) {
        for (int i = 0; i < parts.size(); i++) {
            MessagePart part = parts.get(i);
            int at = part.getClass() == MessagePart.class ? part.text.indexOf(token) : -1;
            if (at < 0) continue;
            parts.remove(i);
            parts.add(i, new MessagePart(part.text.substring(at + token.length())));
            parts.addAll(i, List.of(replacement));
            parts.add(i, new MessagePart(part.text.substring(0, at)));
        }
    }

    public String toJson() {
        List<String> json = new ArrayList<>();
        parts.forEach(part -> json.add(part.toJson()));
        return "[\"\"," + String.join(",", json) + "]";
    }

    public void send(Player player) {
        player.sendRawMessage(toJson());
    }
}
