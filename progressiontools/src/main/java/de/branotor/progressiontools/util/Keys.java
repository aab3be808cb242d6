package de.branotor.progressiontools.util;

import de.branotor.progressiontools.Main;

import org.bukkit.NamespacedKey;

/**
 * Central namespaced keys used for ProgressionTools PDC.
 */
public class Keys {
    public static NamespacedKey TOOL_TYPE;
    public static NamespacedKey TOOL_STAGE;
    public static NamespacedKey TOOL_XP;
    public static NamespacedKey GEM_TYPE;
    /** One key per gem socket, index 0 to 2. */
    public static NamespacedKey[] GEM_SLOTS;
    public static NamespacedKey SPECIAL_WEAPON_TYPE;

    /**
     * Must run before any key is read. Until then all fields are null.
     */
    public static void init(Main plugin) {
        TOOL_TYPE = new NamespacedKey(plugin, "tool_type");
        TOOL_STAGE = new NamespacedKey(plugin, "tool_stage");
        TOOL_XP = new NamespacedKey(plugin, "tool_xp");
        GEM_TYPE = new NamespacedKey(plugin, "gem_type");
        GEM_SLOTS = new NamespacedKey[] {
                new NamespacedKey(plugin, "gem_slot_0"),
                new NamespacedKey(plugin, "gem_slot_1"),
                new NamespacedKey(plugin, "gem_slot_2")
        };
        SPECIAL_WEAPON_TYPE = new NamespacedKey(plugin, "special_weapon_type");
    }
}
