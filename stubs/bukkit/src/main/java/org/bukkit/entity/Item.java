// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** An item lying on the ground. */
public class Item extends Entity {
    private final ItemStack stack;

    public Item(ItemStack stack) {
        super(EntityType.ITEM);
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }
}
