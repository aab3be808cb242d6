/*
 * Builds the miner pickaxes in three tiers with a colored name, a starting lore and the tool
 * metadata. The wooden tier starts at level 1. Stone and diamond start at 250 and 500 unless a
 * higher previous level is carried over, and XP starts at 0.
 */
package de.branotor.progressiontools.item;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ToolFactoryMiner {

    public static ItemStack createMinerWoodPickaxe() {

        ItemStack pick = new ItemStack(Material.WOODEN_PICKAXE);

        initMeta(pick, "§aMiner-Spitzhacke", "MINER_WOOD", 1, 0);
        return pick;
    }

    public static ItemStack createMinerStonePickaxe(int previousLevel) {

        ItemStack pick = new ItemStack(Material.STONE_PICKAXE);

        // mindestens Level 250, ein höheres Holz-Level wird übernommen
        int startLevel = Math.max(previousLevel, 250);

        initMeta(pick, "§7Miner-Spitzhacke §8[Stein]", "MINER_STONE", startLevel, 0);
        return pick;
    }

    public static ItemStack createMinerDiamondPickaxe(int previousLevel) {

        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);

        // mindestens Level 500, ein höheres Stein-Level wird übernommen
        int startLevel = Math.max(previousLevel, 500);

        initMeta(pick, "§bMiner-Spitzhacke §8[Diamant]", "MINER_DIAMOND", startLevel, 0);
        return pick;
    }

    /**
     * The lore lines show the start level, zero XP and neutral speed and durability values. The
     * meta is stored before ToolMeta.set, which fetches it again from the item, so this order
     * keeps both the lore and the keys.
     */
    private static void initMeta(
            ItemStack item,
            String name,
            String type,
            int level,
            double xp) {

        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);

        meta.setLore(List.of(
                "§7Tool-Level: §e" + level,
                "§7XP: §a" + 0,
                "§7Work Speed: §8–",
                "§7Haltbarkeit: §a+0"));

        item.setItemMeta(meta);

        ToolMeta.set(item, type, level, xp);
    }

}
