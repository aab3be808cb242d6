// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

/** Slots hold the stacks themselves, so a stack taken out and changed is changed in the slot too. */
public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }

    public String getTitle() { return title; }

    /** null for an empty slot. */
    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType().isAir() ? null : item; }

    /** Each stack goes as a copy into the first empty slot; what finds none comes back by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int free = Arrays.asList(items).indexOf(null);
            if (free < 0) leftover.put(i, stacks[i]);
            else items[free] = stacks[i].clone();
        }
        return leftover;
    }
}
