package de.branotor.progressiontools.service;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.GemDefinition;
import de.branotor.progressiontools.config.SpecialArmorSetDefinition;
import de.branotor.progressiontools.gem.GemItem;
import de.branotor.progressiontools.item.ToolMeta;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Applies (and re-applies) passive potion effects to players based on:
 * <ul>
 *   <li>Gems socketed into equipped (armor) slots of ProgressionTools armor.</li>
 *   <li>Special armor sets worn completely.</li>
 * </ul>
 */
public final class EquipmentEffectService {

    private EquipmentEffectService() {}

    /** Duration of the applied effects. */
    private static final int EFFECT_DURATION_TICKS = 20 * 420; // 7 Minuten

    /**
     * All PotionEffectTypes that this service manages.
     * We clear these at the start of each rebuild so that effects
     * from removed gems / unequipped armor don't linger.
     */
    private static final Set<PotionEffectType> MANAGED_EFFECTS = Set.of(
        PotionEffectType.STRENGTH,
        PotionEffectType.SPEED,
        PotionEffectType.JUMP_BOOST,
        PotionEffectType.RESISTANCE,
        PotionEffectType.HEALTH_BOOST,
        PotionEffectType.REGENERATION,
        PotionEffectType.NIGHT_VISION,
        PotionEffectType.SLOW_FALLING,
        PotionEffectType.FIRE_RESISTANCE,
        PotionEffectType.ABSORPTION
    );

    public static void refresh(Main plugin, Player player) {
        if (plugin == null || player == null || !player.isOnline()) return;

        // ── Remove all previously managed effects ──
        // This ensures stale effects from unequipped gems/armor are purged.
        // Only the managed effect types are removed; effects of other types remain untouched.
        for (PotionEffectType t : MANAGED_EFFECTS) {
            // Removes these types whatever their source, so a drunk potion of one of these types
            // is also lost on every refresh.
            player.removePotionEffect(t);
        }

        // ── Gem-based effects ──
        // Gather counts per potion effect type, but ONLY from equipped ProgressionTools armor.
        Map<PotionEffectType, Integer> gemStacks = new HashMap<>();

        // Only the armor slots count; held items and the off hand are never read.
        ItemStack[] armor = player.getInventory().getArmorContents();
        for (ItemStack piece : armor) {
            if (piece == null || !ToolMeta.isTool(piece)) continue;

            // Gems in slots at or beyond the configured count are ignored.
            int maxSlots = plugin.configs().gemSlotsFor(piece);
            for (int i = 0; i < maxSlots; i++) {
                String gemId = GemItem.getGemSlot(piece, i);
                if (gemId == null) continue;

                GemDefinition def = plugin.configs().gem(gemId);
                if (def == null || def.effectType() == null) continue;

                gemStacks.merge(def.effectType(), 1, Integer::sum);
            }
        }

        // Apply one effect per gem-type.
        // Amplifier is determined by number of stacks (more gems => stronger effect).
        for (Map.Entry<PotionEffectType, Integer> e : gemStacks.entrySet()) {
            PotionEffectType type = e.getKey();
            int stacks = e.getValue();
            // Three gems of the same effect give amplifier 2, which is level III.
            int amplifier = stacks - 1; // gem stack count => amplifier (1 gem = tier 1 = amplifier 0)
            // 8400 ticks is 7 minutes at 20 ticks per second, so effects expire unless refresh
            // runs again within that time. Gem effects show no particles and no icon, while set
            // bonuses show an icon.
            player.addPotionEffect(new PotionEffect(type, EFFECT_DURATION_TICKS, amplifier, true, false, false));
        }

        // ── Special armor set bonuses ──
        for (SpecialArmorSetDefinition setDef : plugin.configs().specialArmorSets()) {
            if (!isFullSetWorn(player, setDef)) continue;

            for (SpecialArmorSetDefinition.SetEffect sEff : setDef.effects()) {
                if (sEff.effectType() == null) continue;

                // Don't reduce an existing effect of equal or higher amplifier
                PotionEffect existing = player.getPotionEffect(sEff.effectType());
                int newAmp = sEff.amplifier();
                // This runs after the gem effects, so a set bonus replaces only a weaker gem
                // effect. If two sets grant the same type, the higher amplifier wins.
                if (existing != null && existing.getAmplifier() >= newAmp) continue;

                player.removePotionEffect(sEff.effectType());
                player.addPotionEffect(new PotionEffect(sEff.effectType(),
                    EFFECT_DURATION_TICKS, newAmp, true, false, true));
            }
        }
    }

    /**
     * Returns true if the set lists at least four pieces and the player is wearing all of them
     * as ProgressionTools tools.
     */
    private static boolean isFullSetWorn(Player player, SpecialArmorSetDefinition setDef) {
        // Sets listing fewer than four pieces never activate. Piece types compare
        // case-insensitively.
        if (setDef == null || setDef.pieces() == null || setDef.pieces().size() < 4) return false;

        ItemStack[] armor = player.getInventory().getArmorContents();
        Set<String> wornTypes = new HashSet<>();

        for (ItemStack piece : armor) {
            if (piece == null || !ToolMeta.isTool(piece)) continue;
            String t = ToolMeta.getType(piece);
            if (t != null) wornTypes.add(t.toUpperCase(Locale.ROOT));
        }

        // Check if all pieces of the set are present
        return wornTypes.containsAll(setDef.pieces().stream()
            .map(s -> s.toUpperCase(Locale.ROOT))
            .toList());
    }
}
