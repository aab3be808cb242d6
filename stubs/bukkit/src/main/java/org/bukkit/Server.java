// Stand-in for a Minecraft server (stubs/bukkit): players, recipes, commands and the clock, no world.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    private final File root;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    /** Everyone who has joined, kept while offline; isOnline tells who is here. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final World world = new World(this);

    /** root holds plugins/; everything the server and its players say goes to out. */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    public File getRoot() { return root; }

    public PluginManager getPluginManager() { return pluginManager; }

    public ServicesManager getServicesManager() { return servicesManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public World getWorld() { return world; }

    public void print(String line) { out.println(ChatColor.stripColor(line)); }

    public void printError(String what, Throwable t) {
        print(what + ": " + t);
        t.printStackTrace(out);
    }

    public Player getPlayer(String name) {
        Player p = players.get(name.toLowerCase(Locale.ROOT));
        return p != null && p.isOnline() ? p : null;
    }

    public Collection<Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }

    /** An operator stays one across quits. */
    public void setOp(String name) { ops.add(name.toLowerCase(Locale.ROOT)); }

    public boolean isOp(String name) { return ops.contains(name.toLowerCase(Locale.ROOT)); }

    /**
     * Puts the player online and fires PlayerJoinEvent; one who was here before comes back with
     * inventory, effects and game mode kept, a new name starts in survival.
     */
    public Player join(String name) {
        Player p = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Player(this, name));
        p.setOnline(true);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** Leaving closes an open screen first, as in the game. */
    public void quit(Player p) {
        p.closeInventory();
        p.setOnline(false);
        print(p.getName() + " left the game");
    }

    /** Like the game, a second recipe under a key that is taken is refused. */
    public boolean addRecipe(ShapedRecipe recipe) { return recipes.putIfAbsent(recipe.getKey(), recipe) == null; }

    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }

    /** The result of the first shaped recipe that fits the 3x3 grid (null cells are empty), or null. */
    public ItemStack craft(Material[] grid) {
        for (ShapedRecipe r : recipes.values()) {
            Material[] want = new Material[9];
            String[] shape = r.getShape();
            for (int row = 0; row < shape.length; row++) {
                for (int col = 0; col < shape[row].length(); col++) {
                    want[row * 3 + col] = r.getIngredientMap().get(shape[row].charAt(col));
                }
            }
            if (Arrays.equals(want, grid)) return r.getResult();
        }
        return null;
    }

    /** Runs "label args..." as the sender; the plugins' own commands and aliases only. */
    public void dispatchCommand(CommandSender sender, String line) {
        List<String> parts = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
        String label = parts.remove(0);
        PluginCommand command = pluginManager.findCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        command.execute(sender, label, parts.toArray(new String[0]));
    }

    /** Disables every plugin, last enabled first, and stops the clock. */
    public void stop() {
        pluginManager.disablePlugins();
        scheduler.shutdown();
    }
}
