// Stand-in for the maker's framework (not to be had here): a player the server has seen.
package com.evvalia.plugins.database;

public class User {
    private final String username;

    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
