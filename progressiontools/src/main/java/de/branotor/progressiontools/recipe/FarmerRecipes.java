/*
 * Registers two shaped crafting recipes, a wooden farmer hoe and farmer shears, whose results come
 * from ToolFactoryFarmer, and logs once when both are added. Each key is removed before it is
 * added, so a repeated call does not collide with a recipe already registered under the same key.
 */
package de.branotor.progressiontools.recipe;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.item.ToolFactoryFarmer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;

public class FarmerRecipes {

    public static void register(Main plugin) {

        // alte Rezepte löschen
        Bukkit.removeRecipe(new NamespacedKey(plugin, "farmer_hoe"));
        // Both the farmer_hoe and farmer_hoe_wood keys are cleared, though only farmer_hoe_wood is
        // registered again below.
        Bukkit.removeRecipe(new NamespacedKey(plugin, "farmer_hoe_wood"));

        // Farmer Hoe (Holz)
        NamespacedKey hoeKey = new NamespacedKey(plugin, "farmer_hoe_wood");

        ShapedRecipe hoe = new ShapedRecipe(hoeKey, ToolFactoryFarmer.createFarmerHoeWood());
        // Layout: two planks in the top-left, a stick in the centre, and a stick between two oak
        // logs on the bottom row.
        hoe.shape("PP ", " S ", "WSW");

        hoe.setIngredient('P', Material.OAK_PLANKS);
        hoe.setIngredient('S', Material.STICK);
        hoe.setIngredient('W', Material.OAK_LOG);

        Bukkit.addRecipe(hoe);

        // Farmer Shears
        Bukkit.removeRecipe(new NamespacedKey(plugin, "farmer_shears"));

        NamespacedKey shearKey = new NamespacedKey(plugin, "farmer_shears");

        ShapedRecipe shears = new ShapedRecipe(shearKey, ToolFactoryFarmer.createFarmerShears());
        // Layout: iron ingots at the top corners and the centre, planks at the top middle and
        // bottom corners, and a stick at the bottom middle.
        shears.shape("EPE", " E ", "PSP");

        shears.setIngredient('E', Material.IRON_INGOT);
        shears.setIngredient('P', Material.OAK_PLANKS);
        shears.setIngredient('S', Material.STICK);

        Bukkit.addRecipe(shears);

        plugin.getLogger().info("Farmer-Rezepte registriert.");
    }
}
