// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.inventory;

/** Slot 0 the item, 1 the ingredient, 2 the result. */
public class AnvilInventory extends Inventory {
    public AnvilInventory() { super(3, "Anvil"); }
}
