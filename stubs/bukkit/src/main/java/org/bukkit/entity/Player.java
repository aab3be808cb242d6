// Stand-in for the Bukkit/Paper API (stubs/bukkit): a player of the stand-in server, whose output is printed.
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends LivingEntity implements CommandSender {
    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online = true;
    private InventoryView openView;
    private ItemStack cursor;

    public Player(Server server, String name) {
        super(EntityType.PLAYER);
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }

    public PlayerInventory getInventory() { return inventory; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) { gameMode = mode; }

    /** Players hold no permission until they are op, then every one. */
    @Override public boolean hasPermission(String permission) { return server.isOp(name); }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    private void say(String what) { server.print("[" + name + "] " + what); }

    @Override public void sendMessage(String message) { say(message); }

    public void sendActionBar(Component message) {
        say("actionbar: " + (message instanceof TextComponent t ? t.content() : message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        say("sound " + sound + " " + volume + " " + pitch);
    }

    public World getWorld() { return server.getWorld(); }

    public Location getLocation() { return new Location(getWorld()); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        say("effect " + effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null) say("effect " + type + " removed");
    }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

    /**
     * No InventoryOpenEvent fires, and a view already open is replaced without an
     * InventoryCloseEvent, unlike Bukkit, which closes it first.
     */
    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(this, inventory);
        say("opened " + inventory.getTitle());
        return openView;
    }

    /** With nothing open this is the player's own inventory. */
    public InventoryView getOpenInventory() { return openView != null ? openView : new InventoryView(this, inventory); }

    /** Fires InventoryCloseEvent; an anvil hands its inputs back, as in the game. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        openView = null;
        if (view.getTopInventory() instanceof AnvilInventory anvil) {
            for (int slot = 0; slot < 2; slot++) {
                if (anvil.getItem(slot) != null) inventory.addItem(anvil.getItem(slot));
                anvil.setItem(slot, null);
            }
        }
        say("closed " + view.getTopInventory().getTitle());
    }

    /**
     * Null when the cursor is empty, where Bukkit gives an air stack instead.
     */
    public ItemStack getItemOnCursor() { return cursor; }

    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item; }
}
