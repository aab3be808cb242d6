// Stand-in for a Minecraft server's console (stubs/bukkit): reads one line at a time and plays the game's part.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Sheep;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

public final class Console {
    private static final String USAGE = """
            Lines: /<command> | as <name> /<command> | join|quit|op <name> | gamemode <name> <mode> | tick <n>
              give <name> <MATERIAL> [amount] [cmd=<n>] [enchant=<key>:<level>]... | hold|wear <name> <slot>
              break <name> <MATERIAL> | shear <name> <ENTITY> | kill <name> <ENTITY> [arrow]
              pickup <name> <MATERIAL> [cmd=<n>] | anvil <name> <left slot> <right slot> | cursor <name> <slot>
              click <name> <raw slot> | close <name> | craft <name> <row> <row> <row> | inv|effects <name> | stop""";

    private final Server server;
    private final ConsoleCommandSender console;

    public Console(Server server) {
        this.server = server;
        this.console = new ConsoleCommandSender(server);
    }

    /** Runs in a folder whose plugins/ holds the plugin jars; the console is standard input. */
    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."), System.out);
        server.getPluginManager().loadPlugins(new File("plugins"));
        Console console = new Console(server);
        console.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {
            // each line is handled by run
        }
        server.stop();
    }

    /** Enables the loaded plugins and lets their first tasks finish. */
    public void start() {
        server.getPluginManager().enablePlugins();
        settle();
        server.print("Done. Type a line, or an unknown one for help.");
    }

    /** One console line, then one tick; async tasks end before it returns. False after stop. */
    public boolean run(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty()) return true;
        if (a[0].equalsIgnoreCase("stop")) return false;
        try {
            execute(a, line.trim());
        } catch (RuntimeException e) {
            server.print("Cannot read '" + line.trim() + "': " + e.getMessage());
            server.print(USAGE);
        }
        settle();
        return true;
    }

    private void settle() {
        server.getScheduler().awaitAsync();
        server.getScheduler().tick();
        server.getScheduler().awaitAsync();
    }

    private void execute(String[] a, String line) {
        if (line.startsWith("/")) {
            server.dispatchCommand(console, line.substring(1));
            return;
        }
        if (a[0].equalsIgnoreCase("join")) {
            server.join(a[1]);
            return;
        }
        if (a[0].equalsIgnoreCase("op")) {
            server.setOp(a[1]);
            server.print("Made " + a[1] + " a server operator");
            return;
        }
        if (a[0].equalsIgnoreCase("tick")) {
            for (int i = Integer.parseInt(a[1]); i > 0; i--) server.getScheduler().tick();
            return;
        }
        Player p = server.getPlayer(a[1]);
        if (p == null) throw new IllegalArgumentException("no player " + a[1] + " online");
        PlayerInventory inv = p.getInventory();
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "as" -> {
                String[] parts = line.split("\\s+", 3);
                String cmd = parts.length < 3 ? "" : parts[2];
                if (!cmd.startsWith("/")) throw new IllegalArgumentException("a command starts with /");
                server.dispatchCommand(p, cmd.substring(1));
            }
            case "quit" -> server.quit(p);
            case "gamemode" -> p.setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT)));
            case "give" -> give(p, a);
            case "hold" -> {
                int slot = Integer.parseInt(a[2]);
                server.getPluginManager().callEvent(new PlayerItemHeldEvent(p, slot));
                // The slot changes whatever listeners do with the event, whereas on a Bukkit
                // server a cancelled PlayerItemHeldEvent leaves the previous slot held.
                inv.setHeldItemSlot(slot);
            }
            case "wear" -> wear(inv, Integer.parseInt(a[2]));
            case "break" -> breakBlock(p, material(a[2]));
            case "shear" -> call(new PlayerShearEntityEvent(p, living(a[2])), p.getName() + " sheared " + a[2]);
            case "kill" -> kill(p, a);
            case "pickup" -> {
                Item item = new Item(stack(a, 2));
                if (call(new EntityPickupItemEvent(p, item), p.getName() + " picked up " + a[2])) inv.addItem(item.getItemStack());
            }
            case "anvil" -> anvil(p, Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            case "cursor" -> p.setItemOnCursor(take(inv, Integer.parseInt(a[2])));
            case "click" -> click(p, Integer.parseInt(a[2]));
            case "close" -> p.closeInventory();
            case "craft" -> craft(p, a);
            case "inv" -> printInventory(p);
            case "effects" -> {
                server.print("Effects of " + p.getName() + ":");
                for (PotionEffect e : p.getActivePotionEffects()) server.print("  " + e);
            }
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    /** Fires the event and prints what happened; true when it was not cancelled. */
    private boolean call(Event event, String what) {
        server.getPluginManager().callEvent(event);
        boolean cancelled = event instanceof Cancellable c && c.isCancelled();
        server.print(what + (cancelled ? " (cancelled)" : ""));
        return !cancelled;
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("unknown material " + name);
        return m;
    }

    private static LivingEntity living(String name) {
        EntityType type = EntityType.valueOf(name.toUpperCase(Locale.ROOT));
        return type == EntityType.SHEEP ? new Sheep() : new LivingEntity(type);
    }

    private static ItemStack take(Inventory inv, int slot) {
        ItemStack item = inv.getItem(slot);
        inv.setItem(slot, null);
        return item;
    }

    /** a[from] is the material, then [amount] [cmd=<n>] [enchant=<key>:<level>]... */
    private static ItemStack stack(String[] a, int from) {
        ItemStack item = new ItemStack(material(a[from]));
        ItemMeta meta = item.getItemMeta();
        for (int i = from + 1; i < a.length; i++) {
            if (a[i].startsWith("cmd=")) {
                meta.setCustomModelData(Integer.parseInt(a[i].substring(4)));
            } else if (a[i].startsWith("enchant=")) {
                String spec = a[i].substring("enchant=".length());
                int colon = spec.lastIndexOf(':');
                Enchantment e = Enchantment.getByKey(NamespacedKey.fromString(spec.substring(0, colon)));
                int level = Integer.parseInt(spec.substring(colon + 1));
                if (meta instanceof EnchantmentStorageMeta book) book.addStoredEnchant(e, level, true);
                else meta.addEnchant(e, level, true);
            } else {
                item.setAmount(Integer.parseInt(a[i]));
            }
        }
        item.setItemMeta(meta);
        return item;
    }

    private void give(Player p, String[] a) {
        ItemStack item = stack(a, 2);
        if (!p.getInventory().addItem(item).isEmpty()) throw new IllegalArgumentException("inventory full");
        server.print("Gave " + item + " to " + p.getName());
    }

    private static void wear(PlayerInventory inv, int slot) {
        ItemStack item = take(inv, slot);
        String n = item.getType().name();
        if (n.endsWith("_HELMET")) inv.setHelmet(item);
        else if (n.endsWith("_CHESTPLATE")) inv.setChestplate(item);
        else if (n.endsWith("_LEGGINGS")) inv.setLeggings(item);
        else if (n.endsWith("_BOOTS")) inv.setBoots(item);
        else {
            inv.setItem(slot, item);
            throw new IllegalArgumentException(n + " is no armor");
        }
    }

    /** The game damages a held item with durability by 1 for each block broken with it. */
    private void breakBlock(Player p, Material block) {
        ItemStack held = p.getInventory().getItemInMainHand();
        if (!call(new BlockBreakEvent(new Block(block), p), p.getName() + " broke " + block)) return;
        if (held.getType().getMaxDurability() <= 0) return;
        // The damage is always 1 and the game mode is ignored, whereas in the game a sword loses 2
        // per block, a block that breaks at once costs no durability, and creative mode spares the
        // tool.
        PlayerItemDamageEvent e = new PlayerItemDamageEvent(p, held, 1);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled() || e.getDamage() <= 0) {
            server.print(held.getType() + " took no damage");
            return;
        }
        Damageable meta = (Damageable) held.getItemMeta();
        meta.setDamage(meta.getDamage() + e.getDamage());
        held.setItemMeta(meta);
        server.print(held.getType() + " took " + e.getDamage() + " damage");
        if (meta.getDamage() >= held.getType().getMaxDurability()) {
            p.getInventory().setItem(p.getInventory().getHeldItemSlot(), null);
            server.print(held.getType() + " broke");
        }
    }

    private void kill(Player p, String[] a) {
        LivingEntity victim = living(a[2]);
        boolean arrow = a.length > 3 && a[3].equalsIgnoreCase("arrow");
        Entity damager = arrow ? new Projectile(EntityType.ARROW, p) : p;
        victim.setKiller(p);
        victim.setLastDamageCause(new EntityDamageByEntityEvent(damager, victim));
        // The drop list starts empty, whereas the game fills it with the entity's loot before
        // listeners see the event.
        EntityDeathEvent e = new EntityDeathEvent(victim, new ArrayList<>());
        server.getPluginManager().callEvent(e);
        server.print(p.getName() + " killed " + victim.getType() + (arrow ? " with an arrow" : "") + ", drops: " + e.getDrops());
    }

    /** The game's anvil: the left item with the right item's (or book's) enchantments merged in, else nothing. */
    private void anvil(Player p, int left, int right) {
        AnvilInventory anvil = new AnvilInventory();
        anvil.setItem(0, take(p.getInventory(), left));
        anvil.setItem(1, take(p.getInventory(), right));
        InventoryView view = p.openInventory(anvil);
        PrepareAnvilEvent e = new PrepareAnvilEvent(view, merge(anvil.getItem(0), anvil.getItem(1)));
        server.getPluginManager().callEvent(e);
        anvil.setItem(2, e.getResult());
        server.print("Anvil result: " + (e.getResult() == null ? "none" : e.getResult()));
    }

    private static ItemStack merge(ItemStack left, ItemStack right) {
        if (left == null || right == null) return null;
        ItemMeta rm = right.getItemMeta();
        Map<Enchantment, Integer> add = rm instanceof EnchantmentStorageMeta book ? book.getStoredEnchants() : rm.getEnchants();
        if (add.isEmpty()) return null;
        ItemStack result = left.clone();
        ItemMeta meta = result.getItemMeta();
        // Levels combine by taking the higher one, whereas the game's anvil raises two equal
        // levels by one up to the enchantment's maximum, leaves out enchantments that conflict or
        // do not fit the item, and charges experience.
        add.forEach((ench, level) -> meta.addEnchant(ench, Math.max(level, meta.getEnchants().getOrDefault(ench, 0)), true));
        result.setItemMeta(meta);
        return result;
    }

    /**
     * Unless a listener cancels it, a click in the player's own inventory swaps that slot with the
     * cursor, and a click on an anvil's result takes it and uses up both inputs.
     */
    private void click(Player p, int raw) {
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        int own = raw - top.getSize();
        int ownSlot = own < 27 ? own + 9 : own - 27;
        ItemStack current = own < 0 ? top.getItem(raw) : p.getInventory().getItem(ownSlot);
        if (!call(new InventoryClickEvent(view, raw, current), p.getName() + " clicked slot " + raw)) return;
        if (own >= 0) {
            p.getInventory().setItem(ownSlot, p.getItemOnCursor());
            p.setItemOnCursor(current);
            return;
        }
        if (top instanceof AnvilInventory && raw == 2 && current != null) {
            p.getInventory().addItem(current);
            // Both inputs are cleared whole and nothing is charged, whereas the game's anvil costs
            // experience levels and, for some repairs, uses only part of the right-hand stack.
            for (int slot = 0; slot < 3; slot++) top.setItem(slot, null);
            server.print(p.getName() + " took " + current);
        }
    }

    private void craft(Player p, String[] a) {
        Material[] grid = new Material[9];
        for (int row = 0; row < 3; row++) {
            String[] cells = a[2 + row].split(",");
            for (int col = 0; col < 3; col++) grid[row * 3 + col] = cells[col].equals("-") ? null : material(cells[col]);
        }
        ItemStack result = server.craft(grid);
        if (result != null) p.getInventory().addItem(result);
        server.print(p.getName() + (result == null ? " crafted nothing" : " crafted " + result));
    }

    private void printInventory(Player p) {
        PlayerInventory inv = p.getInventory();
        server.print("Inventory of " + p.getName() + " (holding slot " + inv.getHeldItemSlot() + "):");
        for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) != null) server.print("  " + i + ": " + inv.getItem(i));
        String[] armor = { "boots", "leggings", "chestplate", "helmet" };
        ItemStack[] worn = inv.getArmorContents();
        for (int i = 0; i < 4; i++) if (worn[i] != null) server.print("  " + armor[i] + ": " + worn[i]);
        if (!inv.getItemInOffHand().getType().isAir()) server.print("  offhand: " + inv.getItemInOffHand());
        if (p.getItemOnCursor() != null) server.print("  cursor: " + p.getItemOnCursor());
    }
}
