/*
 * Completes the two hard-coded farmer hoe upgrades when the anvil result is clicked: wooden to
 * stone with 25 cobblestone from level 50, and stone to diamond with 3 diamond blocks from level
 * 150. These thresholds are the same ones ToolUpgradePrepareListenerFarmerHoe uses to fill the
 * result slot. On a match the click is cancelled and the player gets a copy of the result. Exactly
 * the required material count is taken from the right slot, and the left tool and the result are
 * cleared.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.item.ToolMeta;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

public class ToolUpgradeApplyListenerFarmerHoe implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getInventory() instanceof AnvilInventory inv)) return;
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // Nur der Ergebnis-Slot des Ambosses, nicht Slot 2 des Spielerinventars
        if (e.getRawSlot() != 2) return;

        ItemStack result = e.getCurrentItem();
        if (result == null) return;
        // The result must itself be a plugin tool, so an ordinary anvil result is left to vanilla.
        if (!ToolMeta.isTool(result)) return;

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (left == null || right == null) return;

        // getType may return null; because equals is called on the constants below, a null type
        // simply matches neither branch.
        String oldType = ToolMeta.getType(left);
        int level = ToolMeta.getLevel(left);

        // ═════════════════════════════════════
        // UPGRADE: WOOD → STONE
        // ═════════════════════════════════════
        if ("FARMER_HOE_WOOD".equals(oldType)
                && level >= 50
                && right.getType() == Material.COBBLESTONE
                && right.getAmount() >= 25) {

            // Cancelling keeps vanilla from also handing out the result, so the player receives
            // exactly one copy, dropped at the feet when the inventory is full.
            e.setCancelled(true);
            p.getInventory().addItem(result.clone()).values().forEach(rest -> p.getWorld().dropItemNaturally(p.getLocation(), rest));

            consume(inv, 25);
            clearLeftAndResult(inv);
            // Once one upgrade has been applied, the click is finished.
            return;
        }

        // ═════════════════════════════════════
        // UPGRADE: STONE → DIAMOND
        // ═════════════════════════════════════
        if ("FARMER_HOE_STONE".equals(oldType)
                && level >= 150
                && right.getType() == Material.DIAMOND_BLOCK
                && right.getAmount() >= 3) {

            e.setCancelled(true);
            p.getInventory().addItem(result.clone()).values().forEach(rest -> p.getWorld().dropItemNaturally(p.getLocation(), rest));

            // Only the 3 required blocks are taken; for example, 5 diamond blocks leave 2 in the
            // right slot.
            consume(inv, 3);
            clearLeftAndResult(inv);
        }
    }

    /**
     * Removes amount from the right-slot stack and empties the slot when nothing would remain;
     * both callers have already checked that the stack holds at least amount.
     */
    private void consume(AnvilInventory inv, int amount) {

        ItemStack right = inv.getItem(1);
        if (right == null) return;

        int rest = right.getAmount() - amount;

        if (rest > 0) {
            right.setAmount(rest);
            inv.setItem(1, right);
        } else {
            inv.setItem(1, null);
        }
    }

    /**
     * Clears the upgraded tool and the shown result so neither can be taken a second time.
     */
    private void clearLeftAndResult(AnvilInventory inv) {

        inv.setItem(0, null);
        inv.setItem(2, null);
    }
}
