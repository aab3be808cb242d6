// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class Registry<T> {
    public static final Registry<Sound> SOUNDS = new Registry<>(Sound.VALUES, Sound::getKey);

    private final Map<NamespacedKey, T> byKey = new HashMap<>();
    private final Function<T, NamespacedKey> keyOf;

    private Registry(List<T> values, Function<T, NamespacedKey> keyOf) {
        this.keyOf = keyOf;
        for (T v : values) byKey.put(keyOf.apply(v), v);
    }

    public T get(NamespacedKey key) { return byKey.get(key); }

    public NamespacedKey getKey(T value) { return keyOf.apply(value); }
}
