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

    /**
     * Must run before any key is read. Until then all three fields are null.
     */
    public static void init(Main plugin) {
        TOOL_TYPE = new NamespacedKey(plugin, "tool_type");
        TOOL_STAGE = new NamespacedKey(plugin, "tool_stage");
        TOOL_XP = new NamespacedKey(plugin, "tool_xp");
    }
}
