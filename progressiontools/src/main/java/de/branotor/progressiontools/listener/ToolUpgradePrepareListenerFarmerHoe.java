/*
 * Fills the anvil's result slot for the two hard-coded farmer hoe upgrades and keeps the hoe's
 * level on the new tool. A wooden hoe from level 50 with at least 25 cobblestone becomes a stone
 * hoe. A stone hoe from level 150 with at least 3 diamond blocks becomes a diamond hoe. Any other
 * input leaves the result untouched.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.item.ToolFactoryFarmer;
import de.branotor.progressiontools.item.ToolMeta;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

public class ToolUpgradePrepareListenerFarmerHoe implements Listener {

    @EventHandler
    public void onPrepare(PrepareAnvilEvent e) {

        AnvilInventory inv = e.getInventory();

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (left == null || right == null) return;

        if (!ToolMeta.isTool(left)) return;

        // A null type matches no branch, since equals is called on the constants.
        String type = ToolMeta.getType(left);
        int level = ToolMeta.getLevel(left);

        // ═════════════════════════════════════
        // UPGRADE: WOOD → STONE
        // ═════════════════════════════════════
        if ("FARMER_HOE_WOOD".equals(type)
                && level >= 50
                && right.getType() == Material.COBBLESTONE
                && right.getAmount() >= 25) {

            // The 50 equals the wooden hoe's XP cap in ToolXpFarmerListener, so only a fully
            // levelled wooden hoe qualifies; a level 50 wooden hoe becomes a level 50 stone hoe.
            e.setResult(ToolFactoryFarmer.createFarmerHoeStone(level));
            return;
        }

        // ═════════════════════════════════════
        // UPGRADE: STONE → DIAMOND
        // ═════════════════════════════════════
        if ("FARMER_HOE_STONE".equals(type)
                && level >= 150
                && right.getType() == Material.DIAMOND_BLOCK
                && right.getAmount() >= 3) {

            // Likewise, 150 is the stone hoe's XP cap, so the diamond hoe starts at level 150.
            e.setResult(ToolFactoryFarmer.createFarmerHoeDiamond(level));
        }
    }
}
