/*
 * Serves the plugin's tools to the progression API as custom items. create turns an id string into
 * an ItemStack. It strips an optional namespace, maps older vanilla-style names and short armor
 * names to internal type ids, and otherwise uppercases the key. It then looks up the tool
 * definition in the config service and builds the item with ToolFactory. getKnownIds lists the ids
 * it advertises, including armor aliases built by the inverse of the parsing in create. Tool types
 * are read from the config service on each call, so types loaded by a reload show up without
 * recreating the provider.
 */
package de.branotor.progressiontools.api;

import de.branotor.progressionapi.item.CustomItemProvider;
import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.ToolDefinition;
import de.branotor.progressiontools.item.ToolFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/**
 * Provides custom tools from ProgressionTools under the ProgressionAPI custom item namespace.
 *
 * Example IDs:
 * - progressiontools:wooden_axe
 * - progressiontools:stone_axe
 * - progressiontools:diamond_axe
 * - progressiontools:netherite_axe
 * - progressiontools:wooden_pickaxe
 * - progressiontools:wooden_sword
 * - progressiontools:wooden_hoe
 * - progressiontools:shears
 */
public final class ProgressionToolsItemProvider implements CustomItemProvider {

    /**
     * Read on every call to reach the current config service.
     */
    private final Main plugin;

    public ProgressionToolsItemProvider(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Fixed id, also used by the registrar for its (id, provider) call forms and its log line.
     */
    @Override
    public String getProviderId() {
        return "ProgressionTools";
    }

    /**
     * Returns empty for a null or blank id, an unknown type or a null factory result. For example
     * "pt:Stone_Axe" becomes "Stone_Axe", then "stone_axe" matches the switch and maps to
     * "LUMBERJACK_STONE".
     */
    public Optional<ItemStack> create(String id, int amount) {
        if (id == null) return Optional.empty();

        String raw = id.trim();
        if (raw.isEmpty()) return Optional.empty();

        String key = normalizeKey(raw);

        // Support dynamic YAML-defined tool types by accepting either:
        // - "PROGRESSIONTOOLS:<TYPE_ID>" (case-insensitive namespace)
        // - "<TYPE_ID>" / alias keys mapped to TYPE_IDs
        String typeId = resolveTypeId(key);
        // resolveTypeId returns null only for empty input; unknown names are rejected by the
        // definition lookup below.
        if (typeId == null) return Optional.empty();

        ToolDefinition def = plugin.configs().tool(typeId);
        if (def == null) return Optional.empty();

        // Uses the definition's own typeId rather than the resolved key; the item is built with
        // amount 1 and resized afterwards.
        ItemStack item = ToolFactory.createByType(plugin, def.typeId(), 1);
        if (item == null) return Optional.empty();

        // An amount of zero or less becomes 1; larger values are passed through unchanged.
        item.setAmount(Math.max(1, amount));
        return Optional.of(item);
    }

    /**
     * Every entry in the fixed list has a matching case in resolveTypeId, so each one resolves
     * back through create.
     */
    public Collection<String> getKnownIds() {
        // The LinkedHashSet keeps insertion order and drops duplicates, e.g. a config type whose
        // id or alias repeats an earlier entry.
        LinkedHashSet<String> out = new LinkedHashSet<>();

        // Legacy aliases
        out.addAll(List.of(
                "progressiontools:wooden_axe",
                "progressiontools:stone_axe",
                "progressiontools:diamond_axe",
                "progressiontools:netherite_axe",
                "progressiontools:wooden_pickaxe",
                "progressiontools:stone_pickaxe",
                "progressiontools:diamond_pickaxe",
                "progressiontools:netherite_pickaxe",
                "progressiontools:wooden_sword",
                "progressiontools:stone_sword",
                "progressiontools:diamond_sword",
                "progressiontools:netherite_sword",
                "progressiontools:wooden_hoe",
                "progressiontools:stone_hoe",
                "progressiontools:diamond_hoe",
                "progressiontools:netherite_hoe",
                "progressiontools:shears"
        ));

        // Dynamic: one entry per YAML tool type
        List<String> typeIds = new ArrayList<>(plugin.configs().toolTypeIds());
        // The type ids are copied into a new list before sorting, so the config service's
        // collection is not reordered. The sort ignores case.
        typeIds.sort(String::compareToIgnoreCase);
        for (String typeId : typeIds) {
            if (typeId == null || typeId.isBlank()) continue;
            // The type id keeps its configured case; create uppercases it again when it is looked
            // up.
            out.add("progressiontools:" + typeId);

            // Friendly alias: ARMOR_<CLASS>_<TIER>_<PART> -> <class>_<tier>_<part>
            String armorAlias = toArmorAlias(typeId);
            // Null when the type is not a four-part ARMOR_ id with known class, tier and part.
            if (armorAlias != null) {
                out.add("progressiontools:" + armorAlias);
            }
        }

        return out;
    }

    /**
     * The namespace check ignores case, but the rest keeps its original case. idx > 0 means ":x"
     * is left as is. An unknown namespace such as "minecraft:stone" is returned whole, and the
     * fallback in resolveTypeId turns it into "MINECRAFT:STONE".
     */
    private static String normalizeKey(String raw) {
        String s = raw.trim();
        if (s.isEmpty()) return "";

        String lower = s.toLowerCase(Locale.ROOT);
        int idx = lower.indexOf(':');
        if (idx > 0) {
            String ns = lower.substring(0, idx);
            // Taken from the original string, not the lowercased one, so only the namespace check
            // ignores case.
            String rest = s.substring(idx + 1);
            if (ns.equals("progressiontools") || ns.equals("ptools") || ns.equals("pt")) {
                return rest.trim();
            }
        }
        return s;
    }

    /**
     * Tries the built-in names first, then the armor alias, and otherwise returns the trimmed key
     * uppercased.
     */
    private static String resolveTypeId(String key) {
        if (key == null) return null;
        String k = key.trim();
        if (k.isEmpty()) return null;

        String lower = k.toLowerCase(Locale.ROOT);

        // Built-in legacy aliases -> internal type IDs
        String mapped = switch (lower) {
            // Keys are matched in lowercase, so "Wooden_Axe" and "WOODEN_AXE" both map here.
            case "wooden_axe" -> "LUMBERJACK_WOOD";
            case "stone_axe" -> "LUMBERJACK_STONE";
            case "diamond_axe" -> "LUMBERJACK_DIAMOND";
            case "netherite_axe" -> "LUMBERJACK_NETHERITE";

            case "wooden_pickaxe" -> "MINER_WOOD";
            case "stone_pickaxe" -> "MINER_STONE";
            case "diamond_pickaxe" -> "MINER_DIAMOND";
            case "netherite_pickaxe" -> "MINER_NETHERITE";

            case "wooden_sword" -> "WARRIOR_WOOD";
            case "stone_sword" -> "WARRIOR_STONE";
            case "diamond_sword" -> "WARRIOR_DIAMOND";
            case "netherite_sword" -> "WARRIOR_NETHERITE";

            case "wooden_hoe" -> "FARMER_HOE_WOOD";
            case "stone_hoe" -> "FARMER_HOE_STONE";
            case "diamond_hoe" -> "FARMER_HOE_DIAMOND";
            case "netherite_hoe" -> "FARMER_HOE_NETHERITE";

            case "shears" -> "FARMER_SHEARS";
            default -> null;
        };
        if (mapped != null) return mapped;

        // Armor alias: <class>_<tier>_<part> -> ARMOR_<CLASS>_<TIER>_<PART>
        String armor = resolveArmorAlias(lower);
        // Without a built-in or armor match, "miner_wood" falls through and becomes "MINER_WOOD".
        if (armor != null) return armor;

        // Fallback: assume the key is already an internal TYPE_ID
        return k.toUpperCase(Locale.ROOT);
    }

    /**
     * Splits on underscores into exactly three parts, e.g. "ritter_iron_helmet" becomes
     * "ARMOR_RITTER_IRON_HELMET".
     */
    private static String resolveArmorAlias(String lower) {
        if (lower == null) return null;

        // Only attempt when exactly 3 parts
        String[] parts = lower.split("_");
        // A different part count, such as "ritter_iron" or any name containing an extra
        // underscore, is not treated as armor.
        if (parts.length != 3) return null;

        String cls = parts[0];
        String tier = parts[1];
        String part = parts[2];

        // All three parts must come from the fixed sets below; otherwise the key falls through to
        // the uppercase fallback.
        if (!isArmorClass(cls)) return null;
        if (!isArmorTier(tier)) return null;
        if (!isArmorPart(part)) return null;

        return "ARMOR_" + cls.toUpperCase(Locale.ROOT) + "_" + tier.toUpperCase(Locale.ROOT) + "_" + part.toUpperCase(Locale.ROOT);
    }

    /**
     * Input is already lowercase here, so the cases are matched exactly as written.
     */
    private static boolean isArmorClass(String cls) {
        return switch (cls) {
            case "magier", "ritter", "heiler", "assassine", "bogenschuetze" -> true;
            default -> false;
        };
    }

    private static boolean isArmorTier(String tier) {
        return switch (tier) {
            case "leather", "iron", "netherite" -> true;
            default -> false;
        };
    }

    private static boolean isArmorPart(String part) {
        return switch (part) {
            case "helmet", "chestplate", "leggings", "boots" -> true;
            default -> false;
        };
    }

    /**
     * The inverse of resolveArmorAlias, e.g. "ARMOR_HEILER_LEATHER_BOOTS" becomes
     * "heiler_leather_boots".
     */
    private static String toArmorAlias(String typeId) {
        if (typeId == null) return null;
        String t = typeId.trim();
        // The prefix check is case-sensitive, so a lowercase "armor_" type id gets no alias.
        if (!t.startsWith("ARMOR_")) return null;

        // Requires exactly four parts: ARMOR, class, tier and part.
        String[] parts = t.split("_");
        if (parts.length != 4) return null; // ARMOR, class, tier, part
        String cls = parts[1].toLowerCase(Locale.ROOT);
        String tier = parts[2].toLowerCase(Locale.ROOT);
        String part = parts[3].toLowerCase(Locale.ROOT);

        // Checking against the same sets as resolveArmorAlias means each alias produced here
        // resolves back to an ARMOR_ type id.
        if (!isArmorClass(cls) || !isArmorTier(tier) || !isArmorPart(part)) return null;
        return cls + "_" + tier + "_" + part;
    }
}
