// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit;

public final class Location {
    private final World world;

    public Location(World world) { this.world = world; }

    public World getWorld() { return world; }
}
