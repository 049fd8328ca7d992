// Stand-in for the maker's framework (not to be had here): a database table, by name.
package com.evvalia.plugins.database;

public class Table {
    private final String name;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
