// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** The meta of an enchanted book: its enchantments are stored, not applied. */
public class EnchantmentStorageMeta extends ItemMeta {
    private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    public Map<Enchantment, Integer> getStoredEnchants() { return Map.copyOf(stored); }

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return stored.put(enchantment, level) == null;
    }

    @Override public boolean isEmpty() { return super.isEmpty() && stored.isEmpty(); }

    @Override public EnchantmentStorageMeta clone() {
        EnchantmentStorageMeta c = (EnchantmentStorageMeta) super.clone();
        c.stored = new LinkedHashMap<>(stored);
        return c;
    }

    @Override public String toString() { return (super.toString() + (stored.isEmpty() ? "" : " stored=" + stored)).trim(); }
}
