// Stand-in for the Bukkit API (the host server is not served here): the server console, which prints.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[Console] " + message);
    }
}
