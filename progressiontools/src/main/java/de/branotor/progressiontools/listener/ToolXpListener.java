/*
 * Awards tool XP through configured XpSource entries for three player actions: breaking blocks,
 * shearing entities and killing entities. Each handler first requires a survival-mode player
 * holding a ToolMeta-marked tool that has a type in the main hand. It then walks the configured
 * sources in order and passes the first match to ToolProgressionService.addXp, so one event grants
 * XP from at most one source. Sources are filtered by event name (compared case-insensitively),
 * tool type, an optional skill class checked through the hook, and a block or entity filter.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.XpSource;
import de.branotor.progressiontools.hook.ProgressionHook;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.service.ToolProgressionService;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.ItemStack;

public final class ToolXpListener implements Listener {

    private final Main plugin;
    private final ProgressionHook hook;

    public ToolXpListener(Main plugin, ProgressionHook hook) {
        this.plugin = plugin;
        this.hook = hook;
    }

    /**
     * A break cancelled by an earlier handler earns no XP, because cancelled events never reach
     * this method.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        if (p.getGameMode() != GameMode.SURVIVAL) return; // nur Survival

        ItemStack tool = p.getInventory().getItemInMainHand();
        if (!ToolMeta.isTool(tool)) return;

        String type = ToolMeta.getType(tool);
        if (type == null) return;

        Material block = e.getBlock().getType();

        for (XpSource src : plugin.configs().xpSources()) {
            if (!src.enabled()) continue;
            if (!"block_break".equalsIgnoreCase(src.event())) continue;

            // The tool type is uppercased before the lookup, so toolTypes entries only match when
            // stored in upper case; for example, type "miner_wood" matches an entry "MINER_WOOD".
            if (!src.toolTypes().contains(type.toUpperCase())) continue;

            // Skill-Requirement (optional)
            if (src.requiredSkill() != null && !hook.hasClass(p, src.requiredSkill())) continue;

            // A source with no block matcher never fires for breaks. The entity handlers differ:
            // there a missing list means any entity.
            if (src.match() != null && src.match().matches(block)) {
                ToolProgressionService.addXp(plugin, p, tool, src.xp(), src.applyHaste());
                // Returning here stops the loop, so when several sources match, only the earliest
                // in config order pays out.
                return;
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onShear(PlayerShearEntityEvent e) {
        Player p = e.getPlayer();
        if (p.getGameMode() != GameMode.SURVIVAL) return;

        ItemStack tool = p.getInventory().getItemInMainHand();
        if (!ToolMeta.isTool(tool)) return;

        String type = ToolMeta.getType(tool);
        if (type == null) return;

        String entityType = e.getEntity().getType().name();

        for (XpSource src : plugin.configs().xpSources()) {
            if (!src.enabled()) continue;
            if (!"shear_entity".equalsIgnoreCase(src.event())) continue;
            if (!src.toolTypes().contains(type.toUpperCase())) continue;

            if (src.requiredSkill() != null && !hook.hasClass(p, src.requiredSkill())) continue;

            // A null entityTypes list accepts every entity; otherwise the enum name is compared in
            // upper case, e.g. SHEEP against an entry "SHEEP".
            if (src.entityTypes() == null || src.entityTypes().contains(entityType.toUpperCase())) {
                ToolProgressionService.addXp(plugin, p, tool, src.xp(), src.applyHaste());
                return;
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onKill(EntityDeathEvent e) {
        // getKiller is null unless a player made the kill, so deaths without a player killer give
        // no XP.
        Player p = e.getEntity().getKiller();
        if (p == null) return;
        if (p.getGameMode() != GameMode.SURVIVAL) return;

        ItemStack tool = p.getInventory().getItemInMainHand();
        if (!ToolMeta.isTool(tool)) return;

        String type = ToolMeta.getType(tool);
        if (type == null) return;

        String entityType = e.getEntityType().name();

        for (XpSource src : plugin.configs().xpSources()) {
            if (!src.enabled()) continue;
            if (!"entity_kill".equalsIgnoreCase(src.event())) continue;
            if (!src.toolTypes().contains(type.toUpperCase())) continue;

            if (src.requiredSkill() != null && !hook.hasClass(p, src.requiredSkill())) continue;

            if (src.entityTypes() == null || src.entityTypes().contains(entityType.toUpperCase())) {
                ToolProgressionService.addXp(plugin, p, tool, src.xp(), src.applyHaste());
                return;
            }
        }
    }
}
