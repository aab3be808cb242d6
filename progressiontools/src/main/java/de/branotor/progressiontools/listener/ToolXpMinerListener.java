/*
 * Grants fixed mining XP to MINER_ tools, separately from the configurable XpSource path. Each
 * survival break of an ore, stone or deepslate by a player with the miner class adds one XP,
 * levels the tool against ToolXpUtil.xpForNext and writes the result back through ToolMeta. The
 * new level then drives a short Haste effect and a clamp on item damage to a level-dependent
 * limit. It also drives a rewrite of the lore that shows level, XP, haste and durability bonus.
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ToolXpMinerListener implements Listener {

    private final ProgressionHook hook;

    public ToolXpMinerListener(ProgressionHook hook) {
        this.hook = hook;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {

        Player p = e.getPlayer();

        if (p.getGameMode() != GameMode.SURVIVAL) return;

        ItemStack tool = p.getInventory().getItemInMainHand();

        if (!ToolMeta.isTool(tool)) return;

        String type = ToolMeta.getType(tool);
        if (type == null || !type.startsWith("MINER_")) return;

        // Miner-Klasse prüfen
        if (!hook.hasClass(p, SkillType.MINER)) return;

        Material block = e.getBlock().getType();

        // Any material whose name ends in _ORE counts, e.g. DEEPSLATE_IRON_ORE or NETHER_GOLD_ORE,
        // plus plain STONE and DEEPSLATE; everything else earns nothing.
        if (!block.name().endsWith("_ORE")
                && block != Material.STONE
                && block != Material.DEEPSLATE) {
            return;
        }

        int level = ToolMeta.getLevel(tool);
        double xp = ToolMeta.getXp(tool);

        // Level cap by tier: MINER_WOOD 250, MINER_STONE 500, every other MINER_ type 1000.
        int max = type.equals("MINER_WOOD") ? 250
                : type.equals("MINER_STONE") ? 500
                : 1000;

        xp += 1;

        // The loop carries surplus XP across several levels; at the cap it stops, so XP keeps
        // growing without leveling. Example: at level 4 with xp one below xpForNext(4), the +1
        // reaches the threshold, leaving level 5 with xp 0.
        while (level < max && xp >= ToolXpUtil.xpForNext(level)) {
            xp -= ToolXpUtil.xpForNext(level);
            level++;
        }

        ToolMeta.set(tool, type, level, xp);

        int haste = WorkSpeedEnchant.getHasteLevel(level);

        // Any existing Haste is removed first, whatever its source, so the effect matches the
        // current tool level and lapses 40 ticks after the last qualifying break. The amplifier is
        // zero-based, so haste 2 becomes amplifier 1, shown without particles or icon.
        p.removePotionEffect(PotionEffectType.HASTE);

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

        // DURABILITY HARD CAP
        if (tool.getItemMeta() instanceof Damageable dmg) {

            int vanillaMax = tool.getType().getMaxDurability();
            int bonus = WorkSpeedEnchant.getDurabilityBonus(level);

            int allowed = vanillaMax + bonus;

            // Damage above the vanilla maximum plus the level bonus is pulled down to that sum;
            // lower damage is left unchanged.
            if (dmg.getDamage() > allowed) {
                dmg.setDamage(allowed);
            }

            tool.setItemMeta(dmg);
        }

        List<String> lore = new ArrayList<>();
        lore.add("§7Tool-Level: §e" + level + "§7 / §f" + max);
        lore.add("§7XP: §a" + (int) xp + "§7 / §f" + (int) ToolXpUtil.xpForNext(level));
        lore.add("§7Work Speed: " + (haste > 0 ? "§bHaste " + haste : "§8–"));
        lore.add("§7Haltbarkeit: §a+" + WorkSpeedEnchant.getDurabilityBonus(level));

        // The meta is read again after the durability write so that setting the lore keeps the
        // clamped damage. The lore is replaced in full on every qualifying break.
        ItemMeta meta = tool.getItemMeta();
        meta.setLore(lore);
        tool.setItemMeta(meta);
    }
}
