package de.branotor.progressiontools.config;

import de.branotor.progression.skill.SkillType;

import java.util.Set;

/**
 * Quelle für XP (aus tools/*.yml).
 */
public record XpSource(
        String family,
        SkillType requiredSkill,
        String event, // block_break, shear_entity, entity_kill
        Set<String> toolTypes,
        MatchRule match,
        Set<String> entityTypes,
        double xp,
        boolean applyHaste,
        boolean enabled
) {
}
