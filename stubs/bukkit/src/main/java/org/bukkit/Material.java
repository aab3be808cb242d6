// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit;

import java.util.Locale;

/** The materials that the plugin, its default files and the tests name, with vanilla durabilities. */
public enum Material {
    AIR, STONE, DEEPSLATE, DIRT, COBBLESTONE, DIAMOND_BLOCK, OAK_PLANKS,
    OAK_LOG, OAK_LEAVES, VINE, GLOW_LICHEN, COBWEB, FERN, COAL_ORE, DEEPSLATE_IRON_ORE,
    WHEAT, CARROTS, POTATOES, BEETROOTS,
    STICK, IRON_INGOT, NETHERITE_INGOT, EMERALD, REDSTONE, LAPIS_LAZULI, AMETHYST_SHARD,
    BLAZE_ROD, ENCHANTED_BOOK, BARRIER,
    GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    WOODEN_AXE(59), STONE_AXE(131), DIAMOND_AXE(1561), NETHERITE_AXE(2031),
    WOODEN_PICKAXE(59), STONE_PICKAXE(131), DIAMOND_PICKAXE(1561), NETHERITE_PICKAXE(2031),
    WOODEN_SWORD(59), STONE_SWORD(131), DIAMOND_SWORD(1561), NETHERITE_SWORD(2031),
    WOODEN_HOE(59), STONE_HOE(131), DIAMOND_HOE(1561), NETHERITE_HOE(2031),
    SHEARS(238),
    LEATHER_HELMET(55), LEATHER_CHESTPLATE(80), LEATHER_LEGGINGS(75), LEATHER_BOOTS(65),
    IRON_HELMET(165), IRON_CHESTPLATE(240), IRON_LEGGINGS(225), IRON_BOOTS(195),
    NETHERITE_HELMET(407), NETHERITE_CHESTPLATE(592), NETHERITE_LEGGINGS(555), NETHERITE_BOOTS(481);

    private final short maxDurability;

    Material() { this(0); }

    Material(int maxDurability) { this.maxDurability = (short) maxDurability; }

    public short getMaxDurability() { return maxDurability; }

    public boolean isAir() { return this == AIR; }

    /** Case-insensitive, with or without the "minecraft:" namespace; null when unknown. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        try {
            return valueOf(n.replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
