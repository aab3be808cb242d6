package de.branotor.progressiontools.config;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.potion.PotionEffectType;

/**
 * Definition eines Edelsteins.
 *
 * @param id               Edelstein-ID
 * @param displayName      Anzeigename (unterstützt &-Farbcodes)
 * @param material         Item-Material
 * @param customModelData  CustomModelData (0 = kein CMD)
 * @param effectType       Potion-Effekt, der durch diesen Edelstein gewährt wird
 * @param effectAmplifier  Stufe des Effekts (0 = Stufe I, 1 = Stufe II)
 * @param lore             Lore-Zeilen (unterstützt &-Farbcodes)
 */
public record GemDefinition(
        String id,
        String displayName,
        Material material,
        int customModelData,
        PotionEffectType effectType,
        int effectAmplifier,
        List<String> lore
) {}
