package de.branotor.progressiontools.config;

import java.util.List;

import org.bukkit.potion.PotionEffectType;

/**
 * Definition eines kompletten Spezialrüstungs-Sets.
 *
 * @param setId   Set-ID
 * @param pieces  Item-IDs der Set-Teile
 * @param effects Liste von Potion-Effekten des Sets
 */
public record SpecialArmorSetDefinition(
        String setId,
        List<String> pieces,
        List<SpecialArmorSetDefinition.SetEffect> effects
) {
    /** Ein einzelner Set-Effekt mit Typ und Stufe. */
    public record SetEffect(PotionEffectType effectType, int amplifier) {}
}
