/*
 * Clears the anvil result when combining a progression tool would add or raise a vanilla
 * enchantment that the configuration forbids. It runs at highest priority and reads the anvil
 * configuration on every prepare event. It acts only when a tool sits in the left slot, something
 * sits in the right slot and a result exists. It compares the enchantment levels on the left item
 * with those on the result, and can optionally refuse any tool that already carries a forbidden
 * enchantment.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.item.ToolMeta;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Blockiert Vanilla-Verzauberungen beim Amboss-Crafting auf ProgressionTools.
 *
 * Config: anvil.vanilla_enchants.*
 * - enabled: true/false
 * - mode: whitelist | blacklist
 * - list: ["mending", "minecraft:unbreaking", ...]
 * - block_if_left_has_blocked: true/false
 *
 * Logik:
 * - mode=whitelist: nur gelistete Vanilla-Enchants sind erlaubt.
 * - mode=blacklist: gelistete Vanilla-Enchants sind verboten, der Rest ist erlaubt.
 */
public final class AnvilVanillaEnchantBlockListener implements Listener {

    private final Main plugin;

    public AnvilVanillaEnchantBlockListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPrepare(PrepareAnvilEvent e) {
        if (plugin == null || plugin.configs() == null)
            return;

        YamlConfiguration cfg = plugin.configs().anvil();
        if (cfg == null)
            return;

        // Both the global switch and the vanilla_enchants switch default to on when they are
        // absent.
        if (!cfg.getBoolean("enabled", true))
            return;
        if (!cfg.getBoolean("vanilla_enchants.enabled", true))
            return;

        if (!(e.getInventory() instanceof AnvilInventory inv))
            return;

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);

        if (left == null)
            return;
        if (!ToolMeta.isTool(left))
            return; // wir wollen nur Tools schützen
        if (right == null)
            return;

        ItemStack result = e.getResult();
        if (result == null)
            return;

        String mode = normalizeMode(cfg.getString("vanilla_enchants.mode", "whitelist"));
        // In whitelist mode, an empty or missing list allows no enchantment at all, so any raise
        // is blocked.
        Set<String> list = Set.copyOf(cfg.getStringList("vanilla_enchants.list"));

        boolean blockIfLeftHasBlocked = cfg.getBoolean("vanilla_enchants.block_if_left_has_blocked", true);

        Map<Enchantment, Integer> leftEnchants = readEnchants(left);
        Map<Enchantment, Integer> resultEnchants = readEnchants(result);

        // With this option, a tool that already holds a forbidden enchantment cannot be combined
        // at all, even with an unrelated item.
        if (blockIfLeftHasBlocked) {
            for (Enchantment ench : leftEnchants.keySet()) {
                if (!isEnchantAllowed(ench, mode, list)) {
                    e.setResult(null);
                    return;
                }
            }
        }

        // Only raised levels count, so keeping or lowering a level passes. Example in whitelist
        // mode with list ["mending"]: the left item has Unbreaking II and a book adds Unbreaking
        // III. The result shows 3, which is more than 2, and unbreaking is not listed, so the
        // result is cleared.
        for (Map.Entry<Enchantment, Integer> entry : resultEnchants.entrySet()) {
            Enchantment ench = entry.getKey();
            int newLvl = entry.getValue() == null ? 0 : entry.getValue();
            int oldLvl = leftEnchants.getOrDefault(ench, 0);

            if (newLvl > oldLvl && !isEnchantAllowed(ench, mode, list)) {
                e.setResult(null);
                return;
            }
        }
    }

    /**
     * Accepts "blacklist" or "black" in any case and with surrounding spaces; every other value,
     * including null and typos, means whitelist.
     */
    private static String normalizeMode(String mode) {
        if (mode == null)
            return "whitelist";
        String m = mode.trim().toLowerCase(Locale.ROOT);
        if (m.equals("blacklist") || m.equals("black"))
            return "blacklist";
        return "whitelist";
    }

    /**
     * Enchanted books keep their enchantments as stored enchantments, so those are read instead of
     * the normal ones.
     */
    private static Map<Enchantment, Integer> readEnchants(ItemStack item) {
        if (item == null)
            return Map.of();
        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return Map.of();

        if (meta instanceof EnchantmentStorageMeta esm) {
            Map<Enchantment, Integer> stored = esm.getStoredEnchants();
            return stored == null ? Map.of() : Map.copyOf(stored);
        }

        Map<Enchantment, Integer> ench = meta.getEnchants();
        return ench == null ? Map.of() : Map.copyOf(ench);
    }

    /**
     * Entries containing a colon are compared with the full key, for example minecraft:mending.
     * Other entries match the short key directly or after removing a minecraft_ prefix, so mending
     * and minecraft_mending both match. A null enchantment is always allowed.
     */
    private static boolean isEnchantAllowed(Enchantment ench, String mode, Set<String> rawList) {
        if (ench == null)
            return true;

        NamespacedKey key = ench.getKey();
        String full = (key == null ? "" : key.toString()).toLowerCase(Locale.ROOT); // minecraft:unbreaking
        String shortKey = (key == null ? "" : key.getKey()).toLowerCase(Locale.ROOT); // unbreaking

        boolean listed = false;
        for (String entry : rawList) {
            if (entry == null || entry.isBlank())
                continue;
            String e = entry.trim().toLowerCase(Locale.ROOT);

            // minecraft:xyz
            if (e.contains(":")) {
                if (e.equals(full))
                    listed = true;
                continue;
            }

            // xyz  or minecraft_xyz (Config-Variantensicherheit)
            if (e.equals(shortKey))
                listed = true;
            if (e.startsWith("minecraft_") && e.substring("minecraft_".length()).equals(shortKey))
                listed = true;

            if (listed)
                break;
        }

        if ("blacklist".equals(mode))
            return !listed;
        return listed; // whitelist
    }
}
