/*
 * XP to leave a level is 8 × level^1.25 (level 16 needs 256), capped variant at 250; levels ≤ 0
 * need 0.
 */
package de.branotor.progressiontools.util;

public class ToolXpUtil {

    public static double xpForNext(int level) {
        if (level <= 0) return 0;
        return 8.0 * Math.pow(level, 1.25);
    }

    public static double cappedXpForNext(int level) {
        return Math.min(xpForNext(level), 250.0);
    }
}
