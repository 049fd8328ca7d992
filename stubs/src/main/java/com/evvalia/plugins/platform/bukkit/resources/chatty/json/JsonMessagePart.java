// Stand-in for the maker's framework (not to be had here): a piece of a chat message that runs a command when clicked and shows
// lines when hovered.
package com.evvalia.plugins.platform.bukkit.resources.chatty.json;

import java.util.List;

public class JsonMessagePart extends MessagePart {
    private String command;
    private List<String> tooltip;

    public JsonMessagePart(String text) {
        super(text);
    }

    public JsonMessagePart command(String command) {
        this.command = command;
        return this;
    }

    public JsonMessagePart tooltip(List<String> tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    @Override
    public String toJson() {
        String json = "{\"text\":" + quote(text);
        if (command != null) json += ",\"clickEvent\":{\"action\":\"run_command\",\"value\":" + quote(command) + "}";
        if (tooltip != null) json += ",\"hoverEvent\":{\"action\":\"show_text\",\"value\":" + quote(String.join("\n", tooltip)) + "}";
        return json + "}";
    }
}
