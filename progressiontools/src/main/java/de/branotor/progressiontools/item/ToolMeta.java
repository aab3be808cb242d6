/*
 * Stores and reads a tool's type id, level and XP in the item's persistent data container under
 * three plugin-namespaced keys. An item counts as a tool only when it carries a string type entry.
 * The keys are static and are only assigned by init, so init must run before any other method
 * here. For items that are not tools or lack an entry, the getters fall back to a null type, level
 * 1 and XP 0.
 */
package de.branotor.progressiontools.item;

import de.branotor.progressiontools.Main;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ToolMeta {

    private static NamespacedKey TYPE_KEY;
    private static NamespacedKey LEVEL_KEY;
    private static NamespacedKey XP_KEY;

    public static void init(Main plugin) {
        TYPE_KEY = new NamespacedKey(plugin, "tool_type");
        LEVEL_KEY = new NamespacedKey(plugin, "tool_level");
        XP_KEY = new NamespacedKey(plugin, "tool_xp");
    }

    /**
     * Null items and items without meta are never tools.
     */
    public static boolean isTool(ItemStack item) {
        if (item == null || !item.hasItemMeta())
            return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return false;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        return pdc.has(TYPE_KEY, PersistentDataType.STRING);
    }

    public static String getType(ItemStack item) {
        if (!isTool(item))
            return null;
        return item.getItemMeta()
                .getPersistentDataContainer()
                .get(TYPE_KEY, PersistentDataType.STRING);
    }

    public static int getLevel(ItemStack item) {
        if (!isTool(item))
            return 1;

        return item.getItemMeta()
                .getPersistentDataContainer()
                .getOrDefault(LEVEL_KEY, PersistentDataType.INTEGER, 1);
    }

    public static double getXp(ItemStack item) {
        if (!isTool(item))
            return 0;

        return item.getItemMeta()
                .getPersistentDataContainer()
                .getOrDefault(XP_KEY, PersistentDataType.DOUBLE, 0.0);
    }

    /**
     * Overwrites all three values at once, and an item without meta is left unchanged. The changed
     * meta only takes effect through the final setItemMeta call.
     */
    public static void set(ItemStack item, String type, int level, double xp) {

        ItemMeta meta = item.getItemMeta();
        if (meta == null)
            return;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        pdc.set(TYPE_KEY, PersistentDataType.STRING, type);
        pdc.set(LEVEL_KEY, PersistentDataType.INTEGER, level);
        pdc.set(XP_KEY, PersistentDataType.DOUBLE, xp);

        item.setItemMeta(meta);
    }

}
