package de.branotor.progressiontools.util;

import de.branotor.progressiontools.Main;

/**
 * Logs through the plugin's own logger, for code that has no reference to the plugin.
 */
public final class Log {
    private Log() {}

    public static void info(String msg) {
        Main.getInstance().getLogger().info(msg);
    }
}
