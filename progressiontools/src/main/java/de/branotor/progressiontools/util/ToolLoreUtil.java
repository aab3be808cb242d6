package de.branotor.progressiontools.util;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.ToolDefinition;
import de.branotor.progressiontools.item.ToolMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ToolLoreUtil {
    private ToolLoreUtil() {}

    /**
     * Sets display name and lore of the tool from the tool's lore template,
     * falling back to {@code plugin.configs().balance()}.lore.default.
     *
     * <p>IMPORTANT: This method preserves all existing lore lines that are not managed by ProgressionTools.
     * It replaces ONLY the ProgressionTools-managed part of the tool lore.
     *
     * <p>Supported placeholders:
     * {type} {family} {level} {max} {xp} {xp_int} {xp_next} {xp_next_int}
     * {haste} {haste_text} {durability_bonus}
     */
    public static void apply(Main plugin, ItemStack tool) {
        // Non-tools, missing types and unknown definitions leave the item untouched.
        if (tool == null || !ToolMeta.isTool(tool)) return;

        String type = ToolMeta.getType(tool);
        if (type == null) return;

        ToolDefinition def = plugin.configs().tool(type);
        if (def == null) return;

        int level = ToolMeta.getLevel(tool);
        double xp = ToolMeta.getXp(tool);
        int max = def.maxLevel();
        double xpNext = plugin.configs().xpForNext(level);

        // Haste shows as 0 when the definition disables it.
        int haste = def.hasteEnabled() ? plugin.configs().hasteLevel(level) : 0;
        int durabilityBonus = plugin.configs().durabilityBonus(level);

        // Precompute a few convenience placeholder values.
        String hasteText = haste > 0 ? "&bHaste " + haste : "&8–";

        Map<String, String> ph = new HashMap<>();
        ph.put("level", String.valueOf(level));
        ph.put("max", String.valueOf(max));
        ph.put("xp", String.valueOf(xp));
        ph.put("xp_int", String.valueOf((int) xp));
        ph.put("xp_next", String.valueOf(xpNext));
        ph.put("xp_next_int", String.valueOf((int) xpNext));
        ph.put("haste", String.valueOf(haste));
        ph.put("haste_text", hasteText);
        ph.put("durability_bonus", String.valueOf(durabilityBonus));
        ph.put("type", def.typeId());
        ph.put("family", def.family());

        // The balance config's lore.default is used when the tool's template is null or empty.
        List<String> tpl = def.loreTemplate();
        if (tpl == null || tpl.isEmpty()) {
            tpl = plugin.configs().balance().getStringList("lore.default");
        }

        List<String> lore = new ArrayList<>();
        for (String line : tpl) {
            if (line == null) continue;
            lore.add(Text.color(Text.applyPlaceholders(line, ph)));
        }

        // With no item meta, nothing is written, not even the display name.
        ItemMeta meta = tool.getItemMeta();
        if (meta == null) return;

        // Keep any lore lines that are NOT ProgressionTools-managed.
        // This preserves any other plugin/player lore.
        List<String> extras = extractExtraLore(meta.getLore());

        // The display name is overwritten on every call.
        meta.setDisplayName(Text.color(def.displayName()));

        // (Re)build lore: managed block first, then extras.
        if (extras.isEmpty()) {
            meta.setLore(lore);
        } else {
            List<String> merged = new ArrayList<>(lore.size() + extras.size());
            merged.addAll(lore);
            merged.addAll(extras);
            meta.setLore(merged);
        }

        // The meta is edited as a separate object and only takes effect once it is set back on the
        // item.
        tool.setItemMeta(meta);
    }

    /**
     * Null lines are dropped. Managed lines are recognized by their text alone, so a template line
     * must be the separator or start with a listed label to be replaced instead of kept as an
     * extra.
     */
    private static List<String> extractExtraLore(List<String> existing) {
        if (existing == null || existing.isEmpty()) return Collections.emptyList();

        List<String> extras = new ArrayList<>();
        for (String line : existing) {
            if (line == null) continue;
            if (isProgressionLoreLine(line)) continue;
            extras.add(line);
        }
        return extras;
    }

    /**
     * Matching is done on the color-stripped, trimmed text and is case-sensitive. Blank lines are
     * never treated as managed, and any foreign line starting with a listed label is dropped.
     */
    private static boolean isProgressionLoreLine(String line) {
        String s = ChatColor.stripColor(line);
        if (s == null) return false;
        s = s.trim();
        if (s.isEmpty()) return false;

        // Managed block separator
        if (s.equals("----------------")) return true;

        // Known managed label prefixes from config templates.
        return startsWithAny(
                s,
                "Level:",
                "Tool-Level:",
                "Tool Level:",
                "XP:",
                "Haste:",
                "Work Speed:",
                "DurabilityBonus:",
                "Durability Bonus:",
                "Haltbarkeit:",
                "HaltbarkeitBonus:",
                "Haltbarkeit Bonus:",
                "Type:",
                "Family:"
        );
    }

    private static boolean startsWithAny(String s, String... prefixes) {
        for (String p : prefixes) {
            if (s.startsWith(p)) return true;
        }
        return false;
    }
}
