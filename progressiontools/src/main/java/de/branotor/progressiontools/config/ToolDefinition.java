/*
 * Record for one tool type parsed from a tools file; typeId is upper-case and loreTemplate is null
 * when no lore was given.
 */
package de.branotor.progressiontools.config;

import java.util.List;

import org.bukkit.Material;

public record ToolDefinition(
        String family,
        String typeId,
        Material material,
        String displayName,
        int minLevel,
        int maxLevel,
        boolean hasteEnabled,
        int customModelData,
        List<String> loreTemplate
) {
}
