/*
 * Registers one shaped recipe that crafts a level-one LUMBERJACK_WOOD axe built by ToolFactory.
 * The key is removed first, so a repeated call replaces the recipe instead of colliding with it.
 */
package de.branotor.progressiontools.recipe;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.item.ToolFactory;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

public final class LumberjackRecipes {

    public static void register(Main plugin) {

        NamespacedKey key = new NamespacedKey(plugin, "lumberjack_wood_axe");

        // Vorher entfernen
        Bukkit.removeRecipe(key);

        ShapedRecipe recipe = new ShapedRecipe(
                key,
                ToolFactory.createByType(plugin, "LUMBERJACK_WOOD", 1)
        );

        // Planks and an oak log form the head in the top rows, and sticks run down the middle
        // column as the handle.
        recipe.shape(
                "PPW",
                "PS ",
                " S "
        );

        recipe.setIngredient('P', Material.OAK_PLANKS);
        recipe.setIngredient('W', Material.OAK_LOG);
        recipe.setIngredient('S', Material.STICK);

        Bukkit.addRecipe(recipe);

        plugin.getLogger().info("Lumberjack-Holz-Axt Rezept registriert.");
    }
}
