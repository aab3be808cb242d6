package de.branotor.progressiontools.config;

import java.util.List;

import org.bukkit.Material;

/**
 * Definition einer Berufs-Spezialwaffe.
 *
 * @param id              Klassen-ID, z.B. CLASS_WEAPON_MAGIER_SPECIAL
 * @param displayName     Anzeigename (unterstützt &-Farbcodes)
 * @param material        Item-Material
 * @param customModelData CustomModelData
 * @param attackDamage    Angriffsschaden
 * @param attackSpeed     Angriffsgeschwindigkeit
 * @param lore            Lore-Zeilen (unterstützt &-Farbcodes)
 */
public record SpecialWeaponDefinition(
        String id,
        String displayName,
        Material material,
        int customModelData,
        double attackDamage,
        double attackSpeed,
        List<String> lore
) {}
