/*
 * Awards armor XP when a survival player kills an entity. The kill counts only if the last damage
 * came from a player directly or from a projectile fired by a player. The XP comes from the first
 * enabled entity_kill source of the armor family that matches the entity type. It is split evenly
 * among the worn armor pieces that qualify.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.ToolDefinition;
import de.branotor.progressiontools.config.XpSource;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.service.ToolProgressionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

public final class ArmorXpListener implements Listener {

    private final Main plugin;

    public ArmorXpListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onKill(EntityDeathEvent e) {

        if (plugin == null || plugin.configs() == null)
            return;

        Player killer = e.getEntity().getKiller();
        if (killer == null)
            return;

        // Kills in creative, adventure or spectator mode earn nothing.
        if (killer.getGameMode() != GameMode.SURVIVAL)
            return;

        // For a projectile, the shooter only has to be a player; it is not compared with the
        // killer.
        if (!(e.getEntity().getLastDamageCause() instanceof EntityDamageByEntityEvent dmgBy))
            return;
        Object damager = dmgBy.getDamager();
        if (!(damager instanceof Player)) {
            if (!(damager instanceof Projectile proj))
                return;
            Object shooter = proj.getShooter();
            if (!(shooter instanceof Player))
                return;
        }

        XpSource src = null;
        // Entity type names are compared in upper case, so source entity lists must hold
        // upper-case names; a null list matches every type.
        String entityType = e.getEntityType().name().toUpperCase(Locale.ROOT);

        for (XpSource s : plugin.configs().xpSources()) {
            if (!s.enabled())
                continue;
            if (!"entity_kill".equalsIgnoreCase(s.event()))
                continue;
            if (!"armor".equalsIgnoreCase(s.family()))
                continue;
            if (s.entityTypes() != null && !s.entityTypes().contains(entityType))
                continue;
            src = s;
            break;
        }
        if (src == null)
            return;

        double totalXp = src.xp();
        if (totalXp <= 0)
            return;

        List<ItemStack> eligible = new ArrayList<>(4);

        ItemStack boots = killer.getInventory().getBoots();
        ItemStack leggings = killer.getInventory().getLeggings();
        ItemStack chest = killer.getInventory().getChestplate();
        ItemStack helmet = killer.getInventory().getHelmet();

        addIfEligible(eligible, boots, src);
        addIfEligible(eligible, leggings, src);
        addIfEligible(eligible, chest, src);
        addIfEligible(eligible, helmet, src);

        if (eligible.isEmpty())
            return;

        // Example: 10 XP with helmet, chestplate and boots eligible gives each piece about 3.33.
        double share = totalXp / eligible.size();
        boolean applyHaste = src.applyHaste();

        // Only the first eligible piece, checked in the order boots, leggings, chestplate, helmet,
        // goes through addXp; the others use addXpSilent.
        boolean first = true;
        for (ItemStack it : eligible) {
            if (first) {
                ToolProgressionService.addXp(plugin, killer, it, share, applyHaste);
                first = false;
            } else {
                ToolProgressionService.addXpSilent(plugin, killer, it, share, applyHaste);
            }
        }
    }

    /**
     * A piece qualifies when it is a progression tool whose configured family is armor and whose
     * upper-cased type id is listed in the source's tool types.
     */
    private void addIfEligible(List<ItemStack> out, ItemStack it, XpSource src) {
        if (it == null)
            return;
        if (!ToolMeta.isTool(it))
            return;

        String type = ToolMeta.getType(it);
        if (type == null)
            return;

        ToolDefinition def = plugin.configs().tool(type);
        if (def == null)
            return;

        if (!"armor".equalsIgnoreCase(def.family()))
            return;
        if (!src.toolTypes().contains(type.toUpperCase(Locale.ROOT)))
            return;

        out.add(it);
    }

}
