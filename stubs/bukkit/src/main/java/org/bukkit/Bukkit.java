// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the one running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    static void setServer(Server s) { server = s; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static ServicesManager getServicesManager() { return server.getServicesManager(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Player getPlayer(String name) { return server.getPlayer(name); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    /**
     * The holder argument is dropped here, while Bukkit keeps it as the new inventory's holder.
     */
    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }

    public static boolean addRecipe(ShapedRecipe recipe) { return server.addRecipe(recipe); }

    public static boolean removeRecipe(NamespacedKey key) { return server.removeRecipe(key); }
}
