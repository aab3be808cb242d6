// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Values by key; a value read as another type than it was stored with counts as absent. */
public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, type.getComplexType().cast(value));
    }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
    }

    public <T> T getOrDefault(NamespacedKey key, PersistentDataType<T> type, T def) {
        return has(key, type) ? get(key, type) : def;
    }

    public boolean isEmpty() { return values.isEmpty(); }

    /** Stand-in: item metas are copied with their data. */
    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override public String toString() { return values.toString(); }
}
