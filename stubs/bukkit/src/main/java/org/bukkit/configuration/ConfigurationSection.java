// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values by dotted path. Nested maps are sections; a list (of maps too) stays as it was read. */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    protected void load(Map<?, ?> raw) {
        raw.forEach((k, v) -> {
            if (v instanceof Map<?, ?> m) {
                ConfigurationSection sec = new ConfigurationSection();
                sec.load(m);
                values.put(String.valueOf(k), sec);
            } else {
                values.put(String.valueOf(k), v);
            }
        });
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v != null ? v.toString() : def;
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path) { return getBoolean(path, false); }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    /** Strings and plain values of the list at path; empty when there is none. */
    public List<String> getStringList(String path) {
        if (!(get(path) instanceof List<?> list)) return List.of();
        return list.stream().filter(o -> o instanceof String || o instanceof Number || o instanceof Boolean)
                .map(String::valueOf).toList();
    }

    /** The maps of the list at path; empty when there is none. */
    public List<Map<?, ?>> getMapList(String path) {
        if (!(get(path) instanceof List<?> list)) return List.of();
        return list.stream().filter(o -> o instanceof Map).<Map<?, ?>>map(o -> (Map<?, ?>) o).toList();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /** This section's own keys; deep listing is not needed by any caller. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    public Map<String, Object> getValues(boolean deep) { return new LinkedHashMap<>(values); }
}
