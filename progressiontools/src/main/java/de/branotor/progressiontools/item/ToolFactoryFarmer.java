/*
 * Builds the farmer hoes and shears with a colored name, a starting lore and the tool metadata.
 * The wooden hoe and the shears start at level 1. The stone and diamond hoes start at 50 and 150,
 * or at a higher level carried over from the previous tool.
 */
package de.branotor.progressiontools.item;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ToolFactoryFarmer {

    // === HACKEN ===

    public static ItemStack createFarmerHoeWood() {
        ItemStack hoe = new ItemStack(Material.WOODEN_HOE);

        init(hoe, "§aFarmer-Hacke", "FARMER_HOE_WOOD", 1);

        return hoe;
    }

    public static ItemStack createFarmerHoeStone(int previousLevel) {
        ItemStack hoe = new ItemStack(Material.STONE_HOE);

        // Example: previousLevel 73 gives 73, and previousLevel 20 gives 50.
        int start = Math.max(previousLevel, 50);

        init(hoe, "§7Farmer-Hacke §8[Stein]", "FARMER_HOE_STONE", start);

        return hoe;
    }

    public static ItemStack createFarmerHoeDiamond(int previousLevel) {
        ItemStack hoe = new ItemStack(Material.DIAMOND_HOE);

        int start = Math.max(previousLevel, 150);

        init(hoe, "§bFarmer-Hacke §8[Diamant]", "FARMER_HOE_DIAMOND", start);

        return hoe;
    }

    // === SCHERE ===

    public static ItemStack createFarmerShears() {
        ItemStack shears = new ItemStack(Material.SHEARS);

        init(shears, "§aFarmer-Schere", "FARMER_SHEARS", 1);

        return shears;
    }

    // === INIT ===

    private static void init(ItemStack item, String name, String type, int level) {

        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(name);

        meta.setLore(List.of(
                "§7Tool-Level: §e" + level,
                "§7XP: §a" + 0,
                "§7Work Speed: §8–",
                "§7Haltbarkeit: §a+0"));

        // The meta must be stored before ToolMeta.set, which reads the meta from the item again;
        // storing this copy afterwards would drop the type, level and XP keys.
        item.setItemMeta(meta);

        // Metadaten setzen
        ToolMeta.set(item, type, level, 0);
    }

}
