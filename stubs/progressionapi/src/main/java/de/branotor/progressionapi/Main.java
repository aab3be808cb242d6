// Stand-in for the ProgressionAPI plugin (stubs/progressionapi): custom items and tutorials of other plugins.
package de.branotor.progressionapi;

import java.util.Optional;

import de.branotor.progressionapi.item.CustomItemProvider;
import de.branotor.progressionapi.item.CustomItemService;
import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProvider;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin implements CommandExecutor {
    private final CustomItemService items = new CustomItemService();

    @Override public void onEnable() {
        // Other plugins find the service here and register their providers into it.
        Bukkit.getServicesManager().register(CustomItemService.class, items, this, ServicePriority.Normal);
        getCommand("citem").setExecutor(this);
        getCommand("tutorials").setExecutor(this);
    }

    @Override public void onDisable() { Bukkit.getServicesManager().unregisterAll(this); }

    /** /citem list, /citem give <spieler> <id> [anzahl], /tutorials */
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equals("tutorials")) {
            for (TutorialProvider p : Bukkit.getServicesManager().loadAll(TutorialProvider.class)) {
                for (TutorialEntry e : p.getEntries()) {
                    sender.sendMessage(e.providerName() + " - " + e.title());
                    e.lines().forEach(sender::sendMessage);
                }
            }
            return true;
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
            for (CustomItemProvider p : items.getProviders()) {
                sender.sendMessage(p.getProviderId() + ": " + String.join(", ", p.getKnownIds()));
            }
            return true;
        }
        if (args.length < 3 || !args[0].equalsIgnoreCase("give")) return false;
        Player target = Bukkit.getPlayer(args[1]);
        Optional<ItemStack> item = items.create(args[2], args.length > 3 ? Integer.parseInt(args[3]) : 1);
        if (target == null || item.isEmpty()) {
            sender.sendMessage(target == null ? "Spieler nicht gefunden." : "Unbekanntes Item: " + args[2]);
            return true;
        }
        target.getInventory().addItem(item.get());
        sender.sendMessage(args[2] + " an " + target.getName() + " gegeben.");
        return true;
    }
}
