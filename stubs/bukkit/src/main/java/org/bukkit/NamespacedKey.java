// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private static final Pattern VALID = Pattern.compile("[a-z0-9._/-]+");

    private final String namespace;
    private final String key;

    /**
     * Unlike Bukkit, which also lowercases the key in this constructor, the key is used as given,
     * so capitals make it throw.
     */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public NamespacedKey(String namespace, String key) {
        if (!VALID.matcher(namespace).matches() || !VALID.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** "ns:key" or "key" (namespace minecraft); null for an invalid string. */
    public static NamespacedKey fromString(String s) {
        int i = s.indexOf(':');
        try {
            return i < 0 ? minecraft(s) : new NamespacedKey(i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getKey() { return key; }

    @Override public String toString() { return namespace + ":" + key; }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override public int hashCode() { return toString().hashCode(); }
}
