// Stand-in for the maker's framework (not to be had here): a piece of a chat message in the game's JSON text format.
package com.evvalia.plugins.platform.bukkit.resources.chatty.json;

public class MessagePart {
    protected final String text;

    public MessagePart(String text) {
        this.text = text;
    }

    public String toJson() {
        return "{\"text\":" + quote(text) + "}";
    }

    protected static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
