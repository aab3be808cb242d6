/*
 * Wraps an optional link to the separate Progression plugin and answers skill questions about a
 * player. The plugin is looked up once, in the constructor. When it is absent, of another type or
 * disabled, the reference stays null and every query returns false or 0 without touching player
 * data.
 */
package de.branotor.progressiontools.hook;

import de.branotor.progression.data.PlayerData;
import de.branotor.progression.skill.SkillType;
import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.util.Log;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ProgressionHook {

    private final Main plugin;
    private de.branotor.progression.Main progression;

    public ProgressionHook(Main plugin) {
        this.plugin = plugin;
        hook();
    }

    /**
     * Only a plugin that is both loaded and enabled is kept, and the lookup is never repeated
     * later.
     */
    private void hook() {
        Plugin p = Bukkit.getPluginManager().getPlugin("Progression");

        if (p instanceof de.branotor.progression.Main prog && prog.isEnabled()) {
            this.progression = prog;
            Log.info("ProgressionHook erfolgreich verbunden.");
        } else {
            this.progression = null;
        }
    }

    public boolean isAvailable() {
        return progression != null;
    }

    /**
     * A player has the class when the skill is their primary or their secondary one; isPrimary and
     * isSecondary each test one side alone.
     */
    public boolean hasClass(Player player, SkillType skill) {

        if (!isAvailable())
            return false;

        PlayerData data = progression.data().get(player);

        return (skill == data.getSkill() ||
                skill == data.getSecondarySkill());
    }

    public boolean isPrimary(Player player, SkillType skill) {

        if (!isAvailable())
            return false;

        PlayerData data = progression.data().get(player);

        return skill == data.getSkill();
    }

    public boolean isSecondary(Player player, SkillType skill) {

        if (!isAvailable())
            return false;

        PlayerData data = progression.data().get(player);

        return skill == data.getSecondarySkill();
    }

    /**
     * Returns 0 without the Progression plugin, so callers cannot tell that case apart from a real
     * level 0.
     */
    public int getClassLevel(Player player, SkillType skill) {

        if (!isAvailable())
            return 0;

        PlayerData data = progression.data().get(player);

        return data.getLevel(skill);
    }
}
