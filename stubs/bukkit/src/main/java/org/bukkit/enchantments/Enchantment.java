// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.enchantments;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;

/** One instance per key, as in the game's registry. */
public final class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new ConcurrentHashMap<>();

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) { this.key = key; }

    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.computeIfAbsent(key, Enchantment::new); }

    public NamespacedKey getKey() { return key; }

    @Override public String toString() { return key.toString(); }
}
