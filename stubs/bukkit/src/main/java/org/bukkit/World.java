// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public final class World {
    private final Server server;

    World(Server server) { this.server = server; }

    /** Nothing lies on the ground here: the drop is only printed. */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[world] dropped " + item);
    }
}
