/*
 * Handles the admin give subcommand. It checks the argument count and the admin permission,
 * upper-cases the item id and resolves who receives the item. It then tries three lookups in
 * order: gem ids with a GEM_ prefix, special weapon ids framed by CLASS_WEAPON_ and _SPECIAL, and
 * finally tool definitions by full id. The first match is built by its factory and handed to give.
 * Every branch returns true and reports problems to the sender as colored chat messages.
 */
package de.branotor.progressiontools.command;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.GemDefinition;
import de.branotor.progressiontools.config.SpecialWeaponDefinition;
import de.branotor.progressiontools.config.ToolDefinition;
import de.branotor.progressiontools.gem.GemItem;
import de.branotor.progressiontools.item.SpecialWeaponFactory;
import de.branotor.progressiontools.item.ToolFactory;
import de.branotor.progressiontools.util.Text;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /pt give <item-id> [spieler]
 *
 * <p>Gibt ein Item an einen Spieler. Braucht progressiontools.admin.</p>
 *
 * <p>Item-ID-Schema:</p>
 * <ul>
 *   <li>Tool: lumberjack_wood</li>
 *   <li>Armor-Set: armor_magier_leather_helmet</li>
 *   <li>Spezialwaffe: class_weapon_ritter_special</li>
 *   <li>Gem: gem_ruby (mit GEM_-Präfix)</li>
 * </ul>
 */
public final class GiveCommand {

    /**
     * Source of the configs() lookups, and passed on to every item factory.
     */
    private final Main plugin;

    public GiveCommand(Main plugin) { this.plugin = plugin; }

    /**
     * args[1] holds the item id and the optional args[2] a player name; args[0] is not read here.
     */
    public boolean handle(CommandSender sender, String[] args) {
        // The usage check runs before the permission check, so anyone who omits the id sees the
        // usage line.
        if (args.length < 2) {
            sender.sendMessage(Text.color("&c/pt give <item-id> [spieler]"));
            return true;
        }
        if (!sender.hasPermission("progressiontools.admin")) {
            sender.sendMessage(Text.color("&cKeine Berechtigung."));
            return true;
        }

        // Locale.ROOT keeps case mapping independent of the server locale, so input such as
        // gem_ruby reliably becomes GEM_RUBY and matches the prefix tests below.
        String itemId = args[1].toUpperCase(Locale.ROOT);
        Player target;
        if (args.length >= 3) {
            // Bukkit.getPlayer only resolves players who are online, so offline names end in the
            // not-found message.
            target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                sender.sendMessage(Text.color("&cSpieler &e" + args[2] + "&c nicht gefunden."));
                return true;
            }
        } else if (sender instanceof Player p) {
            target = p;
        } else {
            sender.sendMessage("Bitte einen Spielernamen angeben.");
            return true;
        }

        // Edelstein
        if (itemId.startsWith("GEM_")) {
            // Strips the four-character prefix, leaving the upper-cased gem id that is passed to
            // the config lookup.
            String gemId = itemId.substring(4); // "GEM_RUBY" → "RUBY"
            GemDefinition def = plugin.configs().gem(gemId);
            if (def == null) {
                sender.sendMessage(Text.color("&cUnbekannter Edelstein: &e" + gemId));
                // After an unknown gem id, the valid ids are listed so the sender can retry.
                listGems(sender);
                return true;
            }
            give(target, GemItem.create(plugin, def));
            sender.sendMessage(Text.color("&a❋ " + def.displayName() + " &aan &e"
                    + target.getName() + "&a gegeben."));
            return true;
        }

        // Spezialwaffe
        if (itemId.endsWith("_SPECIAL") && itemId.startsWith("CLASS_WEAPON_")) {
            // Only ids with both the prefix and the suffix get here, e.g.
            // CLASS_WEAPON_RITTER_SPECIAL; CLASS_WEAPON_MAGIER falls through to the tool lookup.
            SpecialWeaponDefinition def = plugin.configs().specialWeapon(itemId);
            if (def == null) {
                sender.sendMessage(Text.color("&cUnbekannte Spezialwaffe: &e" + itemId));
                return true;
            }
            // Eigene Item-Permission oder progressiontools.admin
            if (!sender.hasPermission("progressiontools.special."
                    + itemId.toLowerCase(Locale.ROOT).replace("_", "."))
                    && !sender.hasPermission("progressiontools.admin")) {
                // The per-item node is built from the id, e.g. CLASS_WEAPON_RITTER_SPECIAL becomes
                // progressiontools.special.class.weapon.ritter.special.
                sender.sendMessage(Text.color("&cFehlende Permission für dieses Item."));
                return true;
            }
            give(target, SpecialWeaponFactory.create(plugin, def));
            sender.sendMessage(Text.color("&a✦ " + def.displayName() + " &aan &e"
                    + target.getName() + "&a gegeben."));
            return true;
        }

        // Tool / Armor / Spezialrüstung (full ID aus ToolDefinition)
        ToolDefinition toolDef = plugin.configs().tool(itemId);
        // The lookup uses the full item id, while the factory below is driven by the definition's
        // typeId.
        if (toolDef != null) {
            // Spezialrüstung: Item-Permission prüfen
            if (toolDef.typeId().contains("_SPECIAL_")) {
                String perm = "progressiontools.special."
                        + toolDef.typeId().toLowerCase(Locale.ROOT).replace("_", ".");
                if (!sender.hasPermission(perm) && !sender.hasPermission("progressiontools.admin")) {
                    sender.sendMessage(Text.color("&cFehlende Permission für dieses Item. (Tebex)"));
                    return true;
                }
            }
            // Builds the item with amount 1.
            give(target, ToolFactory.createByType(plugin, toolDef.typeId(), 1));
            sender.sendMessage(Text.color("&aItem &e" + toolDef.displayName()
                    + " &aan &e" + target.getName() + "&a gegeben."));
            return true;
        }

        // Reached when no gem, special weapon or tool matched the id.
        sender.sendMessage(Text.color("&cUnbekannte Item-ID: &e" + itemId));
        sender.sendMessage(Text.color("&7Beispiele: &flumberjack_wood, armor_magier_leather_helmet,"));
        sender.sendMessage(Text.color("&f             class_weapon_magier, class_weapon_ritter_special, gem_ruby"));
        return true;
    }

    /**
     * If the factory returned null, nothing is given, but the caller still sends its success
     * message.
     */
    private void give(Player target, ItemStack item) {
        if (item == null) return;
        Map<Integer, ItemStack> leftover = target.getInventory().addItem(item);
        // addItem returns the stacks that did not fit; if any exist, the item is dropped at the
        // player's location instead.
        if (!leftover.isEmpty()) {
            target.getWorld().dropItemNaturally(target.getLocation(), item);
        }
    }

    /**
     * Ids are lower-cased, so the printed list matches the form users type.
     */
    private void listGems(CommandSender sender) {
        StringBuilder sb = new StringBuilder("&7Verfügbare Gems: &f");
        for (GemDefinition d : plugin.configs().allGems()) {
            sb.append(d.id().toLowerCase(Locale.ROOT)).append(" ");
        }
        sender.sendMessage(Text.color(sb.toString()));
    }
}
