// Stand-in for the ProgressionAPI plugin (stubs/progressionapi): custom items and tutorials of other plugins.
package de.branotor.progressionapi.item;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public final class CustomItemService {
    private final List<Map.Entry<CustomItemProvider, Integer>> providers = new ArrayList<>();

    /** A higher priority is asked first. */
    public void registerProvider(CustomItemProvider provider, int priority) {
        providers.add(Map.entry(provider, priority));
        providers.sort(Map.Entry.<CustomItemProvider, Integer>comparingByValue(Comparator.reverseOrder()));
    }

    public List<CustomItemProvider> getProviders() { return providers.stream().map(Map.Entry::getKey).toList(); }

    /** The item of the first provider that knows the id. */
    public Optional<ItemStack> create(String id, int amount) {
        for (CustomItemProvider p : getProviders()) {
            Optional<ItemStack> item = p.create(id, amount);
            if (item.isPresent()) return item;
        }
        return Optional.empty();
    }
}
