/*
 * Shows the upgraded tool in the anvil's result slot when the left item is a plugin tool and the
 * right stack satisfies an upgrade rule from the plugin config for that tool's type and level.
 * ToolFactory builds the result for the rule's target type at the same level, so the tool's
 * progress carries over. Taking the result out is handled by ToolUpgradeApplyListener.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.UpgradeRule;
import de.branotor.progressiontools.item.ToolFactory;
import de.branotor.progressiontools.item.ToolMeta;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

public final class ToolUpgradePrepareListener implements Listener {

    private final Main plugin;

    public ToolUpgradePrepareListener(Main plugin) { this.plugin = plugin; }

    @EventHandler
    public void onPrepare(PrepareAnvilEvent e) {
        AnvilInventory inv = e.getInventory();
        ItemStack left = inv.getItem(0);
        ItemStack right = inv.getItem(1);
        if (left == null || right == null) return;

        if (!ToolMeta.isTool(left)) return;
        String fromType = ToolMeta.getType(left);
        if (fromType == null) return;

        int level = ToolMeta.getLevel(left);

        UpgradeRule rule = plugin.configs().findUpgrade(fromType, level, right.getType(), right.getAmount());
        // Without a matching rule, the result is left as the anvil computed it.
        if (rule == null) return;

        e.setResult(ToolFactory.createByType(plugin, rule.toType(), level));
    }
}
