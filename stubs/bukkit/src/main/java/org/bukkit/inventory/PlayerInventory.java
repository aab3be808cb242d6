// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

/** 36 slots (0 to 8 the hotbar); as in the game, slots 36 to 39 are boots to helmet and 40 the off hand. */
public class PlayerInventory extends Inventory {
    private final ItemStack[] extra = new ItemStack[5];
    private int held;

    public PlayerInventory() { super(36, "Inventory"); }

    @Override public ItemStack getItem(int slot) { return slot < 36 ? super.getItem(slot) : extra[slot - 36]; }

    @Override public void setItem(int slot, ItemStack item) {
        if (slot < 36) super.setItem(slot, item);
        else extra[slot - 36] = item == null || item.getType().isAir() ? null : item;
    }

    public int getHeldItemSlot() { return held; }

    public void setHeldItemSlot(int slot) { held = slot; }

    /** AIR when the hand is empty, as in the game. */
    public ItemStack getItemInMainHand() { return orAir(getItem(held)); }

    public ItemStack getItemInOffHand() { return orAir(extra[4]); }

    public void setItemInOffHand(ItemStack item) { setItem(40, item); }

    private static ItemStack orAir(ItemStack item) { return item != null ? item : new ItemStack(Material.AIR); }

    /** Boots, leggings, chestplate, helmet. */
    public ItemStack[] getArmorContents() { return Arrays.copyOf(extra, 4); }

    public ItemStack getBoots() { return extra[0]; }

    public ItemStack getLeggings() { return extra[1]; }

    public ItemStack getChestplate() { return extra[2]; }

    public ItemStack getHelmet() { return extra[3]; }

    public void setBoots(ItemStack item) { setItem(36, item); }

    public void setLeggings(ItemStack item) { setItem(37, item); }

    public void setChestplate(ItemStack item) { setItem(38, item); }

    public void setHelmet(ItemStack item) { setItem(39, item); }
}
