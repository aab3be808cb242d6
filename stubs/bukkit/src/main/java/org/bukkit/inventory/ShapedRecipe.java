// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... rows) {
        shape = rows.clone();
        return this;
    }

    /** Like the game's API, a symbol that the shape does not use is refused. */
    public ShapedRecipe setIngredient(char symbol, Material material) {
        if (String.join("", shape).indexOf(symbol) < 0) throw new IllegalArgumentException("Symbol " + symbol + " is not in the shape");
        ingredients.put(symbol, material);
        return this;
    }

    public NamespacedKey getKey() { return key; }

    /** A copy, so each craft gets its own item. */
    public ItemStack getResult() { return result.clone(); }

    public String[] getShape() { return shape.clone(); }

    public Map<Character, Material> getIngredientMap() { return Map.copyOf(ingredients); }
}
