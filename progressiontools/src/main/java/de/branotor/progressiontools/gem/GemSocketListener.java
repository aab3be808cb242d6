package de.branotor.progressiontools.gem;

import de.branotor.progressiontools.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Hands the inventory events of an open socket screen to GemSocketGui, which keeps the state.
 */
public final class GemSocketListener implements Listener {

    private final Main plugin;

    public GemSocketListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p) || !GemSocketGui.isOpen(p)) return;
        // Clicks in the player's own inventory stay the game's, so a gem can be picked up onto the cursor.
        if (e.getRawSlot() >= e.getView().getTopInventory().getSize()) return;
        // Cancelled as handleClick answers, so the glass panes never move.
        e.setCancelled(GemSocketGui.handleClick(plugin, p, e.getRawSlot(), e.getCursor()));
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getPlayer() instanceof Player p && GemSocketGui.isOpen(p)) GemSocketGui.onClose(p);
    }
}
