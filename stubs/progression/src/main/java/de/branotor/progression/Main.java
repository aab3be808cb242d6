// Stand-in for the Progression plugin (stubs/progression): keeps classes and levels in memory.
package de.branotor.progression;

import java.util.Locale;

import de.branotor.progression.data.PlayerDataManager;
import de.branotor.progression.skill.SkillType;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin implements CommandExecutor {
    private final PlayerDataManager data = new PlayerDataManager();

    public PlayerDataManager data() { return data; }

    @Override public void onEnable() { getCommand("progression").setExecutor(this); }

    /** /progression <spieler> <KLASSE> [<ZWEITKLASSE>] */
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 2) return false;
        Player p = Bukkit.getPlayer(args[0]);
        if (p == null) {
            sender.sendMessage("Spieler " + args[0] + " nicht gefunden.");
            return true;
        }
        try {
            SkillType skill = SkillType.valueOf(args[1].toUpperCase(Locale.ROOT));
            SkillType secondary = args.length > 2 ? SkillType.valueOf(args[2].toUpperCase(Locale.ROOT)) : null;
            data.get(p).setSkills(skill, secondary);
            sender.sendMessage(p.getName() + ": Klasse " + skill + (secondary == null ? "" : ", Zweitklasse " + secondary));
        } catch (IllegalArgumentException e) {
            sender.sendMessage("Unbekannte Klasse.");
        }
        return true;
    }
}
