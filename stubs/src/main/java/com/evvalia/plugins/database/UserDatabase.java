// Stand-in for the maker's framework (not to be had here): the players the server has seen since it
// started, found by name whether or not they are still online.
package com.evvalia.plugins.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class UserDatabase {
    private final Map<String, User> users = new ConcurrentHashMap<>();

    public void record(Player player) {
        users.put(player.getName().toLowerCase(), new User(player.getName()));
    }

    /** The user of that name, case ignored, or null. */
    public User findUser(String name) {
        return users.get(name.toLowerCase());
    }
}
