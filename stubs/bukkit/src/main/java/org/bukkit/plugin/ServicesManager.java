// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ServicesManager {
    private record Registration(Class<?> service, Object provider, Plugin plugin, ServicePriority priority) {}

    private final List<Registration> registrations = new ArrayList<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        registrations.add(new Registration(service, provider, plugin, priority));
    }

    /** The provider with the highest priority, the first registered among equals; null if none. */
    public synchronized <T> T load(Class<T> service) {
        List<T> all = loadAll(service);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every provider of the service, highest priority first. */
    public synchronized <T> List<T> loadAll(Class<T> service) {
        return registrations.stream()
                .filter(r -> r.service() == service)
                .sorted(Comparator.comparing(Registration::priority).reversed())
                .map(r -> service.cast(r.provider()))
                .toList();
    }

    public synchronized void unregisterAll(Plugin plugin) {
        registrations.removeIf(r -> r.plugin() == plugin);
    }
}
