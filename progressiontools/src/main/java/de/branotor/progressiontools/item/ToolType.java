/*
 * Tool type identifiers; LUMBERJACK_AXE is the only constant.
 */
package de.branotor.progressiontools.item;

public enum ToolType {
    LUMBERJACK_AXE
}
