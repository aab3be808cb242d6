package de.branotor.progressiontools.config;

import de.branotor.progression.skill.SkillType;
import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.util.Text;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads the YAML files under config/ and config/tools/ and parses the tool files into tool
 * definitions, upgrade rules and XP sources. Each reloadAll rebuilds all of them.
 */
public final class ConfigService {

    /**
     * Matches {source:path}, for example {balance:xp_curve.base} or
     * {tools.miner:types.MINER_PICK.material}. The path runs up to the first closing brace.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([a-zA-Z0-9_.-]+):([^}]+)}");

    private final Main plugin;
    private final File dir;
    private final File toolsDir;

    private final YamlFile messages;
    private final YamlFile balance;
    private final YamlFile anvil;
    private final YamlFile recipes;
    private final YamlFile tutorial;

    private final Map<String, YamlFile> toolFiles = new HashMap<>();

    private final Map<String, ToolDefinition> toolDefs = new HashMap<>();
    private final List<UpgradeRule> upgradeRules = new ArrayList<>();
    private final List<XpSource> xpSources = new ArrayList<>();

    public ConfigService(Main plugin) {
        this.plugin = plugin;
        this.dir = new File(plugin.getDataFolder(), "config");
        this.toolsDir = new File(dir, "tools");

        this.messages = new YamlFile(new File(dir, "messages.yml"));
        this.balance = new YamlFile(new File(dir, "balance.yml"));
        this.anvil = new YamlFile(new File(dir, "anvil.yml"));
        this.recipes = new YamlFile(new File(dir, "recipes.yml"));
        this.tutorial = new YamlFile(new File(dir, "tutorial.yml"));

        toolFiles.put("lumberjack", new YamlFile(new File(toolsDir, "lumberjack.yml")));
        toolFiles.put("miner", new YamlFile(new File(toolsDir, "miner.yml")));
        toolFiles.put("farmer", new YamlFile(new File(toolsDir, "farmer.yml")));
        toolFiles.put("warrior", new YamlFile(new File(toolsDir, "warrior.yml")));
        toolFiles.put("armor", new YamlFile(new File(toolsDir, "armor.yml")));
    }

    public void installDefaults() {
        if (!dir.exists()) dir.mkdirs();
        if (!toolsDir.exists()) toolsDir.mkdirs();

        saveIfMissing("config/messages.yml");
        saveIfMissing("config/balance.yml");
        saveIfMissing("config/anvil.yml");
        saveIfMissing("config/recipes.yml");
        saveIfMissing("config/tutorial.yml");

        saveIfMissing("config/tools/lumberjack.yml");
        saveIfMissing("config/tools/miner.yml");
        saveIfMissing("config/tools/farmer.yml");
        saveIfMissing("config/tools/warrior.yml");
        saveIfMissing("config/tools/armor.yml");
    }

    /**
     * An existing file is never overwritten, so edits made on the server survive restarts and
     * reloads.
     */
    private void saveIfMissing(String resourcePath) {
        File out = new File(plugin.getDataFolder(), resourcePath);
        if (out.exists()) return;

        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();

        // If the resource is missing in the JAR, do NOT crash the whole plugin.
        // Create an empty file so the rest of the plugin can still load, and log a clear error.
        if (plugin.getResource(resourcePath) == null) {
            plugin.getLogger().severe("FEHLENDE RESOURCE IM JAR: " + resourcePath);
            plugin.getLogger().severe("Ich erstelle eine leere Datei, damit das Plugin starten kann: " + out.getPath());
            try {
                // Touch the file
                out.createNewFile();
            } catch (Exception ex) {
                plugin.getLogger().severe("Konnte Datei nicht erstellen: " + out.getPath());
            }
            return;
        }

        plugin.saveResource(resourcePath, false);
    }

    public void reloadAll() {
        messages.reload();
        balance.reload();
        anvil.reload();
        recipes.reload();
        tutorial.reload();

        for (YamlFile f : toolFiles.values()) f.reload();

        parseTools();
    }

    public YamlConfiguration messages() { return messages.cfg(); }
    public YamlConfiguration balance() { return balance.cfg(); }
    public YamlConfiguration anvil() { return anvil.cfg(); }
    public YamlConfiguration recipes() { return recipes.cfg(); }
    public YamlConfiguration tutorial() { return tutorial.cfg(); }

    public ToolDefinition tool(String typeId) {
        if (typeId == null) return null;
        // Type ids are stored upper-cased, so lookups are case-insensitive.
        return toolDefs.get(typeId.toUpperCase(Locale.ROOT));
    }

    public Set<String> toolTypeIds() {
        return Collections.unmodifiableSet(toolDefs.keySet());
    }

    /**
     * Finds a tool definition by exact material and CustomModelData.
     * This allows automatic tagging of existing custom items.
     */
    public ToolDefinition findByMaterialAndCmd(Material material, int customModelData) {
        if (material == null) return null;
        // 0 means "no CustomModelData", because negative values are clamped to 0 during parsing.
        // Such items are never matched.
        if (customModelData <= 0) return null;

        // If two definitions share a material and CustomModelData, the one returned depends on
        // HashMap iteration order.
        for (ToolDefinition def : toolDefs.values()) {
            if (def == null) continue;
            if (def.material() != material) continue;
            if (def.customModelData() != customModelData) continue;
            return def;
        }

        return null;
    }

    public List<UpgradeRule> upgradeRules() {
        return Collections.unmodifiableList(upgradeRules);
    }

    public List<XpSource> xpSources() {
        return Collections.unmodifiableList(xpSources);
    }

    public String msg(String key) {
        String prefix = messages.cfg().getString("prefix", "");
        String raw = messages.cfg().getString("messages." + key, "");
        raw = raw.replace("{prefix}", prefix);
        return Text.color(raw);
    }

    public String msg(String key, Map<String,String> placeholders) {
        String prefix = messages.cfg().getString("prefix", "");
        String raw = messages.cfg().getString("messages." + key, "");
        raw = raw.replace("{prefix}", prefix);
        raw = Text.applyPlaceholders(raw, placeholders);
        return Text.color(raw);
    }

    /**
     * The first matching rule wins. amount is a minimum, so a stack larger than the rule's amount
     * still matches. Rules from different files come in HashMap order.
     */
    public UpgradeRule findUpgrade(String fromType, int toolLevel, Material ingredient, int amount) {
        if (fromType == null || ingredient == null) return null;
        String ft = fromType.toUpperCase(Locale.ROOT);
        for (UpgradeRule r : upgradeRules) {
            if (!r.fromType().equalsIgnoreCase(ft)) continue;
            if (toolLevel < r.minLevel()) continue;
            if (r.ingredient() != ingredient) continue;
            if (amount < r.amount()) continue;
            return r;
        }
        return null;
    }


    // ---------------- XP curve ----------------

    /**
     * XP needed to level from {@code level} to {@code level+1}.
     */
    public double xpForNext(int level) {
        // Level 0 or below needs no XP. With the defaults, level 1 needs 8 and level 10 needs
        // about 142. Level 16 needs 8 × 32 = 256, which is capped to 250. A cap of 0 or less
        // disables the cap.
        if (level <= 0) return 0.0;
        double base = balance.cfg().getDouble("xp_curve.base", 8.0);
        double exp = balance.cfg().getDouble("xp_curve.exponent", 1.25);
        double cap = balance.cfg().getDouble("xp_curve.cap", 250.0);
        double v = base * Math.pow(level, exp);
        if (cap > 0.0) v = Math.min(v, cap);
        return v;
    }

    public int hasteLevel(int toolLevel) {
        if (!balance.cfg().getBoolean("haste.enabled", true)) return 0;
        int min = balance.cfg().getInt("haste.min_level", 10);
        int step = balance.cfg().getInt("haste.levels_per_tier", 10);
        int max = balance.cfg().getInt("haste.max_tier", 5);
        if (toolLevel < min) return 0;
        if (step <= 0) return 0;
        // Tiers start at min_level. With the defaults, levels 10 to 19 give tier 1, 20 gives 2,
        // and 60 would give 6 but is capped to 5. A step of 0 or less disables haste to avoid
        // dividing by zero.
        int tier = 1 + ((toolLevel - min) / step);
        return Math.min(tier, max);
    }

    public int durabilityBonus(int toolLevel) {
        if (!balance.cfg().getBoolean("durability.enabled", true)) return 0;
        int min = balance.cfg().getInt("durability.min_level", 10);
        int step = balance.cfg().getInt("durability.levels_per_tier", 10);
        int bonusPer = balance.cfg().getInt("durability.bonus_per_tier", 20);
        if (toolLevel < min) return 0;
        if (step <= 0) return 0;
        int tier = 1 + ((toolLevel - min) / step);
        // This is not capped, unlike haste. With the defaults, level 35 gives tier 3, which is 60
        // extra durability.
        return tier * bonusPer;
    }

    /**
     * Hold duration for haste effect while the tool is in main hand.
     */
    public int hasteHoldTicks() {
        // The default of Integer.MAX_VALUE keeps the effect up for as long as the tool is held.
        return balance.cfg().getInt("haste.hold_duration_ticks", Integer.MAX_VALUE);
    }

    public int hasteActionTicks() {
        return balance.cfg().getInt("haste.action_duration_ticks", 40);
    }

    // ---------------- Placeholder resolver ----------------

    public String resolvePlaceholders(String input) {
        if (input == null || input.isEmpty()) return input;
        Matcher m = PLACEHOLDER.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String source = m.group(1);
            String path = m.group(2);
            Object value = lookup(source, path);
            // Placeholders that cannot be resolved stay in the text unchanged.
            String rep = value == null ? m.group(0) : String.valueOf(value);
            // quoteReplacement stops '$' and '\' in config values from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private Object lookup(String source, String path) {
        if (source == null || path == null) return null;
        // Lower-casing matters for tool families, because the toolFiles keys are lower case, so
        // "tools.Miner" still finds miner.yml.
        source = source.toLowerCase(Locale.ROOT);

        YamlConfiguration cfg = switch (source) {
            case "messages" -> messages.cfg();
            case "balance" -> balance.cfg();
            case "anvil" -> anvil.cfg();
            case "recipes" -> recipes.cfg();
            case "tutorial" -> tutorial.cfg();
            default -> null;
        };
        if (cfg == null) {
            // tools.<family>
            if (source.startsWith("tools.")) {
                String family = source.substring("tools.".length());
                YamlFile f = toolFiles.get(family);
                if (f != null) cfg = f.cfg();
            }
        }

        if (cfg == null) return null;
        return getByPath(cfg, path);
    }

    /**
     * Walks a dot-separated path through sections, maps and lists, where numeric parts index into
     * lists, as in "types.X.lore.0". A key that itself contains a dot cannot be reached.
     */
    private Object getByPath(YamlConfiguration cfg, String path) {
        Object cur = cfg;
        for (String part : path.split("\\.")) {
            if (cur == null) return null;
            if (cur instanceof YamlConfiguration y) {
                cur = y.get(part);
            } else if (cur instanceof ConfigurationSection sec) {
                cur = sec.get(part);
            } else if (cur instanceof java.util.List<?> list) {
                int idx;
                try { idx = Integer.parseInt(part); } catch (NumberFormatException ex) { return null; }
                if (idx < 0 || idx >= list.size()) return null;
                cur = list.get(idx);
            } else if (cur instanceof Map<?,?> map) {
                cur = map.get(part);
            } else {
                return null;
            }
        }
        return cur;
    }

    // ---------------- Structured parsing ----------------

    private void parseTools() {
        // The collections are cleared in place rather than replaced. Unmodifiable views handed out
        // earlier therefore show the new contents after a reload.
        toolDefs.clear();
        upgradeRules.clear();
        xpSources.clear();

        for (var e : toolFiles.entrySet()) {
            String family = e.getKey();
            YamlConfiguration cfg = e.getValue().cfg();

            SkillType required = parseSkill(cfg.getString("required_skill", null));

            // types
            ConfigurationSection types = cfg.getConfigurationSection("types");
            if (types != null) {
                // Types must be registered before the sources of the same family are parsed,
                // because sources without tool_types default to that family's types from toolDefs.
                for (String id : types.getKeys(false)) {
                    ConfigurationSection t = types.getConfigurationSection(id);
                    if (t == null) continue;
                    String matName = t.getString("material", "STONE");
                    Material mat = Material.matchMaterial(matName);
                    // An unknown or missing material falls back to STONE instead of skipping the
                    // type.
                    if (mat == null) mat = Material.STONE;

                    String dn = t.getString("display_name", id);
                    int min = t.getInt("min_level", 1);
                    int max = t.getInt("max_level", 1);
                    boolean hasteEnabled = t.getBoolean("haste_enabled", true);

                    // Optional CustomModelData; the hyphenated key is accepted as a fallback.
                    int cmd = t.getInt("custom_model_data", t.getInt("custom-model-data", 0));
                    if (cmd < 0) cmd = 0;
                    java.util.List<String> lore = t.getStringList("lore");
                    // An empty lore list is stored as null.
                    ToolDefinition def = new ToolDefinition(family, id.toUpperCase(Locale.ROOT), mat, dn, min, max, hasteEnabled, cmd, (lore == null || lore.isEmpty()) ? null : lore);
                    // If two files define the same type id, the file parsed last wins, and that
                    // order is HashMap order.
                    toolDefs.put(def.typeId(), def);
                }
            }

            // block break sources
            parseBlockBreakSource(cfg, family, required, "block_break", "block_break");
            // The hoe and shears sections are also stored under the "block_break" event name. They
            // differ from the plain section only in their tool types.
            parseBlockBreakSource(cfg, family, required, "hoe_block_break", "block_break");
            parseBlockBreakSource(cfg, family, required, "shears_block_break", "block_break");

            // shear entity source
            parseShearEntitySource(cfg, family, required);

            // entity kill source
            parseEntityKillSource(cfg, family, required);

            // upgrades
            java.util.List<Map<?,?>> ups = cfg.getMapList("upgrades");
            for (Map<?,?> m : ups) {
                if (m == null) continue;
                String from = str(m.get("from"));
                String to = str(m.get("to"));
                int minLvl = num(m.get("min_level"), 0);
                String ingName = str(m.get("ingredient"));
                int amount = num(m.get("amount"), 1);
                // An upgrade entry without from, to or ingredient, or with an unknown material, is
                // dropped without a log message. Missing min_level defaults to 0 and missing
                // amount to 1.
                if (from == null || to == null || ingName == null) continue;
                Material ing = Material.matchMaterial(ingName);
                if (ing == null) continue;
                upgradeRules.add(new UpgradeRule(from.toUpperCase(Locale.ROOT), to.toUpperCase(Locale.ROOT), minLvl, ing, amount));
            }
        }
    }

    private void parseBlockBreakSource(YamlConfiguration cfg, String family, SkillType required, String sectionName, String eventName) {
        ConfigurationSection sec = cfg.getConfigurationSection(sectionName);
        if (sec == null) return;
        boolean enabled = sec.getBoolean("enabled", true);
        double xp = sec.getDouble("xp", 1.0);
        boolean applyHaste = sec.getBoolean("apply_haste", true);

        Set<String> toolTypes = new HashSet<>();
        List<String> cfgTypes = sec.getStringList("tool_types");
        if (cfgTypes != null && !cfgTypes.isEmpty()) {
            for (String s : cfgTypes) {
                if (s == null) continue;
                toolTypes.add(s.toUpperCase(Locale.ROOT));
            }
        } else {
            // If not explicitly configured, apply to all tool types of the family
            for (ToolDefinition d : toolDefs.values()) {
                if (d.family().equalsIgnoreCase(family)) toolTypes.add(d.typeId());
            }

            // Convenience heuristics
            if (sectionName.equalsIgnoreCase("hoe_block_break")) {
                // This narrowing applies only when tool_types is not configured. An explicit list
                // is used as given.
                toolTypes.removeIf(t -> !t.startsWith("FARMER_HOE_"));
            }
            if (sectionName.equalsIgnoreCase("shears_block_break")) {
                toolTypes.clear();
                // The shears default ignores the family and always means FARMER_SHEARS.
                toolTypes.add("FARMER_SHEARS");
            }
        }

        ConfigurationSection match = sec.getConfigurationSection("match");
        // A missing match section yields empty material and suffix lists.
        List<String> mats = match == null ? List.of() : match.getStringList("materials");
        List<String> ends = match == null ? List.of() : match.getStringList("endswith");

        MatchRule rule = new MatchRule(mats, ends);

        xpSources.add(new XpSource(family, required, eventName, Collections.unmodifiableSet(toolTypes),
                rule, null, xp, applyHaste, enabled));
    }

    private void parseShearEntitySource(YamlConfiguration cfg, String family, SkillType required) {
        ConfigurationSection sec = cfg.getConfigurationSection("shear_entity");
        if (sec == null) return;
        boolean enabled = sec.getBoolean("enabled", true);
        double xp = sec.getDouble("xp", 1.0);
        boolean applyHaste = sec.getBoolean("apply_haste", false);

        Set<String> entities = parseEntityFilter(sec);

        Set<String> toolTypes = new HashSet<>();
        List<String> cfgTypes = sec.getStringList("tool_types");
        if (cfgTypes != null && !cfgTypes.isEmpty()) {
            for (String s : cfgTypes) {
                if (s != null) toolTypes.add(s.toUpperCase(Locale.ROOT));
            }
        } else {
            toolTypes.add("FARMER_SHEARS");
        }

        xpSources.add(new XpSource(family, required, "shear_entity", Collections.unmodifiableSet(toolTypes),
                null, entities, xp, applyHaste, enabled));
    }

    private void parseEntityKillSource(YamlConfiguration cfg, String family, SkillType required) {
        ConfigurationSection sec = cfg.getConfigurationSection("entity_kill");
        if (sec == null) return;
        boolean enabled = sec.getBoolean("enabled", true);
        double xp = sec.getDouble("xp", 1.0);
        boolean applyHaste = sec.getBoolean("apply_haste", false);

        Set<String> toolTypes = new HashSet<>();
        List<String> cfgTypes = sec.getStringList("tool_types");
        if (cfgTypes != null && !cfgTypes.isEmpty()) {
            for (String s : cfgTypes) {
                if (s == null) continue;
                toolTypes.add(s.toUpperCase(Locale.ROOT));
            }
        } else {
            for (ToolDefinition d : toolDefs.values()) {
                if (d.family().equalsIgnoreCase(family)) toolTypes.add(d.typeId());
            }
        }

        Set<String> entities = parseEntityFilter(sec);

        xpSources.add(new XpSource(family, required, "entity_kill", Collections.unmodifiableSet(toolTypes),
                null, entities, xp, applyHaste, enabled));
    }

    private Set<String> parseEntityFilter(ConfigurationSection sec) {
        if (sec == null) return null;
        Set<String> out = new HashSet<>();

        String single = sec.getString("entity", null);
        if (single != null && !single.isBlank()) out.add(single.trim().toUpperCase(Locale.ROOT));

        List<String> list = sec.getStringList("entities");
        if (list != null) {
            for (String s : list) {
                if (s == null) continue;
                String t = s.trim();
                if (t.isBlank()) continue;
                out.add(t.toUpperCase(Locale.ROOT));
            }
        }

        // An empty filter is returned as null rather than as an empty set.
        return out.isEmpty() ? null : Collections.unmodifiableSet(out);
    }

    private static SkillType parseSkill(String s) {
        if (s == null || s.isBlank()) return null;
        // An unknown or blank skill name gives null, with nothing logged.
        try { return SkillType.valueOf(s.trim().toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException ex) { return null; }
    }

    private static String str(Object o) {
        if (o == null) return null;
        String s = String.valueOf(o).trim();
        // Blank values count as absent.
        return s.isBlank() ? null : s;
    }

    private static int num(Object o, int def) {
        if (o == null) return def;
        // Doubles are truncated, so 2.9 becomes 2. Numeric strings are parsed, and anything else
        // gives the default.
        if (o instanceof Number n) return n.intValue();
        try { return Integer.parseInt(String.valueOf(o).trim()); } catch (Exception ex) { return def; }
    }


}
