// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.potion;

import java.util.Locale;

public enum PotionEffectType {
    HASTE, STRENGTH, SPEED, JUMP_BOOST, RESISTANCE, HEALTH_BOOST, REGENERATION, NIGHT_VISION, SLOW_FALLING,
    FIRE_RESISTANCE, ABSORPTION;

    /** Case-insensitive, with or without "minecraft:"; null when unknown. */
    public static PotionEffectType getByName(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "");
        for (PotionEffectType t : values()) if (t.name().equals(n)) return t;
        return null;
    }
}
