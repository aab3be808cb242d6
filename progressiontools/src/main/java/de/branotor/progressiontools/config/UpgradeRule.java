package de.branotor.progressiontools.config;

import org.bukkit.Material;

/**
 * Upgrade-Regel aus tools/*.yml.
 */
public record UpgradeRule(
        String fromType,
        String toType,
        int minLevel,
        Material ingredient,
        int amount
) {
}
