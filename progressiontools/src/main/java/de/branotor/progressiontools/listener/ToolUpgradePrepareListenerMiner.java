/*
 * Fills the anvil's result slot for the two hard-coded miner pickaxe upgrades and carries the tool
 * level over to the new pickaxe. MINER_WOOD from level 250 with at least 50 cobblestone yields the
 * stone pickaxe. MINER_STONE from level 500 with at least 10 diamond blocks yields the diamond
 * one. Other inputs leave the result as it was.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.item.ToolFactoryMiner;
import de.branotor.progressiontools.item.ToolMeta;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

public class ToolUpgradePrepareListenerMiner implements Listener {

    @EventHandler
    public void onPrepare(PrepareAnvilEvent e) {

        AnvilInventory inv = e.getInventory();

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (left == null || right == null) return;

        if (!ToolMeta.isTool(left)) return;

        // A null type matches neither branch, because the constants call equals.
        String type = ToolMeta.getType(left);
        int level = ToolMeta.getLevel(left);

        // ═══════════════════════════════
        // WOOD → STONE
        // ═══════════════════════════════
        if ("MINER_WOOD".equals(type)
                && level >= 250
                && right.getType() == Material.COBBLESTONE
                && right.getAmount() >= 50) {

            // Example: a level 260 MINER_WOOD with 64 cobblestone shows a level 260 stone pickaxe;
            // the cobblestone is only taken when the result is clicked.
            e.setResult(ToolFactoryMiner.createMinerStonePickaxe(level));
            return;
        }

        // ═══════════════════════════════
        // STONE → DIAMOND
        // ═══════════════════════════════
        if ("MINER_STONE".equals(type)
                && level >= 500
                && right.getType() == Material.DIAMOND_BLOCK
                && right.getAmount() >= 10) {

            e.setResult(ToolFactoryMiner.createMinerDiamondPickaxe(level));
        }
    }
}
