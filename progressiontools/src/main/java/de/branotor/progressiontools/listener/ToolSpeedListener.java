/*
 * Keeps a Haste effect on a survival player that matches the plugin tool held in hand, and checks
 * it again when the player joins and whenever the held hotbar slot changes. Both events lead into
 * apply. It clears any Haste first and then, if the tool type's definition enables Haste and the
 * config maps the tool level to a positive Haste level, passes that level to
 * ToolEffectUtil.applyHasteHold.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.ToolDefinition;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.util.ToolEffectUtil;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

public final class ToolSpeedListener implements Listener {

    /**
     * Source of the configs used to look up tool definitions and Haste levels.
     */
    private final Main plugin;

    public ToolSpeedListener(Main plugin) {
        this.plugin = plugin;
    }

    // Beim Join
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        apply(e.getPlayer(), e.getPlayer().getInventory().getItemInMainHand());
    }

    // Beim Item wechseln
    @EventHandler
    public void onItemSwitch(PlayerItemHeldEvent e) {

        Player p = e.getPlayer();

        // The item is read from the slot named by the event as the new one, not from the main
        // hand.
        ItemStack item = p.getInventory().getItem(e.getNewSlot());

        apply(p, item);
    }

    // Zentrale Logik
    private void apply(Player p, ItemStack item) {

        // Nur Survival erlaubt
        if (p.getGameMode() != GameMode.SURVIVAL) {
            // Outside survival any Haste is removed, including one that did not come from a tool.
            p.removePotionEffect(PotionEffectType.HASTE);
            return;
        }

        // Immer erst vorhandene entfernen (sauberer State)
        p.removePotionEffect(PotionEffectType.HASTE);

        // Kein Tool → fertig
        if (!ToolMeta.isTool(item)) return;

        // Type holen
        String type = ToolMeta.getType(item);
        if (type == null) return;

        // Tool-Definition laden
        ToolDefinition def = plugin.configs().tool(type);

        // Kein Haste-Tool
        if (def == null) return;
        if (!def.hasteEnabled()) return;

        // Level holen
        int toolLevel = ToolMeta.getLevel(item);

        // Haste nach Level berechnen
        int haste = plugin.configs().hasteLevel(toolLevel);

        // A level that maps to 0 or less means no Haste for that tool level, so the effect stays
        // removed.
        if (haste <= 0) return;

        // Effekt anwenden
        ToolEffectUtil.applyHasteHold(plugin, p, haste);
    }
}
