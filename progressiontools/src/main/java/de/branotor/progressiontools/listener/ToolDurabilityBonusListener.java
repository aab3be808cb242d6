/*
 * Lowers the durability damage that plugin tools take in survival, using a level-based bonus from
 * the plugin config, so that on average a tool lasts as if it had vanillaMax + bonus durability.
 * The handler only ever keeps or lowers the damage. It runs at HIGHEST priority and skips
 * cancelled events, so it sees the amount that most other handlers have already set.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.item.ToolMeta;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.GameMode;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.ItemStack;

public final class ToolDurabilityBonusListener implements Listener {
    private final Main plugin;

    public ToolDurabilityBonusListener(Main plugin) {
        this.plugin = plugin;
    }

    // Reduziere den Schaden an Werkzeugen mit Haltbarkeitsbonus: jeder
    // Schadenspunkt wird nur mit der Wahrscheinlichkeit
    // vanillaMax / (vanillaMax + bonus) übernommen.  Vorab wird
    // sichergestellt, dass plugin und dessen Config gültig sind.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(PlayerItemDamageEvent e) {
        if (plugin == null || plugin.configs() == null) return;
        if (e.getPlayer().getGameMode()!= GameMode.SURVIVAL) return;
        ItemStack item = e.getItem();
        if (!ToolMeta.isTool(item)) return;
        int vanillaMax = item.getType().getMaxDurability();
        // Items without vanilla durability report a maximum of 0, and leaving here keeps that zero
        // out of the ratio below.
        if (vanillaMax <= 0) return;
        String type = ToolMeta.getType(item);
        if (type == null) return;
        int level = ToolMeta.getLevel(item);
        int bonus = plugin.configs().durabilityBonus(level);
        if (bonus <= 0) return;
        int dmg = e.getDamage();
        if (dmg <= 0) return;
        // Example: vanillaMax 250 and bonus 250 give p = 0.5, so a damage of 4 keeps 2 points on
        // average.
        double p = (double) vanillaMax / (vanillaMax + bonus);
        if (p >= 1.0) return;
        int kept = 0;
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // Each point is rolled on its own, so kept can be anywhere from 0 to dmg, and 0 leaves the
        // item undamaged.
        for (int i = 0; i < dmg; i++) {
            if (rnd.nextDouble() < p) kept++;
        }
        // The damage is only written back when the rolls changed it.
        if (kept != dmg) e.setDamage(kept);
    }
}
