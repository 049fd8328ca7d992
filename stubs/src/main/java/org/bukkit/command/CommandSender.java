// Stand-in for the Bukkit API (the host server is not served here): whoever runs a command.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);
}
