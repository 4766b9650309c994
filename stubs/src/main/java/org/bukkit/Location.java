// Part of the Bukkit stand-in: a place in a world.
package org.bukkit;

public class Location {
    private final World world;

    public Location(final World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
