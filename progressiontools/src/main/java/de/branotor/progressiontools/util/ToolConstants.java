/*
 * Fixed level caps and upgrade costs for the main, miner and farmer-hoe tool families, plus a
 * single cap for shears. Within each family the wood, stone and diamond caps rise, and two costs
 * cover the wood-to-stone and stone-to-diamond steps.
 */
package de.branotor.progressiontools.util;

public class ToolConstants {

    // Main tools
    public static final int WOOD_MAX_LEVEL = 250;
    public static final int STONE_MAX_LEVEL = 500;
    public static final int DIAMOND_MAX_LEVEL = 1000;

    public static final int WOOD_TO_STONE_COST = 50;
    public static final int STONE_TO_DIAMOND_COST = 10;

    // Miner tools
    public static final int MINER_WOOD_MAX_LEVEL = 250;
    public static final int MINER_STONE_MAX_LEVEL = 500;
    public static final int MINER_DIAMOND_MAX_LEVEL = 1000;

    public static final int MINER_WOOD_TO_STONE_COST = 50;
    public static final int MINER_STONE_TO_DIAMOND_COST = 10;

    // Farmer hoe tools
    public static final int FARMER_HOE_WOOD_MAX_LEVEL = 50;
    public static final int FARMER_HOE_STONE_MAX_LEVEL = 150;
    public static final int FARMER_HOE_DIAMOND_MAX_LEVEL = 300;
    /**
     * Alias of the diamond hoe cap, giving the overall hoe maximum of 300.
     */
    public static final int FARMER_HOE_MAX_LEVEL = FARMER_HOE_DIAMOND_MAX_LEVEL;

    public static final int FARMER_HOE_WOOD_TO_STONE_COST = 25;
    public static final int FARMER_HOE_STONE_TO_DIAMOND_COST = 3;

    // Shears
    public static final int FARMER_SHEARS_MAX_LEVEL = 150;
}
