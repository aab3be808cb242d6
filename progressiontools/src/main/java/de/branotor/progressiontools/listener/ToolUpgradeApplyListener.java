/*
 * Completes a config-driven tool upgrade when a player clicks the anvil's result slot. It checks
 * the left tool and right material again against plugin.configs().findUpgrade, the same lookup the
 * prepare step uses. Only then does it cancel the click, give the player a copy of the result, and
 * remove the left tool, the rule's amount of material and the result from the anvil.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.UpgradeRule;
import de.branotor.progressiontools.item.ToolMeta;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

public final class ToolUpgradeApplyListener implements Listener {

    private final Main plugin;

    public ToolUpgradeApplyListener(Main plugin) { this.plugin = plugin; }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getInventory() instanceof AnvilInventory inv)) return;
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // Nur der Ergebnis-Slot des Ambosses, nicht Slot 2 des Spielerinventars
        if (e.getRawSlot() != 2) return;

        ItemStack result = e.getCurrentItem();
        if (result == null) return;

        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (left == null || right == null) return;
        if (!ToolMeta.isTool(left)) return;

        String oldType = ToolMeta.getType(left);
        if (oldType == null) return;
        int level = ToolMeta.getLevel(left);

        // The rule is checked again on the current slots, so only a click whose inputs still match
        // an upgrade is taken over here; any other click falls through to vanilla handling.
        UpgradeRule rule = plugin.configs().findUpgrade(oldType, level, right.getType(), right.getAmount());
        if (rule == null) return;

        if (!ToolMeta.isTool(result)) return;

        // Cancelling stops vanilla from handing out the result or using up the inputs. The player
        // gets a copy directly instead, dropped at the feet when the inventory is full.
        e.setCancelled(true);
        p.getInventory().addItem(result.clone()).values().forEach(rest -> p.getWorld().dropItemNaturally(p.getLocation(), rest));

        consume(inv, rule.amount());
        // The left tool is used up entirely because the result replaces it.
        inv.setItem(0, null);
        inv.setItem(2, null);
    }

    /**
     * Takes amount items from the right slot and empties the slot when nothing would remain.
     * Example: 30 cobblestone with amount 25 leaves 5, and with amount 30 the slot is cleared.
     */
    private void consume(AnvilInventory inv, int amount) {
        ItemStack right = inv.getItem(1);
        if (right == null) return;
        int rest = right.getAmount() - amount;
        if (rest > 0) { right.setAmount(rest); inv.setItem(1, right); }
        else inv.setItem(1, null);
    }
}
