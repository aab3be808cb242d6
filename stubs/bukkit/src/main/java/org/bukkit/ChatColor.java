// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Unlike Bukkit's ChatColor enum, this stub has no color constants, only the two helpers.
 */
public final class ChatColor {
    private static final Pattern STRIP = Pattern.compile("(?i)§[0-9A-FK-ORX]");
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private ChatColor() {}

    public static String translateAlternateColorCodes(char alt, String text) {
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == alt && CODES.indexOf(b[i + 1]) > -1) {
                b[i] = '§';
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }
}
