/*
 * Grants tool XP to farmer hoes and shears held in the main hand by survival players who have the
 * FARMER class in the progression hook. Hoes earn XP for breaking crops, and shears for breaking
 * vines, leaves and similar blocks or for shearing sheep. Both handlers filter the event and then
 * call gainXp. It adds one XP, levels the tool up to a per-type cap and writes type, level and XP
 * back through ToolMeta. It then refreshes a short Haste effect for hoes, limits the stored damage
 * and rewrites the item's lore.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progression.skill.SkillType;
import de.branotor.progressiontools.enchant.WorkSpeedEnchant;
import de.branotor.progressiontools.hook.ProgressionHook;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.util.ToolXpUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ToolXpFarmerListener implements Listener {

    /**
     * Answers whether a player has a given skill class; every XP gain depends on it.
     */
    private final ProgressionHook hook;

    public ToolXpFarmerListener(ProgressionHook hook){
        this.hook = hook;
    }

    // ─────────────────────────────────────────────
    // HOE / SCHEREN XP (Blockbreak)
    // ─────────────────────────────────────────────
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e){

        Player p = e.getPlayer();
        if (p.getGameMode() != GameMode.SURVIVAL) return;

        ItemStack tool = p.getInventory().getItemInMainHand();
        if (!ToolMeta.isTool(tool)) return;

        String type = ToolMeta.getType(tool);
        if (type == null) return;

        // Hoe and shears types are matched by exact name, so any other plugin tool leaves the
        // event alone.
        boolean isHoe = type.equals("FARMER_HOE_WOOD")
                || type.equals("FARMER_HOE_STONE")
                || type.equals("FARMER_HOE_DIAMOND");

        boolean isShears = type.equals("FARMER_SHEARS");

        if (!isHoe && !isShears) return;
        if (!hook.hasClass(p, SkillType.FARMER)) return;

        Material block = e.getBlock().getType();

        // Any material whose name ends in _LEAVES counts, so every leaf variant qualifies without
        // being listed.
        boolean validShears =
                isShears && (
                        block == Material.VINE ||
                                block == Material.GLOW_LICHEN ||
                                block == Material.COBWEB ||
                                block.name().endsWith("_LEAVES") ||
                                block == Material.FERN
                );

        // Crops are matched by material only, not by growth stage, so breaking an unripe crop also
        // gives XP.
        boolean validHoe =
                isHoe && (
                        block == Material.WHEAT ||
                                block == Material.CARROTS ||
                                block == Material.POTATOES ||
                                block == Material.BEETROOTS ||
                                block.name().endsWith("_CROPS")
                );

        if (!validShears && !validHoe) return;

        gainXp(p, tool, type, isHoe);
    }

    // ─────────────────────────────────────────────
    // SCHAFE SCHEREN
    // ─────────────────────────────────────────────
    @EventHandler(ignoreCancelled = true)
    public void onShear(PlayerShearEntityEvent e){

        // Only sheep count; shearing other entities gives no XP.
        if (!(e.getEntity() instanceof Sheep)) return;

        Player p = e.getPlayer();
        if (p.getGameMode() != GameMode.SURVIVAL) return;

        ItemStack tool = p.getInventory().getItemInMainHand();
        if (!ToolMeta.isTool(tool)) return;

        String type = ToolMeta.getType(tool);
        if (!"FARMER_SHEARS".equals(type)) return;

        if (!hook.hasClass(p, SkillType.FARMER)) return;

        // isHoe is false here, so shearing never grants Haste.
        gainXp(p, tool, type, false);
    }

    // ─────────────────────────────────────────────
    // MAX LEVEL
    // ─────────────────────────────────────────────
    private int maxForType(String type){

        // Returns the level cap for each type, and 0 for unknown types, which makes gainXp do
        // nothing. The hoe caps of 50 and 150 equal the levels the hoe upgrade listeners require,
        // so a hoe must be maxed before it can be upgraded.
        return switch(type){

            case "FARMER_HOE_WOOD" -> 50;
            case "FARMER_HOE_STONE" -> 150;
            case "FARMER_HOE_DIAMOND" -> 300;

            case "FARMER_SHEARS" -> 150;

            default -> 0;
        };
    }

    // ─────────────────────────────────────────────
    // XP VERGABE
    // ─────────────────────────────────────────────
    private void gainXp(Player p, ItemStack tool, String type, boolean isHoe){

        int level = ToolMeta.getLevel(tool);
        double xp = ToolMeta.getXp(tool);

        int max = maxForType(type);
        if (max <= 0) return;

        // Every qualifying action is worth exactly one XP.
        xp += 1.0;

        // The loop carries leftover XP through several levels in one call and stops at the cap,
        // after which XP keeps growing without further levels. Example: if xpForNext(3) were 10, a
        // level 3 tool holding 9.0 XP reaches 10.0 and ends at level 4 with 0.0.
        while (level < max && xp >= ToolXpUtil.xpForNext(level)) {
            xp -= ToolXpUtil.xpForNext(level);
            level++;
        }

        // The new level and XP are stored first, and the Haste, durability and lore steps below
        // use that same level.
        ToolMeta.set(tool, type, level, xp);

        // ─── HASTE ───
        // Vorherigen Effekt entfernen
        p.removePotionEffect(PotionEffectType.HASTE);

        // Haste is removed for shears as well, but only hoes get a new one: 40 ticks (two
        // seconds), with amplifier haste - 1 because amplifiers count from zero, ambient, and
        // without particles or icon.
        if (isHoe) {
            int haste = WorkSpeedEnchant.getHasteLevel(level);
            if (haste > 0) {
                p.addPotionEffect(new PotionEffect(
                        PotionEffectType.HASTE,
                        40,
                        haste - 1,
                        true,
                        false,
                        false
                ));
            }
        }

        // ─── HALTBARKEIT: kappen statt addieren ───
        if (tool.getItemMeta() instanceof Damageable dmg) {
            int vanilla = tool.getType().getMaxDurability();
            int bonus = WorkSpeedEnchant.getDurabilityBonus(level);

            // Limits the stored damage to vanilla + bonus; for example, vanilla 59 and bonus 20
            // cap the damage at 79.
            dmg.setDamage(Math.min(dmg.getDamage(), vanilla + bonus));
            // The damage is saved before the lore step reads the meta again, so the lore write
            // below keeps this change.
            tool.setItemMeta(dmg);
        }

        // The lore is rebuilt on every gain and replaces any previous lines; XP values are shown
        // truncated to whole numbers.
        List<String> lore = new ArrayList<>();
        lore.add("§7Tool-Level: §e" + level + "§7 / §f" + max);
        // At the cap, this still shows xpForNext of the capped level, which the loop no longer
        // tries to reach.
        lore.add("§7XP: §a" + (int)xp + "§7 / §f" + (int)ToolXpUtil.xpForNext(level));
        lore.add("§7Work Speed: " + (isHoe ? "§bHaste" : "§8–"));
        lore.add("§7Haltbarkeit: §a+" + WorkSpeedEnchant.getDurabilityBonus(level));

        ItemMeta meta = tool.getItemMeta();
        meta.setLore(lore);
        tool.setItemMeta(meta);
    }
}
