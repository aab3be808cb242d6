/*
 * Raises a tool's stored XP and level and reports the change to the player holding it. Both public
 * entry points run one private routine. It reads type, level and XP from the item, climbs as many
 * level thresholds as the added XP covers, writes the result back, rebuilds the lore and
 * optionally applies haste. Only the non-silent path then plays a sound, sends a level-up chat
 * message and shows an actionbar line. All feedback text and sounds come from the balance and
 * messages configurations, with built-in defaults for missing keys.
 */
package de.branotor.progressiontools.service;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.ToolDefinition;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.util.Text;
import de.branotor.progressiontools.util.ToolEffectUtil;
import de.branotor.progressiontools.util.ToolLoreUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Central XP/level logic for all tools: XP math, level-up handling, sound, actionbar and lore
 * update in one place.
 */
public final class ToolProgressionService {

    /**
     * Static-only holder; it cannot be instantiated.
     */
    private ToolProgressionService() {}

    /**
     * Add XP to a tool including feedback (sound/actionbar/messages) + lore update.
     *
     * @param plugin main plugin
     * @param p player
     * @param tool tool itemstack (must be a ProgressionTools tool)
     * @param addXp amount to add
     * @param applyHasteOnAction whether to apply haste after XP/level update
     */
    public static void addXp(Main plugin, Player p, ItemStack tool, double addXp, boolean applyHasteOnAction) {
        addXpInternal(plugin, p, tool, addXp, applyHasteOnAction, true);
    }

    /**
     * Add XP without any feedback (no sound/actionbar/messages). Still updates lore.
     */
    public static void addXpSilent(Main plugin, Player p, ItemStack tool, double addXp, boolean applyHasteOnAction) {
        addXpInternal(plugin, p, tool, addXp, applyHasteOnAction, false);
    }

    /**
     * The feedback flag only gates the sound, chat and actionbar steps after the write-back, so
     * silent calls still change level, XP, lore and haste.
     */
    private static void addXpInternal(Main plugin, Player p, ItemStack tool, double addXp, boolean applyHasteOnAction, boolean feedback) {
        // Null arguments or a zero or negative amount return before anything is touched, so the
        // lore is not rewritten and no haste is applied.
        if (plugin == null || p == null || tool == null) return;
        if (addXp <= 0) return;

        // Must be our tool.
        if (!ToolMeta.isTool(tool)) return;
        String type = ToolMeta.getType(tool);
        if (type == null) return;
        // The type is uppercased once so the definition lookup sees a single casing, and
        // ToolMeta.set below stores this uppercased form.
        type = type.toUpperCase(Locale.ROOT);

        var def = plugin.configs().tool(type);
        if (def == null) return;

        int level = ToolMeta.getLevel(tool);
        double xp = ToolMeta.getXp(tool);

        int maxLevel = def.maxLevel();

        // Clamp level defensively
        int minLevel = Math.max(1, def.minLevel());
        // The stored level is forced into [max(1, minLevel), maxLevel] before XP is added; for
        // example, a stored 0 with minLevel 0 becomes 1.
        if (level < minLevel) level = minLevel;
        if (level > maxLevel) level = maxLevel;

        // This is the level after clamping, so the level-up message reports the clamped value as
        // the old level.
        int oldLevel = level;

        // Apply XP
        xp += addXp;

        // Handle level ups (supports multiple in one gain)
        int leveledUp = 0;
        // Each pass pays the threshold of the current level and steps up. With thresholds 10 at
        // level 1 and 20 at level 2, adding 35 to 0 XP ends at level 3 with 5 XP, provided level 3
        // needs more than 5. A non-positive threshold halts levelling at that level, and reaching
        // maxLevel halts it with any surplus kept.
        while (level < maxLevel) {
            double need = plugin.configs().xpForNext(level);
            if (need <= 0) break;
            if (xp < need) break;
            xp -= need;
            level++;
            leveledUp++;
        }

        // cap_at_max_level defaults to true. When it is false, XP past the last threshold stays
        // stored on a max-level tool.
        boolean capAtMax = plugin.configs().balance().getBoolean("xp_curve.cap_at_max_level", true);
        if (capAtMax && level >= maxLevel) {
            // At max level, leftover XP is dropped
            xp = 0.0;
        }

        // Write back
        ToolMeta.set(tool, type, level, xp);
        // The lore is rebuilt from the values just written, so it must come after ToolMeta.set.
        ToolLoreUtil.apply(plugin, tool);

        // Apply haste right now
        if (applyHasteOnAction && def.hasteEnabled()) {
            // Haste is taken from the new level, so a level-up in this call already gives the
            // higher haste.
            int haste = plugin.configs().hasteLevel(level);
            ToolEffectUtil.applyHasteAction(plugin, p, haste);
        }

        if (!feedback) return;

        // Sound
        if (leveledUp > 0) {
            // A level-up plays only the level_up sound and never the per-gain xp sound; each has
            // its own config block and default.
            playSound(plugin.configs().balance(), "sounds.level_up", p, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        } else {
            playSound(plugin.configs().balance(), "sounds.xp", p, Sound.BLOCK_NOTE_BLOCK_PLING, 0.6f, 1.8f);
        }

        // Level-up message
        if (leveledUp > 0) {
            sendLevelUpMessage(plugin, p, def, oldLevel, level, maxLevel);
        }

        // Actionbar
        sendActionbar(plugin, p, def, level, maxLevel, xp);
    }
    /* ---------------------------
       Messaging
       --------------------------- */

    private static void sendLevelUpMessage(Main plugin, Player p, ToolDefinition def, int oldLevel, int newLevel, int maxLevel) {
        // Fills the level_up template and sends it in chat. A template that comes out blank after
        // colouring, for example an empty configured string, sends nothing.
        YamlConfiguration msg = plugin.configs().messages();
        String prefix = msg.getString("prefix", "");
        String raw = msg.getString("messages.level_up", "{prefix}&aTool Level-Up: &e{old_level}&7 -> &e{level}&7/&f{max} &8(&7{type}&8)");
        Map<String, String> ph = new HashMap<>();
        ph.put("prefix", prefix);
        ph.put("old_level", String.valueOf(oldLevel));
        ph.put("level", String.valueOf(newLevel));
        ph.put("max", String.valueOf(maxLevel));
        ph.put("type", def.typeId());
        ph.put("family", def.family());
        String out = Text.color(Text.applyPlaceholders(raw, ph));
        if (!out.isBlank()) p.sendMessage(out);
    }

    /**
     * Shown after every non-silent gain unless actionbar.enabled is false. xp_next is the
     * threshold of the current level, and the _int variants truncate, so 12.9 XP displays as 12.
     */
    private static void sendActionbar(Main plugin, Player p, ToolDefinition def, int level, int max, double xp) {
        YamlConfiguration bal = plugin.configs().balance();
        if (!bal.getBoolean("actionbar.enabled", true)) return;

        String raw = bal.getString("actionbar.xp", "&7XP: &a{xp_int}&7/&f{xp_next_int} &8| &7Lvl &e{level}&7/&f{max}");
        double need = plugin.configs().xpForNext(level);
        Map<String, String> ph = new HashMap<>();
        ph.put("xp", String.valueOf(xp));
        ph.put("xp_int", String.valueOf((int) xp));
        ph.put("xp_next", String.valueOf(need));
        ph.put("xp_next_int", String.valueOf((int) need));
        ph.put("level", String.valueOf(level));
        ph.put("max", String.valueOf(max));
        ph.put("type", def.typeId());
        ph.put("family", def.family());

        String out = Text.color(Text.applyPlaceholders(raw, ph));
        if (out == null || out.isBlank()) return;
        p.sendActionBar(Component.text(out));
    }

    /* ---------------------------
       Sound
       --------------------------- */

    private static void playSound(YamlConfiguration cfg, String basePath, Player p, Sound defSound, float defVol, float defPitch) {
        // Reads enabled, sound, volume and pitch under basePath, falling back to the passed
        // defaults for each missing key.
        if (cfg == null) return;
        boolean enabled = cfg.getBoolean(basePath + ".enabled", true);
        if (!enabled) return;

        String soundRaw = cfg.getString(basePath + ".sound", defaultSoundString(defSound));
        float vol = (float) cfg.getDouble(basePath + ".volume", defVol);
        float pitch = (float) cfg.getDouble(basePath + ".pitch", defPitch);

        Sound s = resolveSound(soundRaw, defSound);

        // Any exception from playing the sound is swallowed so the XP update, which has already
        // been written, is never interrupted.
        try {
            p.playSound(p.getLocation(), s, vol, pitch);
        } catch (Exception ignored) {
            // A failing sound must never break XP handling.
        }
    }

    /**
     * Accepts:
     * - namespaced key, e.g. "minecraft:entity.player.levelup"
     * - key without namespace, e.g. "entity.player.levelup"
     * - Bukkit field name, e.g. "ENTITY_PLAYER_LEVELUP"
     */
    private static Sound resolveSound(String input, Sound fallback) {
        // "entity.player.levelup" gets the minecraft namespace and is looked up in the sound
        // registry. "ENTITY_PLAYER_LEVELUP" has no dot or colon, so it goes straight to a Sound
        // field lookup. A registry miss also falls through to the field lookup, which then returns
        // the fallback.
        if (input == null || input.isBlank()) return fallback;

        String in = input.trim();

        // namespaced key
        if (in.contains(":") || in.contains(".")) {
            if (!in.contains(":")) in = "minecraft:" + in;
            NamespacedKey key = NamespacedKey.fromString(in.toLowerCase(Locale.ROOT));
            if (key != null) {
                Sound s = Registry.SOUNDS.get(key);
                if (s != null) return s;
            }
        }

        // Bukkit field name
        String field = in.toUpperCase(Locale.ROOT);
        try {
            return (Sound) Sound.class.getField(field).get(null);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Produces the config default string for a Sound from its registry key. The level-up key
     * string is used if no key is found or the lookup throws.
     */
    private static String defaultSoundString(Sound s) {
        // Best-effort conversion to the registry key.
        // If we cannot resolve, return a safe default.
        try {
            NamespacedKey key = Registry.SOUNDS.getKey(s);
            if (key == null) return "minecraft:entity.player.levelup";
            return key.toString();
        } catch (Throwable ignored) {
            return "minecraft:entity.player.levelup";
        }
    }
}
