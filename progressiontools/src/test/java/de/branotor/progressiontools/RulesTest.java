/*
 * Checks the rules under the jobs, partly by calling ConfigService directly and partly through
 * console lines: the XP curve and its cap, haste and durability tiers, upgrade matching, recipe
 * and anvil checks, item-provider ids, placeholders, skill checks and command refusals. Each test
 * starts from the default files through ServerTestBase; several edit an installed file and run /pt
 * reload before checking that the change took effect.
 */
package de.branotor.progressiontools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Collections;
import java.util.Optional;

import de.branotor.progressionapi.item.CustomItemProvider;
import de.branotor.progressiontools.config.ConfigService;
import de.branotor.progressiontools.item.ToolMeta;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, where a fault would hide behind a job that still seems to work. */
class RulesTest extends ServerTestBase {

    /**
     * Fetched through the plugin on each call rather than kept in a field.
     */
    private ConfigService configs() {
        return plugin().configs();
    }

    @Test
    void xpCurveCarriesLevelUpsOverAndCapsAtMaxLevel() {
        // Level 0 costs nothing and level 1 costs 8; level 2's cost, about 19.03 in JobsTest, fits
        // 8·n^1.25, which at 16 would give 256, so 250 here shows the cost held at 250.
        assertEquals(0.0, configs().xpForNext(0));
        assertEquals(8.0, configs().xpForNext(1));
        assertEquals(250.0, configs().xpForNext(16));

        steveWith("miner_wood");
        // The stone's 1 XP on top of 100 makes 101, enough for levels 1 to 3 in one break; what is
        // left after their costs stays on the tool.
        run("/progression Steve MINER", "as Steve /ptedit setxp 100", "break Steve STONE");
        ItemStack pick = slot("Steve", 0);
        assertEquals(4, ToolMeta.getLevel(pick));
        double spent = configs().xpForNext(1) + configs().xpForNext(2) + configs().xpForNext(3);
        assertEquals(101 - spent, ToolMeta.getXp(pick), 1e-9);

        // At the cap any XP, here 300 plus the break's 1, drops to 0 and the level stays 250.
        run("as Steve /ptedit setlevel 250", "as Steve /ptedit setxp 300", "break Steve STONE");
        assertEquals(250, ToolMeta.getLevel(slot("Steve", 0)));
        assertEquals(0.0, ToolMeta.getXp(slot("Steve", 0)));
    }

    @Test
    void hasteAndDurabilityTiers() {
        assertEquals(0, configs().hasteLevel(9));
        // 19 and 20 sit on either side of a haste step.
        assertEquals(1, configs().hasteLevel(19));
        assertEquals(2, configs().hasteLevel(20));
        assertEquals(5, configs().hasteLevel(60));
        assertEquals(0, configs().durabilityBonus(9));
        assertEquals(60, configs().durabilityBonus(35));
        assertEquals(1000, configs().durabilityBonus(500));
    }

    @Test
    void upgradeRulesNeedLevelAndAmountAtLeastAndTheFirstMatchWins() throws IOException {
        // The default rule needs level 250 and at least 50 cobblestone; one below either, or
        // another ingredient, finds nothing, and the from-type is matched ignoring case.
        assertNull(configs().findUpgrade("MINER_WOOD", 249, Material.COBBLESTONE, 64));
        assertNull(configs().findUpgrade("MINER_WOOD", 250, Material.COBBLESTONE, 49));
        assertNull(configs().findUpgrade("MINER_WOOD", 250, Material.DIAMOND_BLOCK, 64));
        assertEquals("MINER_STONE", configs().findUpgrade("miner_wood", 250, Material.COBBLESTONE, 64).toType());

        // The added rule goes first; at level 300 with 60 or more it wins, with 59 the stone rule
        // still matches.
        edit("config/tools/miner.yml", "upgrades:\n", "upgrades:\n  - {from: MINER_WOOD, to: MINER_DIAMOND, min_level: 300, ingredient: COBBLESTONE, amount: 60}\n");
        run("/pt reload");
        assertEquals("MINER_DIAMOND", configs().findUpgrade("MINER_WOOD", 300, Material.COBBLESTONE, 64).toType());
        assertEquals("MINER_STONE", configs().findUpgrade("MINER_WOOD", 300, Material.COBBLESTONE, 59).toType());
    }

    @Test
    void anUpgradeTakenWithAFullInventoryIsDroppedAtTheFeet() {
        steveWith("miner_wood");
        run("as Steve /ptedit setlevel 250", "give Steve COBBLESTONE 60", "anvil Steve 0 1");
        // After 36 gives of DIRT the result no longer fits, so taking it drops it in the world.
        run(Collections.nCopies(36, "give Steve DIRT").toArray(String[]::new));
        assertTrue(run("click Steve 2").contains("[world] dropped STONE_PICKAXE"));
    }

    @Test
    void aRecipeSymbolThatTheShapeLacksIsSkipped() throws IOException {
        // Adds a Z ingredient to the axe recipe, whose shape has no Z: reload names it and the
        // recipe still crafts.
        edit("config/recipes.yml", "      S: STICK\n  farmer_hoe_wood:", "      S: STICK\n      Z: DIRT\n  farmer_hoe_wood:");
        assertTrue(run("/pt reload").contains("Rezept 'lumberjack_wood_axe': Zeichen nicht in shape: Z"));
        run("join Steve", "craft Steve OAK_PLANKS,OAK_PLANKS,OAK_LOG OAK_PLANKS,STICK,- -,STICK,-");
        assertEquals("LUMBERJACK_WOOD", type(slot("Steve", 0)));
    }

    /**
     * Puts the book in slot 1, reads the anvil result over slots 0 and 1, then closes and clears
     * slot 1 so the next call finds it free; returns none or the result's enchant map.
     */
    private String anvilWith(String book) {
        run("give Steve ENCHANTED_BOOK enchant=" + book, "anvil Steve 0 1");
        ItemStack result = player("Steve").getOpenInventory().getTopInventory().getItem(2);
        run("close Steve");
        player("Steve").getInventory().setItem(1, null);
        return result == null ? "none" : result.getItemMeta().getEnchants().toString();
    }

    @Test
    void enchantListMatchesEveryKeyFormInBothModes() throws IOException {
        steveWith("miner_wood");
        // The entry minecraft_efficiency must match the efficiency book, and unbreaking, now off
        // the whitelist, is refused.
        edit("config/anvil.yml", "    - unbreaking", "    - minecraft_efficiency");
        run("/pt reload");
        assertEquals("{minecraft:efficiency=2}", anvilWith("efficiency:2"));
        assertEquals("none", anvilWith("unbreaking:1"));

        // In blacklist mode the list blocks mending, which the default whitelist allowed, while
        // unbreaking, no longer listed, passes.
        edit("config/anvil.yml", "mode: whitelist", "mode: blacklist");
        run("/pt reload");
        assertEquals("none", anvilWith("minecraft:mending:1"));
        assertEquals("{minecraft:unbreaking=1}", anvilWith("unbreaking:1"));
    }

    @Test
    void aToolWithABlockedEnchantGetsNoResultUnlessSwitchedOff() throws IOException {
        // The picked-up pickaxe already carries efficiency, which the default list does not allow,
        // so with block_if_left_has_blocked on even a mending book gives no result.
        run("join Steve", "pickup Steve WOODEN_PICKAXE cmd=1201 enchant=minecraft:efficiency:1");
        assertEquals("none", anvilWith("mending:1"));
        edit("config/anvil.yml", "block_if_left_has_blocked: true", "block_if_left_has_blocked: false");
        run("/pt reload");
        assertTrue(anvilWith("mending:1").contains("minecraft:mending=1"));
    }

    @Test
    void itemProviderNamespacesAndAliases() {
        // The namespaces pt, ptools and progressiontools match ignoring case and surrounding
        // blanks; aliases map to types; amount 0 gives 1; an unknown namespace, an unknown id or a
        // blank id give empty.
        CustomItemProvider provider = server.getServicesManager().load(CustomItemProvider.class);
        assertEquals("LUMBERJACK_WOOD", type(provider.create("PT:Wooden_Axe", 1).orElseThrow()));
        assertEquals("MINER_STONE", type(provider.create(" ptools:miner_stone ", 1).orElseThrow()));
        assertEquals("ARMOR_HEILER_NETHERITE_HELMET", type(provider.create("progressiontools:heiler_netherite_helmet", 1).orElseThrow()));
        assertEquals(1, provider.create("shears", 0).orElseThrow().getAmount());
        assertEquals(Optional.empty(), provider.create("foo:miner_wood", 1));
        assertEquals(Optional.empty(), provider.create("ritter_gold_boots", 1));
        assertEquals(Optional.empty(), provider.create("  ", 1));
    }

    @Test
    void placeholdersWalkSectionsListsAndMaps() {
        // A placeholder is {file:path}: dots in the file part name subfolders, file names ignore
        // case, and path parts may be list indexes or map keys; the result is the raw text, and
        // one that resolves to nothing stays as written.
        assertEquals("50", configs().resolvePlaceholders("{tools.miner:upgrades.0.amount}"));
        assertEquals("250", configs().resolvePlaceholders("{Tools.Miner:types.MINER_WOOD.max_level}"));
        assertEquals("&7Tool-Level: &e{level}&7 / &f{max}", configs().resolvePlaceholders("{balance:lore.default.0}"));
        assertEquals("{balance:lore.default.9} {messages:nope} {tools.nobody:types}",
                configs().resolvePlaceholders("{balance:lore.default.9} {messages:nope} {tools.nobody:types}"));
    }

    @Test
    void requiredSkillIsCheckedThroughProgression() {
        // Without the MINER skill a break gives no XP; with it, dirt still gives none and
        // deepslate iron ore gives 1.
        steveWith("miner_wood");
        run("break Steve STONE");
        assertEquals(0.0, ToolMeta.getXp(slot("Steve", 0)));
        run("/progression Steve FARMER MINER", "break Steve DIRT");
        assertEquals(0.0, ToolMeta.getXp(slot("Steve", 0)));
        run("break Steve DEEPSLATE_IRON_ORE");
        assertEquals(1.0, ToolMeta.getXp(slot("Steve", 0)));
    }

    @Test
    void toolCommandsRefuseNonAdminsNonNumbersEmptyHandsAndTheWrongTool() {
        // Each refusal prints its own message; Alex, not op, may neither show nor set a level, and
        // his tool stays at level 1.
        steveWith("miner_wood");
        assertTrue(run("as Steve /ptedit setlevel viel").contains("Keine Zahl."));
        assertTrue(run("as Steve /pt minerpickaxe setxp viel").contains("Ungültige Zahl."));
        assertTrue(run("as Steve /pt farmerhoe setxp 5").contains("Dieses Tool passt nicht"));
        assertTrue(run("/pt minerpickaxe setxp 5").contains("Nur Spieler."));
        run("hold Steve 3");
        assertTrue(run("as Steve /ptedit show").contains("Halte ein ProgressionTool in der Hand."));
        assertTrue(run("as Steve /pt minerpickaxe setxp 5").contains("Kein Progression-Tool in der Hand."));
        assertTrue(run("join Alex", "as Alex /ptedit show").contains("[Alex] [ProgressionTools] Keine Berechtigung."));
        run("/pt give miner_wood Alex");
        assertTrue(run("as Alex /pt minerpickaxe toollevel 300").contains("[Alex] Keine Rechte."));
        assertEquals(1, ToolMeta.getLevel(slot("Alex", 0)));
    }

    @Test
    void giveRefusesSpecialItemsWithoutPermissionAndAsksTheConsoleForAName() {
        // Alex may not give either special item; the console must name a player, and a bare give
        // prints the usage; splitting on the refusal text counts exactly two.
        String said = run("join Alex", "as Alex /pt give class_weapon_ritter_special", "as Alex /pt give armor_ritter_special_helmet",
                "/pt give gem_ruby", "/pt give");
        assertNull(slot("Alex", 0));
        assertEquals(2, said.split("\\[Alex\\] Keine Berechtigung\\.").length - 1);
        assertTrue(said.contains("Bitte einen Spielernamen angeben."));
        assertTrue(said.contains("/pt give <item-id> [spieler]"));
    }
}
