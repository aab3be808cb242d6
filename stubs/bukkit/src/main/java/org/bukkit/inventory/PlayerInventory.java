// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.Material;

/** 36 slots (0 to 8 the hotbar), four armor slots and the off hand. */
public class PlayerInventory extends Inventory {
    private final ItemStack[] armor = new ItemStack[4]; // boots, leggings, chestplate, helmet
    private ItemStack offHand;
    private int held;

    public PlayerInventory() { super(36, "Inventory"); }

    public int getHeldItemSlot() { return held; }

    public void setHeldItemSlot(int slot) { held = slot; }

    /** AIR when the hand is empty, as in the game. */
    public ItemStack getItemInMainHand() { return orAir(getItem(held)); }

    public ItemStack getItemInOffHand() { return orAir(offHand); }

    public void setItemInOffHand(ItemStack item) { offHand = item; }

    private static ItemStack orAir(ItemStack item) { return item != null ? item : new ItemStack(Material.AIR); }

    public ItemStack[] getArmorContents() { return armor.clone(); }

    public ItemStack getBoots() { return armor[0]; }

    public ItemStack getLeggings() { return armor[1]; }

    public ItemStack getChestplate() { return armor[2]; }

    public ItemStack getHelmet() { return armor[3]; }

    public void setBoots(ItemStack item) { armor[0] = item; }

    public void setLeggings(ItemStack item) { armor[1] = item; }

    public void setChestplate(ItemStack item) { armor[2] = item; }

    public void setHelmet(ItemStack item) { armor[3] = item; }
}
