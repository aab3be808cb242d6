package de.branotor.progressiontools.util;

import de.branotor.progressiontools.Main;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class ToolEffectUtil {
    private ToolEffectUtil() {}

    /**
     * Applies haste as a short-lived effect used while the tool is held.
     */
    public static void applyHasteHold(Main plugin, Player p, int hasteLevel) {
        // Any existing haste, whatever its source, is removed first, so the new effect replaces it
        // even when it is weaker or shorter. A level of zero or less only clears haste.
        if (p == null) return;

        p.removePotionEffect(PotionEffectType.HASTE);
        if (hasteLevel <= 0) return;

        int ticks = plugin.configs().hasteHoldTicks();
        // hasteLevel N => amplifier N-1
        p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, ticks, hasteLevel - 1, true, false, false));
    }

    /**
     * Applies haste immediately right after a tool action (e.g. block break).
     */
    public static void applyHasteAction(Main plugin, Player p, int hasteLevel) {
        // Same as applyHasteHold but with the action duration. Level 2 gives amplifier 1. The
        // effect is ambient, with no particles and no icon.
        if (p == null) return;

        p.removePotionEffect(PotionEffectType.HASTE);
        if (hasteLevel <= 0) return;

        int ticks = plugin.configs().hasteActionTicks();
        p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, ticks, hasteLevel - 1, true, false, false));
    }
}
