// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent extends InventoryEvent {
    private ItemStack result;

    public PrepareAnvilEvent(InventoryView view, ItemStack result) {
        super(view);
        this.result = result;
    }

    @Override public AnvilInventory getInventory() { return (AnvilInventory) super.getInventory(); }

    public ItemStack getResult() { return result; }

    public void setResult(ItemStack result) { this.result = result; }
}
