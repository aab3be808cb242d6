/*
 * Completes the two hard-coded miner upgrades on a click in the anvil's result slot: MINER_WOOD
 * with at least 50 cobblestone, and MINER_STONE with at least 10 diamond blocks. Only the type of
 * the left tool and the right material are checked here, not the tool level. On a match the click
 * is cancelled, a copy of the plugin-tool result goes to the player, the material count is removed
 * from the right slot, and the left tool and result slot are emptied.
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

public class ToolUpgradeApplyListenerMiner implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent e) {

        if (!(e.getInventory() instanceof AnvilInventory inv)) return;
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // Nur der Ergebnis-Slot des Ambosses, nicht Slot 2 des Spielerinventars
        if (e.getRawSlot() != 2) return;

        ItemStack result = e.getCurrentItem();
        if (result == null) return;

        // A result that is not a plugin tool is left to vanilla handling.
        if (!ToolMeta.isTool(result)) return;

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (left == null || right == null) return;

        // A null type matches neither branch, because equals is called on the constants.
        String oldType = ToolMeta.getType(left);

        // ═══════════════════════════════
        // WOOD → STONE
        // ═══════════════════════════════
        if ("MINER_WOOD".equals(oldType)
                && right.getType() == Material.COBBLESTONE
                && right.getAmount() >= 50) {

            // Cancelling keeps vanilla from also handing out the result, so the player receives
            // exactly one copy, dropped at the feet when the inventory is full.
            e.setCancelled(true);
            p.getInventory().addItem(result.clone()).values().forEach(rest -> p.getWorld().dropItemNaturally(p.getLocation(), rest));

            // Example: 64 cobblestone in the right slot leaves 14 after this call.
            consume(inv, 50);
            clearLeftAndResult(inv);
            return;
        }

        // ═══════════════════════════════
        // STONE → DIAMOND
        // ═══════════════════════════════
        if ("MINER_STONE".equals(oldType)
                && right.getType() == Material.DIAMOND_BLOCK
                && right.getAmount() >= 10) {

            e.setCancelled(true);
            p.getInventory().addItem(result.clone()).values().forEach(rest -> p.getWorld().dropItemNaturally(p.getLocation(), rest));

            consume(inv, 10);
            clearLeftAndResult(inv);
        }
    }

    /**
     * Subtracts amount from the right-slot stack; when that reaches zero or below, the slot is
     * emptied instead of holding a stack of size 0.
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
     * Removes the consumed tool and the displayed result so the upgrade cannot be taken again.
     */
    private void clearLeftAndResult(AnvilInventory inv) {

        inv.setItem(0, null);
        inv.setItem(2, null);
    }
}
