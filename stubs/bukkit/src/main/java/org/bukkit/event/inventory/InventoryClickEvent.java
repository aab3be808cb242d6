// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ItemStack current;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ItemStack current) {
        super(view);
        this.rawSlot = rawSlot;
        this.current = current;
    }

    public Player getWhoClicked() { return getView().getPlayer(); }

    public int getRawSlot() { return rawSlot; }

    /**
     * Fixed when the event is built; Bukkit reads the clicked slot from the view at call time.
     */
    public ItemStack getCurrentItem() { return current; }

    public ItemStack getCursor() { return getWhoClicked().getItemOnCursor(); }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
