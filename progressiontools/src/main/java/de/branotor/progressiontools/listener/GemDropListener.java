/*
 * Adds a random configured gem to the drops of a mob killed by a player, when drops are enabled in
 * the gems config and a percentage roll succeeds; the gem id is picked uniformly from
 * mob_drops.gems and turned into an item with GemItem.create.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.GemDefinition;
import de.branotor.progressiontools.gem.GemItem;

import java.util.List;
import java.util.Random;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listener für Gem-Drops von Mobs, die von Spielern getötet wurden.
 */
public final class GemDropListener implements Listener {
    private final Main plugin;
    private final Random random = new Random();

    public GemDropListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onDeath(EntityDeathEvent e) {
        Player killer = e.getEntity().getKiller();
        if (killer == null) return; // Spieler-Kill

        YamlConfiguration gemsCfg = plugin.configs().gems();
        if (gemsCfg == null) return;

        // Check if gem drops are enabled
        boolean enabled = gemsCfg.getBoolean("mob_drops.enabled", false);
        if (!enabled) return;

        // Chance prüfen
        double chance = gemsCfg.getDouble("mob_drops.chance", 0.50) / 100.0; // 0.50% = wirklich sehr selten
        // The config value is a percentage, divided by 100 above: the default 0.50 gives 0.005, so
        // a roll of 0.004 drops and 0.006 does not, while 100 lets every kill pass.
        if (random.nextDouble() > chance) return;

        // Zufälligen Gem vergeben
        List<String> gemIds = gemsCfg.getStringList("mob_drops.gems");
        if (gemIds == null || gemIds.isEmpty()) return;

        // Each listed id has equal odds; an id with no matching definition ends the event without
        // a drop rather than rolling again.
        String randomGemId = gemIds.get(random.nextInt(gemIds.size()));
        GemDefinition def = plugin.configs().gem(randomGemId);
        if (def == null) return;

        ItemStack gemItem = GemItem.create(plugin, def);
        if (gemItem == null) return;

        e.getDrops().add(gemItem);
    }
}
