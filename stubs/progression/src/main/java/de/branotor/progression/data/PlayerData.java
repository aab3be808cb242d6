// Stand-in for the Progression plugin (stubs/progression): keeps classes and levels in memory.
package de.branotor.progression.data;

import java.util.EnumMap;
import java.util.Map;

import de.branotor.progression.skill.SkillType;

public final class PlayerData {
    private final Map<SkillType, Integer> levels = new EnumMap<>(SkillType.class);
    private SkillType skill;
    private SkillType secondarySkill;

    public SkillType getSkill() { return skill; }

    public SkillType getSecondarySkill() { return secondarySkill; }

    public void setSkills(SkillType skill, SkillType secondarySkill) {
        this.skill = skill;
        this.secondarySkill = secondarySkill;
    }

    /** 0 for a class the player never levelled. */
    public int getLevel(SkillType type) { return levels.getOrDefault(type, 0); }
}
