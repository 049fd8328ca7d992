// Stand-in for the Bukkit API (the host server is not served here): a place, reduced to its world.
package org.bukkit;

public class Location {
    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
