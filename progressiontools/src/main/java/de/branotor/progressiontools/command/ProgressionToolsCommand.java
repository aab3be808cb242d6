/*
 * Runs the /pt command. "reload" reloads the plugin for admins, and "give" is handed to
 * GiveCommand. Any other use lets an admin in survival mode change the level or XP of the
 * progression tool in the main hand. The tool word must match the tool's stored type, which sets
 * the maximum level; excess XP is then turned into level-ups and saved through ToolMeta. Haste,
 * the damage cap and the lore are rebuilt from the new level, and every branch returns true so
 * Bukkit never prints its own usage text.
 */
package de.branotor.progressiontools.command;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.enchant.WorkSpeedEnchant;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.util.ToolConstants;
import de.branotor.progressiontools.util.ToolXpUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ProgressionToolsCommand implements CommandExecutor {

    private final Main plugin;
    private final GiveCommand give;

    public ProgressionToolsCommand(Main plugin) {
        this.plugin = plugin;
        this.give = new GiveCommand(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // /pt reload
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("progressiontools.admin")) {
                sender.sendMessage("§cKeine Rechte.");
                return true;
            }
            plugin.reloadEverything();
            sender.sendMessage("§aProgressionTools neu geladen.");
            return true;
        }

        // /pt give <item-id> [spieler]: also from the console, which names the target
        if (args.length >= 1 && args[0].equalsIgnoreCase("give")) {
            return give.handle(sender, args);
        }

        // prüfen ob Spieler
        if (!(sender instanceof Player p)) {
            sender.sendMessage("Nur Spieler.");
            return true;
        }

        // Setting level and XP by hand is an admin edit, like /ptedit.
        if (!p.hasPermission("progressiontools.admin")) {
            p.sendMessage("§cKeine Rechte.");
            return true;
        }

        // nur im Survival
        if (p.getGameMode() != GameMode.SURVIVAL) {
            p.sendMessage("§cNur im Survival.");
            return true;
        }

        // Expects exactly a tool word, a subcommand and an integer, e.g. "/pt minerpickaxe addxp
        // 50".
        if (args.length != 3) {
            p.sendMessage("§c/pt <tool> <toollevel|setxp|addxp> <zahl>");
            return true;
        }

        ItemStack tool = p.getInventory().getItemInMainHand();
        if (!ToolMeta.isTool(tool)) {
            p.sendMessage("§cKein Progression-Tool in der Hand.");
            return true;
        }

        String type = ToolMeta.getType(tool);
        // A tool with no stored type ends the command without any message.
        if (type == null) return true;

        // A result of 0 means the tool word does not fit the held tool's type, so the same call
        // gives both the mismatch check and the cap.
        int max = getMaxLevel(args[0], type);
        if (max <= 0) {
            p.sendMessage("§cDieses Tool passt nicht zu deinem Item in der Hand.");
            return true;
        }

        int value;
        try {
            value = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            p.sendMessage("§cUngültige Zahl.");
            return true;
        }

        int level = ToolMeta.getLevel(tool);
        double xp = ToolMeta.getXp(tool);

        switch (args[1].toLowerCase()) {
            case "toollevel" -> {
                // The level is clamped to 1..max and the XP is reset, e.g. value 99 with max 10
                // gives level 10 with 0 XP.
                level = Math.max(1, Math.min(value, max));
                xp = 0;
            }
            // A negative value counts as 0 here and in addxp, so "addxp -5" leaves the XP
            // unchanged.
            case "setxp" -> xp = Math.max(0, value);
            case "addxp" -> xp += Math.max(0, value);
            default -> {
                p.sendMessage("§cUnbekannter Subcommand. Nutze: toollevel, setxp, addxp");
                return true;
            }
        }

        // after xp change → auto level-up
        while (level < max && xp >= ToolXpUtil.xpForNext(level)) {
            // Each pass pays the cost of the level being left, then raises the level. If
            // xpForNext(1) were 100 and xpForNext(2) were 120, level 1 with 250 XP would end at
            // level 3 with 30 XP. The loop stops at max, so the leftover XP can stay above the
            // threshold.
            xp -= ToolXpUtil.xpForNext(level);
            level++;
        }

        // The level is saved before the effects and lore below are built from it.
        ToolMeta.set(tool, type, level, xp);

        // Apply Haste (außer FARMER_SHEARS)
        p.removePotionEffect(PotionEffectType.HASTE);
        // Haste has just been removed from the player, so shears, or a level with no haste, leave
        // no Haste at all.
        if (!type.equals("FARMER_SHEARS")) {
            int haste = WorkSpeedEnchant.getHasteLevel(level);
            if (haste > 0) {
                // The effect lasts Integer.MAX_VALUE ticks, is ambient and shows neither particles
                // nor an icon. It belongs to the player, not to the item.
                p.addPotionEffect(new PotionEffect(
                        PotionEffectType.HASTE,
                        Integer.MAX_VALUE,
                        haste - 1,   // Amplifier → Level - 1
                        true,
                        false,
                        false
                ));
            }
        }

        // Apply Durability Bonus
        if (tool.getItemMeta() instanceof Damageable dmg) {
            int vanillaMax = tool.getType().getMaxDurability();
            int bonus = WorkSpeedEnchant.getDurabilityBonus(level);
            int allowedMaxDamage = vanillaMax + bonus;

            // Damage is only lowered, never raised. For example, vanillaMax 250 with bonus 50 caps
            // the damage at 300.
            if (dmg.getDamage() > allowedMaxDamage) {
                dmg.setDamage(allowedMaxDamage);
            }
            // getItemMeta returns a copy, so the changed meta must be written back to take effect.
            tool.setItemMeta(dmg);
        }

        // Lore aktualisieren
        List<String> lore = new ArrayList<>();
        // The lore is rebuilt from scratch, which drops any earlier lore lines. XP values are
        // truncated to whole numbers for display.
        lore.add("§7Tool-Level: §e" + level + "§7 / §f" + max);
        lore.add("§7XP: §a" + (int) xp + "§7 / §f" + (int) ToolXpUtil.xpForNext(level));
        lore.add("§7Work Speed: " + (type.equals("FARMER_SHEARS") ? "§8–" : "§bHaste"));
        lore.add("§7Haltbarkeit: §a+" + WorkSpeedEnchant.getDurabilityBonus(level));

        // The meta is fetched again after the durability write, so the damage set above is kept.
        ItemMeta meta = tool.getItemMeta();
        meta.setLore(lore);
        tool.setItemMeta(meta);

        p.sendMessage("§aTool aktualisiert.");
        return true;
    }

    /**
     * Matches the tool word (any case) against the stored type (exact case) and returns that
     * type's max level. Any mismatch returns 0, e.g. "minerpickaxe" with LUMBERJACK_WOOD.
     */
    private int getMaxLevel(String arg, String type) {
        return switch (arg.toLowerCase()) {
            case "minerpickaxe" -> switch (type) {
                case "MINER_WOOD" -> ToolConstants.MINER_WOOD_MAX_LEVEL;
                case "MINER_STONE" -> ToolConstants.MINER_STONE_MAX_LEVEL;
                case "MINER_DIAMOND" -> ToolConstants.MINER_DIAMOND_MAX_LEVEL;
                default -> 0;
            };
            case "lumberjackaxe" -> switch (type) {
                case "LUMBERJACK_WOOD" -> ToolConstants.WOOD_MAX_LEVEL;
                case "LUMBERJACK_STONE" -> ToolConstants.STONE_MAX_LEVEL;
                case "LUMBERJACK_DIAMOND" -> ToolConstants.DIAMOND_MAX_LEVEL;
                default -> 0;
            };
            case "farmerhoe" -> switch (type) {
                case "FARMER_HOE_WOOD" -> ToolConstants.FARMER_HOE_WOOD_MAX_LEVEL;
                case "FARMER_HOE_STONE" -> ToolConstants.FARMER_HOE_STONE_MAX_LEVEL;
                case "FARMER_HOE_DIAMOND" -> ToolConstants.FARMER_HOE_DIAMOND_MAX_LEVEL;
                default -> 0;
            };
            case "farmershears" -> type.equals("FARMER_SHEARS") ? ToolConstants.FARMER_SHEARS_MAX_LEVEL : 0;
            default -> 0;
        };
    }
}
