/*
 * Runs the /ptedit admin command on the progression tool held in the main hand. "show" reports the
 * type, level, XP, XP needed, Haste and durability bonus, all taken from the plugin config. The
 * four set and add subcommands change the stored level or XP, which ToolMeta.set saves before
 * ToolLoreUtil.apply rewrites the item. The level bounds come from the tool's ToolDefinition.
 * Unlike /pt, there is no game mode check and no Haste or damage update.
 */
package de.branotor.progressiontools.command;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.ToolDefinition;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.util.ToolLoreUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class ToolEditCommand implements CommandExecutor {

    private final Main plugin;

    public ToolEditCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("Nur Spieler.");
            return true;
        }

        if (!p.hasPermission("progressiontools.admin")) {
            p.sendMessage(plugin.configs().msg("no_permission"));
            return true;
        }

        // The subcommand is checked before the held item is read.
        if (args.length < 1) {
            usage(p);
            return true;
        }

        ItemStack tool = p.getInventory().getItemInMainHand();
        if (!ToolMeta.isTool(tool)) {
            p.sendMessage("§cHalte ein ProgressionTool in der Hand.");
            return true;
        }

        String type = ToolMeta.getType(tool);
        int level = ToolMeta.getLevel(tool);
        double xp = ToolMeta.getXp(tool);

        ToolDefinition def = plugin.configs().tool(type);
        // Without a definition there is no upper bound and the minimum is 1. A configured minimum
        // below 1 is also raised to 1.
        int max = (def == null) ? Integer.MAX_VALUE : def.maxLevel();
        int min = (def == null) ? 1 : Math.max(1, def.minLevel());

        switch (args[0].toLowerCase()) {
            case "show" -> {
                double need = plugin.configs().xpForNext(level);
                // Haste is shown only when a definition exists and enables it, while the
                // durability bonus is shown in every case.
                int haste = (def != null && def.hasteEnabled()) ? plugin.configs().hasteLevel(level) : 0;
                int dura = plugin.configs().durabilityBonus(level);

                p.sendMessage("§7Type: §f" + type);
                p.sendMessage("§7Level: §e" + level + "§7 / §f" + max);
                p.sendMessage("§7XP: §a" + (int) xp + "§7 / §f" + (int) need);
                p.sendMessage("§7Haste: §b" + haste);
                p.sendMessage("§7DurabilityBonus: §a+" + dura);
                // "show" returns here and leaves the item untouched.
                return true;
            }

            case "setxp" -> {
                if (args.length != 2) { usage(p); return true; }
                // NaN is the marker from parseDouble, which has already told the player about the
                // error.
                double v = parseDouble(p, args[1]);
                if (Double.isNaN(v)) return true;
                xp = Math.max(0.0, v);
            }

            case "addxp" -> {
                if (args.length != 2) { usage(p); return true; }
                double v = parseDouble(p, args[1]);
                if (Double.isNaN(v)) return true;
                // Negative amounts are allowed, but the total never goes below 0, e.g. 30 XP with
                // -50 added gives 0.
                xp = Math.max(0.0, xp + v);
            }

            case "setlevel" -> {
                if (args.length != 2) { usage(p); return true; }
                int v = parseInt(p, args[1]);
                // Integer.MIN_VALUE is the marker from parseInt after its error message.
                if (v == Integer.MIN_VALUE) return true;
                level = clamp(v, min, max);
                xp = 0.0;
            }

            case "addlevel" -> {
                if (args.length != 2) { usage(p); return true; }
                int v = parseInt(p, args[1]);
                if (v == Integer.MIN_VALUE) return true;
                // The level is clamped after the amount is added, e.g. level 5 with -10 added and
                // min 1 gives level 1, and the XP is reset.
                level = clamp(level + v, min, max);
                xp = 0.0;
            }

            default -> {
                usage(p);
                return true;
            }
        }

        // XP is saved as given and never turned into levels, so "setxp 10000" keeps the current
        // level.
        ToolMeta.set(tool, type, level, xp);
        ToolLoreUtil.apply(plugin, tool);

        p.sendMessage("§aAktualisiert. §7Level: §e" + level + "§7, XP: §a" + (int) xp);
        return true;
    }

    private void usage(Player p) {
        p.sendMessage("§7/ptedit show");
        p.sendMessage("§7/ptedit setxp <wert>");
        p.sendMessage("§7/ptedit addxp <wert>");
        p.sendMessage("§7/ptedit setlevel <wert>");
        p.sendMessage("§7/ptedit addlevel <wert>");
    }

    /**
     * The minimum is checked first, so when min is greater than max every value below min returns
     * min.
     */
    private int clamp(int v, int min, int max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    /**
     * Returns Integer.MIN_VALUE after messaging the player, and callers treat that value as a
     * failure.
     */
    private int parseInt(Player p, String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            p.sendMessage("§cKeine Zahl.");
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Returns NaN after messaging the player, and callers check for it with Double.isNaN.
     */
    private double parseDouble(Player p, String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            p.sendMessage("§cKeine Zahl.");
            return Double.NaN;
        }
    }
}
