/*
 * Config-to-chat string helpers: translates '&' colour codes and substitutes {key} placeholders.
 */
package de.branotor.progressiontools.util;

import java.util.Map;

import org.bukkit.ChatColor;

public final class Text {
    private Text() {}

    public static String color(String s) {
        if (s == null) return null;
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    /**
     * Each entry is replaced literally wherever it occurs; placeholders without a matching key
     * stay as written.
     */
    public static String applyPlaceholders(String s, Map<String, String> values) {
        if (s == null || values == null || values.isEmpty()) return s;
        String out = s;
        for (Map.Entry<String, String> e : values.entrySet()) {
            out = out.replace("{" + e.getKey() + "}", e.getValue());
        }
        return out;
    }

}
