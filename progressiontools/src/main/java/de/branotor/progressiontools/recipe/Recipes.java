/*
 * Builds shaped crafting recipes from the recipes section of the recipes configuration, one per
 * child key. Each recipe produces a level-one tool of the configured result_type through
 * ToolFactory. Entries without a result_type, with a shape that is not three rows or without an
 * ingredients section are skipped with a warning. Disabled entries are unregistered without a
 * warning. Each key is removed before it is added again, so a repeated run picks up changed
 * entries.
 */
package de.branotor.progressiontools.recipe;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.item.ToolFactory;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ShapedRecipe;

public final class Recipes {

    private Recipes() {}

    /**
     * Liest config/recipes.yml und registriert alle Shaped-Rezepte.
     */
    public static void registerAll(Main plugin) {
        YamlConfiguration cfg = plugin.configs().recipes();
        ConfigurationSection sec = cfg.getConfigurationSection("recipes");
        if (sec == null) {
            plugin.getLogger().warning("Keine 'recipes:' Sektion in config/recipes.yml gefunden.");
            return;
        }

        for (String id : sec.getKeys(false)) {
            if (id == null) continue;

            ConfigurationSection r = sec.getConfigurationSection(id);
            if (r == null) continue;

            boolean enabled = r.getBoolean("enabled", true);
            if (!enabled) {
                // Turning enabled off withdraws a recipe registered earlier under that id. Keys
                // are lowercased, e.g. id "Miner_Pick" gives key miner_pick.
                Bukkit.removeRecipe(new NamespacedKey(plugin, id.toLowerCase()));
                continue;
            }

            String type = r.getString("result_type", "");
            if (type.isBlank()) {
                plugin.getLogger().warning("Rezept '" + id + "' hat kein result_type.");
                continue;
            }

            List<String> shape = r.getStringList("shape");
            // Exactly three rows are required because shape() below is called with three strings.
            if (shape == null || shape.size() != 3) {
                plugin.getLogger().warning("Rezept '" + id + "' shape muss 3 Zeilen haben.");
                continue;
            }

            NamespacedKey key = new NamespacedKey(plugin, id.toLowerCase());
            // vorher löschen
            Bukkit.removeRecipe(key);

            ShapedRecipe rec = new ShapedRecipe(key, ToolFactory.createByType(plugin, type, 1));
            rec.shape(shape.get(0), shape.get(1), shape.get(2));

            ConfigurationSection ing = r.getConfigurationSection("ingredients");
            if (ing == null) {
                plugin.getLogger().warning("Rezept '" + id + "' hat keine ingredients.");
                continue;
            }

            // ingredients: einzelnes Zeichen -> Materialname
            for (Map.Entry<String, Object> e : ing.getValues(false).entrySet()) {
                String ch = e.getKey();
                if (ch == null || ch.length() != 1) continue;
                // A symbol that the shape does not use would make setIngredient throw and end the
                // whole registration, so it is skipped like an unknown material.
                if (String.join("", shape).indexOf(ch.charAt(0)) < 0) {
                    plugin.getLogger().warning("Rezept '" + id + "': Zeichen nicht in shape: " + ch);
                    continue;
                }

                String matName = String.valueOf(e.getValue());
                Material m = Material.matchMaterial(matName);
                if (m == null) {
                    plugin.getLogger().warning("Rezept '" + id + "': Material unbekannt: " + matName);
                    continue;
                }

                rec.setIngredient(ch.charAt(0), m);
            }

            Bukkit.addRecipe(rec);
        }
    }
}
