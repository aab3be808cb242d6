/*
 * Progression stages of a tool; the only stage, WOOD, is stage 1 with a maximum level of 250.
 */
package de.branotor.progressiontools.item;

public enum ToolStage {
    WOOD(1, 250);
    private final int stage;
    private final int maxLevel;

    ToolStage(int stage, int maxLevel) {
        this.stage = stage;
        this.maxLevel = maxLevel;
    }

    public int getStage() {
        return stage;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
