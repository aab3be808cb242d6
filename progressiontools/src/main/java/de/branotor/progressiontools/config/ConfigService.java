/*
 * Loads the plugin's YAML files from a config folder and its tools subfolder and turns them into
 * lookup tables: tool types, upgrade rules, XP sources, special weapons and armor sets from the
 * tool files, and gem definitions from gems.yml. installDefaults copies missing bundled files
 * first. reloadAll then re-reads every file and rebuilds all tables, and until it has run every
 * configuration is empty and every table is empty. The remaining methods are queries over those
 * tables or over messages and balance, read on each call, plus a placeholder engine that fetches
 * values from other files by dotted path.
 */
package de.branotor.progressiontools.config;

import de.branotor.progression.skill.SkillType;
import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.util.Text;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

/**
 * Zentraler Config-Zugriff + Parsing.
 */
public final class ConfigService {

    // {messages:messages.prefix}, {tools.lumberjack:types.LUMBERJACK_AXE_BASIC.display_name}
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([a-zA-Z0-9_.-]+):([^}]+)}");

    private final Main plugin;
    /**
     * Resolves to <data folder>/config, and toolsDir to <data folder>/config/tools, matching the
     * resource paths used by saveIfMissing.
     */
    private final File dir;
    private final File toolsDir;

    /**
     * Each YamlFile object is created once here and lasts for the whole service, but reload swaps
     * the YamlConfiguration inside it. A configuration fetched through an accessor before
     * reloadAll keeps its old values.
     */
    private final YamlFile messages;
    private final YamlFile balance;
    private final YamlFile anvil;
    private final YamlFile recipes;
    private final YamlFile tutorial;
    private final YamlFile gems;

    /**
     * Keys are lower-case family names. The same key is matched after the "tools." prefix in
     * placeholders and is stored as ToolDefinition.family.
     */
    private final Map<String, YamlFile> toolFiles = new HashMap<>();

    /**
     * Rebuilt by parseTools across all family files into one map. If two files declare the same
     * type id, the file parsed last wins, and families are visited in HashMap order.
     */
    private final Map<String, ToolDefinition> toolDefs = new HashMap<>();
    /**
     * List order matters because findUpgrade returns the first rule that fits. Within one family
     * file, rules keep their order from the upgrades list.
     */
    private final List<UpgradeRule> upgradeRules = new ArrayList<>();
    private final List<XpSource> xpSources = new ArrayList<>();

    /** Keyed by upper-case id, like toolDefs; gems come from gems.yml, the rest from the tool files. */
    private final Map<String, GemDefinition> gemDefs = new LinkedHashMap<>();
    /**
     * Keyed by upper-cased id from the special_weapons section of any tool file. A duplicate id in
     * a later parsed file replaces the earlier one.
     */
    private final Map<String, SpecialWeaponDefinition> specialWeapons = new HashMap<>();
    /**
     * Unlike the maps, this list keeps duplicates: each special_sets entry of each tool file adds
     * one element.
     */
    private final List<SpecialArmorSetDefinition> specialArmorSets = new ArrayList<>();

    /**
     * Only builds file handles and empty configurations; nothing is read from disk until
     * reloadAll.
     */
    public ConfigService(Main plugin) {
        this.plugin = plugin;
        this.dir = new File(plugin.getDataFolder(), "config");
        this.toolsDir = new File(dir, "tools");

        this.messages = new YamlFile(new File(dir, "messages.yml"));
        this.balance = new YamlFile(new File(dir, "balance.yml"));
        this.anvil = new YamlFile(new File(dir, "anvil.yml"));
        this.recipes = new YamlFile(new File(dir, "recipes.yml"));
        this.tutorial = new YamlFile(new File(dir, "tutorial.yml"));
        this.gems = new YamlFile(new File(dir, "gems.yml"));

        toolFiles.put("lumberjack", new YamlFile(new File(toolsDir, "lumberjack.yml")));
        toolFiles.put("miner", new YamlFile(new File(toolsDir, "miner.yml")));
        toolFiles.put("farmer", new YamlFile(new File(toolsDir, "farmer.yml")));
        toolFiles.put("warrior", new YamlFile(new File(toolsDir, "warrior.yml")));
        toolFiles.put("armor", new YamlFile(new File(toolsDir, "armor.yml")));
    }

    /**
     * Existing files are never overwritten, so edits survive restarts. Only absent files are
     * restored from the jar.
     */
    public void installDefaults() {
        if (!dir.exists()) dir.mkdirs();
        if (!toolsDir.exists()) toolsDir.mkdirs();

        saveIfMissing("config/messages.yml");
        saveIfMissing("config/balance.yml");
        saveIfMissing("config/anvil.yml");
        saveIfMissing("config/recipes.yml");
        saveIfMissing("config/tutorial.yml");
        saveIfMissing("config/gems.yml");

        saveIfMissing("config/tools/lumberjack.yml");
        saveIfMissing("config/tools/miner.yml");
        saveIfMissing("config/tools/farmer.yml");
        saveIfMissing("config/tools/warrior.yml");
        saveIfMissing("config/tools/armor.yml");
    }

    /**
     * The resource path serves both as the location inside the jar and as the path under the data
     * folder, so "config/tools/miner.yml" ends up at <data folder>/config/tools/miner.yml.
     */
    private void saveIfMissing(String resourcePath) {
        File out = new File(plugin.getDataFolder(), resourcePath);
        // Any existing file counts, even an empty one created by an earlier run without the
        // bundled resource.
        if (out.exists()) return;

        File parent = out.getParentFile();
        // The parent folder is created here too, so this also works if installDefaults' own mkdirs
        // calls have not run.
        if (parent != null && !parent.exists()) parent.mkdirs();

        InputStream bundled = plugin.getResource(resourcePath);
        if (bundled == null) {
            plugin.getLogger().severe("FEHLENDE RESOURCE IM JAR: " + resourcePath);
            plugin.getLogger().severe("Ich erstelle eine leere Datei, damit das Plugin starten kann: " + out.getPath());
            try {
                // The empty file lets the later load produce an empty configuration, so every
                // getter falls back to its coded default.
                out.createNewFile();
            } catch (Exception ex) {
                plugin.getLogger().severe("Konnte Datei nicht erstellen: " + out.getPath());
            }
            return;
        }
        // The stream only shows that the resource is there; saveResource opens its own.
        try { bundled.close(); } catch (IOException ignored) {}

        // false means an existing target is not replaced. The exists check above already returned
        // for that case.
        plugin.saveResource(resourcePath, false);
    }

    /**
     * All files are re-read before any parsing, because parseTools and parseGems read the fresh
     * configurations. parseTools clears and refills five tables, and parseGems refills the gem
     * map.
     */
    public void reloadAll() {
        messages.reload();
        balance.reload();
        anvil.reload();
        recipes.reload();
        tutorial.reload();
        gems.reload();
        for (YamlFile f : toolFiles.values()) f.reload();

        parseTools();
        parseGems();
    }

    public YamlConfiguration messages() { return messages.cfg(); }
    public YamlConfiguration balance() { return balance.cfg(); }
    public YamlConfiguration anvil() { return anvil.cfg(); }
    public YamlConfiguration recipes() { return recipes.cfg(); }
    public YamlConfiguration tutorial() { return tutorial.cfg(); }
    public YamlConfiguration gems() { return gems.cfg(); }

    /**
     * Lookup is case-insensitive because gem ids are stored upper-case.
     */
    public GemDefinition gem(String id) {
        // A null id returns null instead of failing in toUpperCase.
        if (id == null) return null;
        return gemDefs.get(id.toUpperCase(Locale.ROOT));
    }

    /** In the order of gems.yml. */
    public Collection<GemDefinition> allGems() {
        // The view is backed by the live map, so a later reloadAll changes what an existing view
        // shows.
        return Collections.unmodifiableCollection(gemDefs.values());
    }

    /**
     * 0 for items that are no tool. Otherwise sockets.<family> from gems.yml, else sockets.default,
     * at most 3 because an item has three slot keys.
     */
    public int gemSlotsFor(ItemStack item) {
        // Example: sockets.default 2 and sockets.miner 5 give a miner tool 5, clamped to 3. A
        // negative value gives 0, and a tool whose type has no definition uses sockets.default.
        if (!ToolMeta.isTool(item)) return 0;
        ToolDefinition def = tool(ToolMeta.getType(item));
        int defaultSockets = gems.cfg().getInt("sockets.default", 0);
        // def.family() is the lower-case tool file key, such as "miner", so the gems.yml key must
        // be written that way.
        int n = def == null ? defaultSockets : gems.cfg().getInt("sockets." + def.family(), defaultSockets);
        return Math.max(0, Math.min(n, 3));
    }

    public SpecialWeaponDefinition specialWeapon(String id) {
        if (id == null) return null;
        return specialWeapons.get(id.toUpperCase(Locale.ROOT));
    }

    public List<SpecialArmorSetDefinition> specialArmorSets() {
        return Collections.unmodifiableList(specialArmorSets);
    }

    public ToolDefinition tool(String typeId) {
        // Keys in toolDefs are upper-case, so "miner_pick" and "MINER_PICK" find the same
        // definition.
        if (typeId == null) return null;
        return toolDefs.get(typeId.toUpperCase(Locale.ROOT));
    }

    public Set<String> toolTypeIds() {
        return Collections.unmodifiableSet(toolDefs.keySet());
    }


    /**
     * Liefert eine zuvor geladene Werkzeug-Definition anhand von Material + CustomModelData.
     */
    public ToolDefinition findByMaterialAndCmd(Material material, int customModelData) {
        if (material == null) return null;
        // A value of 0 stands for "no custom model data", so items without it never match here,
        // even against definitions stored with 0.
        if (customModelData <= 0) return null;

        // A linear scan; if two definitions share material and model data, the one HashMap
        // iteration reaches first is returned.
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
        // A missing key yields an empty string rather than null.
        String prefix = messages.cfg().getString("prefix", "");
        String raw = messages.cfg().getString("messages." + key, "");
        // {prefix} is inserted before Text.color runs, so the prefix goes through colouring
        // together with the message.
        raw = raw.replace("{prefix}", prefix);
        return Text.color(raw);
    }

    /** Values go in after colouring, so they are shown as they are. */
    public String msg(String key, Map<String,String> placeholders) {
        return Text.applyPlaceholders(msg(key), placeholders);
    }

    /**
     * Returns the first rule in list order whose source type matches case-insensitively, whose
     * minLevel is at most toolLevel, whose ingredient is the same material and whose amount is at
     * most the offered amount. Example: a rule with minLevel 10, DIAMOND and amount 3 matches
     * level 12 with 5 diamonds but not level 9 or 2 diamonds.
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

    // XP-Kurve
    public double xpForNext(int level) {
        // Levels of 0 or less cost nothing.
        if (level <= 0) return 0.0;
        double base = balance.cfg().getDouble("xp_curve.base", 8.0);
        double exp = balance.cfg().getDouble("xp_curve.exponent", 1.25);
        double cap = balance.cfg().getDouble("xp_curve.cap", 250.0);

        // With the defaults, level 10 gives 8 × 10^1.25 ≈ 142.3, and level 20 gives ≈ 338.3, which
        // the cap cuts to 250. A cap of 0 or less turns capping off.
        double v = base * Math.pow(level, exp);
        if (cap > 0) v = Math.min(v, cap);
        return v;
    }

    // Haste / Durability Bonus
    public int hasteLevel(int toolLevel) {
        // Example with defaults (min 10, step 10, max 5): level 9 gives 0, level 10 gives 1, level
        // 29 gives (19/10)+1 = 2, and level 60 gives 6, capped to 5.
        if (!balance.cfg().getBoolean("haste.enabled", true)) return 0;

        int min = balance.cfg().getInt("haste.min_level", 10);
        int step = balance.cfg().getInt("haste.levels_per_tier", 10);
        int max = balance.cfg().getInt("haste.max_tier", 5);

        if (toolLevel < min) return 0;

        // Guards the division below against a zero or negative step set in balance.yml.
        if (step <= 0) return 0;

        int tier = ((toolLevel - min) / step) + 1;
        return Math.min(tier, max);
    }

    /**
     * Same tiering as hasteLevel but without a tier cap. With defaults, level 35 gives tier
     * (25/10)+1 = 3, so 3 × 20 = 60.
     */
    public int durabilityBonus(int toolLevel) {
        if (!balance.cfg().getBoolean("durability.enabled", true)) return 0;

        int min = balance.cfg().getInt("durability.min_level", 10);
        int step = balance.cfg().getInt("durability.levels_per_tier", 10);
        int bonusPer = balance.cfg().getInt("durability.bonus_per_tier", 20);

        if (toolLevel < min) return 0;

        if (step <= 0) return 0;

        int tier = ((toolLevel - min) / step) + 1;
        return tier * bonusPer;
    }

    public int hasteHoldTicks() {
        // Without a configured value this returns Integer.MAX_VALUE ticks.
        return balance.cfg().getInt("haste.hold_duration_ticks", Integer.MAX_VALUE);
    }

    public int hasteActionTicks() {
        return balance.cfg().getInt("haste.action_duration_ticks", 40);
    }

    // -------------------- Placeholder-Engine --------------------

    public String resolvePlaceholders(String input) {
        if (input == null || input.isEmpty()) return input;
        Matcher m = PLACEHOLDER.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String source = m.group(1);
            String path = m.group(2);
            Object value = lookup(source, path);
            String rep = value == null ? m.group(0) : String.valueOf(value);
            // quoteReplacement keeps $ and \ in config values literal instead of letting
            // appendReplacement treat them as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private Object lookup(String source, String path) {
        if (source == null || path == null) return null;
        // Sources are case-insensitive. Only these five names and tools.<family> resolve; any
        // other source, including gems, gives null and leaves the token as written.
        source = source.toLowerCase(Locale.ROOT);

        YamlConfiguration cfg = switch (source) {
            case "messages" -> messages.cfg();
            case "balance" -> balance.cfg();
            case "anvil" -> anvil.cfg();
            case "recipes" -> recipes.cfg();
            case "tutorial" -> tutorial.cfg();
            default -> null;
        };

        if (cfg == null && source.startsWith("tools.")) {
            // The family comes from the lower-cased source, which matches the lower-case toolFiles
            // keys.
            String family = source.substring("tools.".length());
            YamlFile f = toolFiles.get(family);
            if (f != null) cfg = f.cfg();
        }

        if (cfg == null) return null;
        return getByPath(cfg, path);
    }

    /**
     * Holt einen Wert über einen punktseparierten Pfad, unterstützt:
     * - ConfigurationSection
     * - Maps
     * - Lists (numerischer Index als Token)
     */
    private Object getByPath(YamlConfiguration cfg, String path) {
        Object cur = cfg;
        String[] parts = path.split("\\.");
        for (String part : parts) {
            if (cur == null) return null;

            if (cur instanceof YamlConfiguration y) {
                cur = y.get(part);
                continue;
            }

            if (cur instanceof ConfigurationSection sec) {
                cur = sec.get(part);
                continue;
            }

            // Non-numeric or out-of-range indexes give null instead of an exception.
            if (cur instanceof List<?> list) {
                int idx;
                try { idx = Integer.parseInt(part); } catch (NumberFormatException ex) { return null; }
                if (idx < 0 || idx >= list.size()) return null;
                cur = list.get(idx);
                continue;
            }

            // Covers maps found inside lists, such as entries of the upgrades list.
            if (cur instanceof Map<?, ?> map) {
                cur = map.get(part);
                continue;
            }

            // A scalar reached before the path ends means the path is too long, so null.
            return null;
        }
        return cur;
    }

    // -------------------- Tool Parsing --------------------

    private void parseTools() {
        toolDefs.clear();
        upgradeRules.clear();
        xpSources.clear();
        specialWeapons.clear();
        specialArmorSets.clear();

        for (Map.Entry<String, YamlFile> e : toolFiles.entrySet()) {
            String family = e.getKey();
            YamlConfiguration cfg = e.getValue().cfg();

            // A missing, blank or unknown skill name becomes null and is passed as the required
            // skill to every XP source in this file.
            SkillType required = parseSkill(cfg.getString("required_skill", null));

            // types
            ConfigurationSection types = cfg.getConfigurationSection("types");
            if (types != null) {
                for (String id : types.getKeys(false)) {
                    ConfigurationSection t = types.getConfigurationSection(id);
                    if (t == null) continue;

                    String matName = t.getString("material", "STONE");
                    Material mat = Material.matchMaterial(matName);
                    // An unknown material name does not drop the type; it falls back to STONE.
                    if (mat == null) mat = Material.STONE;

                    String dn = t.getString("display_name", id);
                    int min = t.getInt("min_level", 1);
                    int max = t.getInt("max_level", 1);
                    boolean hasteEnabled = t.getBoolean("haste_enabled", true);

                    // custom_model_data (alternativ custom-model-data), negative Werte werden zu 0
                    int cmd = t.getInt("custom_model_data", t.getInt("custom-model-data", 0));
                    if (cmd < 0) cmd = 0;

                    // leere lore wird als null gespeichert
                    List<String> lore = t.getStringList("lore");
                    ToolDefinition def = new ToolDefinition(family, id.toUpperCase(Locale.ROOT), mat, dn, min, max, hasteEnabled,
                            cmd,
                            (lore == null || lore.isEmpty()) ? null : lore);
                    toolDefs.put(def.typeId(), def);
                }
            }

            // upgrades
            List<Map<?, ?>> ups = cfg.getMapList("upgrades");
            for (Map<?, ?> m : ups) {
                if (m == null) continue;
                String from = optString(m.get("from"));
                String to = optString(m.get("to"));
                // A missing min_level defaults to 0 and a missing amount to 1. Numbers given as
                // strings are parsed too.
                int minLvl = intOrDefault(m.get("min_level"), 0);
                String ingName = optString(m.get("ingredient"));
                int amount = intOrDefault(m.get("amount"), 1);

                // Entries missing from, to or ingredient, or naming an unknown ingredient, are
                // silently skipped. The to type is not checked against toolDefs.
                if (from == null || to == null || ingName == null) continue;
                Material ing = Material.matchMaterial(ingName);
                if (ing == null) continue;

                upgradeRules.add(new UpgradeRule(from.toUpperCase(Locale.ROOT), to.toUpperCase(Locale.ROOT), minLvl, ing, amount));
            }

            // xp sources
            parseBlockBreakSource(cfg, family, required, "block_break", "block_break");
            parseBlockBreakSource(cfg, family, required, "hoe_block_break", "block_break");
            parseBlockBreakSource(cfg, family, required, "shears_block_break", "block_break");
            parseShearEntitySource(cfg, family, required);
            parseEntityKillSource(cfg, family, required);

            // Weapons and sets from every tool file go into shared tables, not per-family ones.
            parseSpecialWeapons(cfg);
            parseSpecialSets(cfg);
        }
    }

    private void parseSpecialWeapons(YamlConfiguration cfg) {
        ConfigurationSection sec = cfg.getConfigurationSection("special_weapons");
        if (sec == null) return;
        for (String id : sec.getKeys(false)) {
            ConfigurationSection w = sec.getConfigurationSection(id);
            if (w == null) continue;
            String up = id.toUpperCase(Locale.ROOT);
            // Unlike tool types, the model data here is taken as configured, without clamping
            // negatives. A missing or unknown material gives STONE.
            specialWeapons.put(up, new SpecialWeaponDefinition(up, w.getString("display_name", id),
                    materialOr(w.getString("material", null), Material.STONE),
                    w.getInt("custom_model_data", 0),
                    w.getDouble("attack_damage", 0.0), w.getDouble("attack_speed", 0.0),
                    w.getStringList("lore")));
        }
    }

    private void parseSpecialSets(YamlConfiguration cfg) {
        ConfigurationSection sec = cfg.getConfigurationSection("special_sets");
        if (sec == null) return;
        for (String id : sec.getKeys(false)) {
            ConfigurationSection s = sec.getConfigurationSection(id);
            if (s == null) continue;
            // effects: <POTION_EFFECT>: <amplifier>; unknown effect names are skipped.
            List<SpecialArmorSetDefinition.SetEffect> effects = new ArrayList<>();
            ConfigurationSection eff = s.getConfigurationSection("effects");
            if (eff != null) {
                for (String name : eff.getKeys(false)) {
                    PotionEffectType type = PotionEffectType.getByName(name);
                    // The amplifier is the section value read as int, and a non-numeric value
                    // reads as 0.
                    if (type != null) effects.add(new SpecialArmorSetDefinition.SetEffect(type, eff.getInt(name)));
                }
            }
            // Piece names are stored exactly as written, without upper-casing.
            specialArmorSets.add(new SpecialArmorSetDefinition(id.toUpperCase(Locale.ROOT), s.getStringList("pieces"), effects));
        }
    }

    private void parseGems() {
        // Cleared separately from the tool tables; refilled in gems.yml key order because gemDefs
        // is a LinkedHashMap.
        gemDefs.clear();
        ConfigurationSection sec = gems.cfg().getConfigurationSection("gems");
        if (sec == null) return;
        for (String id : sec.getKeys(false)) {
            ConfigurationSection g = sec.getConfigurationSection(id);
            if (g == null) continue;
            String up = id.toUpperCase(Locale.ROOT);
            // An unknown effect stays null; EquipmentEffectService then skips the gem.
            gemDefs.put(up, new GemDefinition(up, g.getString("display_name", id),
                    materialOr(g.getString("material", null), Material.EMERALD),
                    g.getInt("custom_model_data", 0),
                    PotionEffectType.getByName(g.getString("effect", "")),
                    g.getInt("amplifier", 0), g.getStringList("lore")));
        }
    }

    private static Material materialOr(String name, Material fallback) {
        // Both a null name and an unrecognised name give the fallback.
        Material m = name == null ? null : Material.matchMaterial(name);
        return m == null ? fallback : m;
    }

    /**
     * An explicit tool_types list is used as written, only upper-cased. Otherwise the source
     * covers every type of this family parsed so far. Example: a farmer file with FARMER_HOE_BASIC
     * and FARMER_SHEARS and no tool_types gives both for block_break, only the hoe for
     * hoe_block_break, and only the shears for shears_block_break.
     */
    private void parseBlockBreakSource(YamlConfiguration cfg, String family, SkillType required,
                                      String sectionName, String eventName) {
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
            for (ToolDefinition d : toolDefs.values()) {
                if (d.family().equalsIgnoreCase(family)) toolTypes.add(d.typeId());
            }

            // hoe_block_break darf nie für andere tools gelten
            if (sectionName.equalsIgnoreCase("hoe_block_break")) {
                toolTypes.removeIf(t -> !t.startsWith("FARMER_HOE_"));
            }

            // shears_block_break gilt nur für die Shears
            if (sectionName.equalsIgnoreCase("shears_block_break")) {
                // The shears section always gets exactly FARMER_SHEARS, even if the family defines
                // no such type.
                toolTypes.clear();
                toolTypes.add("FARMER_SHEARS");
            }
        }

        ConfigurationSection match = sec.getConfigurationSection("match");
        // Without a match section, the MatchRule has no materials and no suffixes, and its matches
        // method returns false for every material.
        List<String> mats = match == null ? List.of() : match.getStringList("materials");
        List<String> ends = match == null ? List.of() : match.getStringList("endswith");

        MatchRule rule = new MatchRule(mats, ends);
        xpSources.add(new XpSource(family, required,
                eventName,
                Collections.unmodifiableSet(toolTypes),
                rule,
                null,
                xp,
                applyHaste,
                enabled));
    }

    /**
     * apply_haste defaults to false here, unlike block sections. Without tool_types, only
     * FARMER_SHEARS is used, not the whole family.
     */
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

        xpSources.add(new XpSource(family, required,
                "shear_entity",
                Collections.unmodifiableSet(toolTypes),
                null,
                entities,
                xp,
                applyHaste,
                enabled));
    }

    /**
     * Same tool-type fallback as block sections, but without the hoe and shears filters. No
     * material rule is stored, only the entity filter.
     */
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

        xpSources.add(new XpSource(family, required,
                "entity_kill",
                Collections.unmodifiableSet(toolTypes),
                null,
                entities,
                xp,
                applyHaste,
                enabled));
    }

    /**
     * Merges the single entity key and the entities list into one set, trimmed and upper-cased, so
     * duplicates collapse. Returns null rather than an empty set when nothing usable is listed.
     */
    private Set<String> parseEntityFilter(ConfigurationSection sec) {
        if (sec == null) return null;
        Set<String> out = new HashSet<>();

        String single = sec.getString("entity", null);
        if (single != null && !single.isBlank()) {
            out.add(single.trim().toUpperCase(Locale.ROOT));
        }

        List<String> list = sec.getStringList("entities");
        if (list != null) {
            for (String s : list) {
                if (s == null) continue;
                String t = s.trim();
                if (t.isBlank()) continue;
                out.add(t.toUpperCase(Locale.ROOT));
            }
        }

        return out.isEmpty() ? null : Collections.unmodifiableSet(out);
    }

    private static SkillType parseSkill(String s) {
        if (s == null || s.isBlank()) return null;
        // Unknown names give null instead of an exception, the same result as a missing key.
        try { return SkillType.valueOf(s.trim().toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ex) { return null; }
    }

    private static String optString(Object o) {
        if (o == null) return null;
        // Any value is stringified, so a YAML number 5 becomes "5". Blank text becomes null.
        String v = String.valueOf(o).trim();
        return v.isBlank() ? null : v;
    }

    private static int intOrDefault(Object o, int def) {
        if (o == null) return def;
        // Numbers are truncated by intValue, so 2.7 gives 2. Strings such as " 12 " are trimmed
        // and parsed, and anything unparsable gives def.
        if (o instanceof Number n) return n.intValue();
        try { return Integer.parseInt(String.valueOf(o).trim()); }
        catch (Exception ex) { return def; }
    }
}
