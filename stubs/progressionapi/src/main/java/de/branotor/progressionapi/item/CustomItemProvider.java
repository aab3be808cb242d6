// Stand-in for the ProgressionAPI plugin (stubs/progressionapi): custom items and tutorials of other plugins.
package de.branotor.progressionapi.item;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public interface CustomItemProvider {
    String getProviderId();

    /** Empty when the provider does not know the id. */
    Optional<ItemStack> create(String id, int amount);

    Collection<String> getKnownIds();
}
