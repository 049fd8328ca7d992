// Stand-in for the Bukkit server's start (the host is not served here): loads the plug-in that the
// plugin.yml on the class path names, the way the server does (construct, onLoad, onEnable), and prints
// each step and any error with its causes.
package org.bukkit;

import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {
    private StandInServer() {
    }

    public static void main(String[] args) {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(
                StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        String main = description.getString("main");
        System.out.println("Loading " + description.getString("name") + " " + description.getString("version") + " (" + main + ")");
        String step = "construct";
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
            System.out.println("constructed");
            step = "onLoad";
            plugin.onLoad();
            System.out.println("onLoad done");
            step = "onEnable";
            plugin.onEnable();
            System.out.println("onEnable done: " + plugin.getName() + " is running");
        } catch (Throwable e) {
            Throwable error = e instanceof InvocationTargetException ? e.getCause() : e;
            System.out.println(step + " failed: " + error);
            for (Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
                System.out.println("  caused by: " + cause);
            }
        }
    }
}
