/*
 * Creates a new tool item from a configured definition looked up by type id. It stamps the type, a
 * starting level and zero XP, then applies the lore and custom model data. A null or unknown type
 * yields a plain stick.
 */
package de.branotor.progressiontools.item;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.ToolDefinition;
import de.branotor.progressiontools.util.ToolLoreUtil;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ToolFactory {
    private ToolFactory() {
    }

    public static ItemStack createByType(Main plugin, String type, int previousLevel) {
        if (type == null)
            return new ItemStack(Material.STICK);

        ToolDefinition def = plugin.configs().tool(type);
        if (def == null)
            return new ItemStack(Material.STICK);

        ItemStack tool = new ItemStack(def.material());

        int minStart = Math.max(1, def.minLevel());
        // The start level is at least 1, at least the definition's minimum, and keeps a higher
        // previous level: minimum 50 with previous 73 gives 73, and previous 10 gives 50.
        int start = Math.max(minStart, Math.max(previousLevel, minStart));

        ToolMeta.set(tool, def.typeId(), start, 0.0);

        ToolLoreUtil.apply(plugin, tool);
        if (def.customModelData() > 0) {
            ItemMeta meta = tool.getItemMeta();
            if (meta != null) {
                meta.setCustomModelData(def.customModelData());
                tool.setItemMeta(meta);
            }
        }

        return tool;
    }

}
