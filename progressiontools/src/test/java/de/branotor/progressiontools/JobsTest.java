/*
 * Drives the plugin end to end through console lines on a server freshly enabled by
 * ServerTestBase, one test per job, and checks the items, effects and printed lines that result.
 * Each test starts from the default files; some first edit an installed file and run /pt reload.
 * Tools come from /pt give or crafting into Steve's inventory, and the checks read them back
 * through ToolMeta, GemItem and the lore with its color codes stripped.
 */
package de.branotor.progressiontools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import de.branotor.progressionapi.item.CustomItemProvider;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressiontools.gem.GemItem;
import de.branotor.progressiontools.gem.GemSocketGui;
import de.branotor.progressiontools.item.SpecialWeaponFactory;
import de.branotor.progressiontools.item.ToolMeta;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** One test per job of ../shared/JOBS.md (the update check's is in UpdateCheckTest), each from its start. */
class JobsTest extends ServerTestBase {

    /**
     * Lore lines with color codes removed, so asserts compare plain text; the item must have lore.
     */
    private static List<String> lore(ItemStack item) {
        return item.getItemMeta().getLore().stream().map(ChatColor::stripColor).toList();
    }

    /**
     * Damage taken so far, read from the item's Damageable meta.
     */
    private static int damage(ItemStack item) {
        return ((Damageable) item.getItemMeta()).getDamage();
    }

    @Test
    void enableInstallsDefaultsAndServicesThatDisableRemoves() throws IOException {
        // Enable must log its line and never a missing-resource warning.
        assertTrue(log().contains("[ProgressionTools] ProgressionTools enabled."));
        assertFalse(log().contains("FEHLENDE RESOURCE"));
        // Every default file, config.yml and each one under config and config/tools, must be
        // installed and non-empty.
        for (String f : List.of("config.yml", "config/messages.yml", "config/balance.yml", "config/anvil.yml",
                "config/recipes.yml", "config/tutorial.yml", "config/gems.yml", "config/tools/lumberjack.yml",
                "config/tools/miner.yml", "config/tools/farmer.yml", "config/tools/warrior.yml", "config/tools/armor.yml")) {
            assertTrue(Files.size(file(f)) > 0, f);
        }
        ServicesManager services = server.getServicesManager();
        assertNotNull(services.load(TutorialProvider.class));
        assertNotNull(services.load(CustomItemProvider.class));

        // Stopping the server disables the plugin, which must unregister both services it
        // registered on enable.
        server.stop();
        assertNull(services.load(TutorialProvider.class));
        assertNull(services.load(CustomItemProvider.class));
        assertTrue(log().contains("ProgressionTools disabled."));
    }

    @Test
    void craftingGridsGiveLevelOneTools() {
        // Each craft line gives three rows split by spaces, with comma-separated cells and - for
        // an empty cell; the results land in slots 0, 1 and 2 in order.
        run("join Steve",
                "craft Steve OAK_PLANKS,OAK_PLANKS,OAK_LOG OAK_PLANKS,STICK,- -,STICK,-",
                "craft Steve OAK_PLANKS,OAK_PLANKS,- -,STICK,- OAK_LOG,STICK,OAK_LOG",
                "craft Steve IRON_INGOT,OAK_PLANKS,IRON_INGOT -,IRON_INGOT,- OAK_PLANKS,STICK,OAK_PLANKS");
        assertEquals("LUMBERJACK_WOOD", type(slot("Steve", 0)));
        assertEquals(1, ToolMeta.getLevel(slot("Steve", 0)));
        assertEquals("FARMER_HOE_WOOD", type(slot("Steve", 1)));
        assertEquals("FARMER_SHEARS", type(slot("Steve", 2)));
    }

    @Test
    void reloadRereadsRestoresReregistersAndRescans() throws IOException {
        // Steve, as op, gets a wooden pickaxe with model data 4242, which miner.yml is edited to
        // give MINER_WOOD below; Alex is not op.
        run("join Steve", "op Steve", "give Steve WOODEN_PICKAXE cmd=4242", "join Alex");
        // Deleting anvil.yml checks that reload installs a missing default again; the edits make
        // the axe recipe yield MINER_WOOD and move MINER_WOOD's model data from 1201 to 4242.
        Files.delete(file("config/anvil.yml"));
        edit("config/recipes.yml", "result_type: LUMBERJACK_WOOD", "result_type: MINER_WOOD");
        edit("config/tools/miner.yml", "custom_model_data: 1201}", "custom_model_data: 4242}");

        // A refused reload must change nothing, so the deleted file stays missing.
        assertTrue(run("as Alex /pt reload").contains("Keine Rechte."));
        assertFalse(Files.exists(file("config/anvil.yml")));

        assertTrue(run("as Steve /pt reload").contains("ProgressionTools neu geladen."));
        assertTrue(Files.exists(file("config/anvil.yml")));
        // Reload rescans online inventories: the pickaxe given earlier now matches MINER_WOOD's
        // new model data.
        assertEquals("MINER_WOOD", type(slot("Steve", 0)));
        run("craft Steve OAK_PLANKS,OAK_PLANKS,OAK_LOG OAK_PLANKS,STICK,- -,STICK,-");
        // The axe grid now yields MINER_WOOD, landing in slot 1 behind the rescanned pickaxe.
        assertEquals("MINER_WOOD", type(slot("Steve", 1)));
    }

    @Test
    void giveHandsOutEveryKindOfId() {
        run("join Steve", "op Steve");
        // One give per kind of id: tool, armor, class weapon, special weapon, special armor and
        // gem; a give without a name goes to the sender; then an unknown id, an offline player and
        // an unknown gem.
        String said = run("/pt give lumberjack_wood Steve", "/pt give armor_magier_leather_helmet Steve",
                "/pt give class_weapon_magier Steve", "/pt give class_weapon_ritter_special Steve",
                "/pt give armor_ritter_special_boots Steve", "/pt give gem_ruby Steve", "as Steve /pt give miner_wood",
                "/pt give nothing_known Steve", "/pt give gem_ruby Bob", "/pt give gem_opal Steve");
        assertEquals("LUMBERJACK_WOOD", type(slot("Steve", 0)));
        assertEquals("ARMOR_MAGIER_LEATHER_HELMET", type(slot("Steve", 1)));
        assertEquals("CLASS_WEAPON_MAGIER", type(slot("Steve", 2)));
        // The special weapon is read through its own id in SpecialWeaponFactory, not the tool
        // type.
        assertEquals("CLASS_WEAPON_RITTER_SPECIAL", SpecialWeaponFactory.getSpecialWeaponId(slot("Steve", 3)));
        assertEquals("ARMOR_RITTER_SPECIAL_BOOTS", type(slot("Steve", 4)));
        assertEquals("RUBY", GemItem.getGemId(slot("Steve", 5)));
        assertEquals("MINER_WOOD", type(slot("Steve", 6)));
        // The three failed gives added nothing after slot 6.
        assertNull(slot("Steve", 7));
        // Ids are echoed upper-cased in the error lines.
        assertTrue(said.contains("Unbekannte Item-ID: NOTHING_KNOWN"));
        assertTrue(said.contains("Spieler Bob nicht gefunden."));
        assertTrue(said.contains("Unbekannter Edelstein: OPAL"));
        assertTrue(said.contains("Verfügbare Gems: ruby saphir smaragd amethyst"));
    }

    @Test
    void ptToolCommandSetsLevelAndXpWithinTheHardCodedCap() {
        steveWith("miner_wood");
        // A level above the type's cap of 250 is cut to 250, which applies haste 5 at once.
        String said = run("as Steve /pt minerpickaxe toollevel 300");
        ItemStack pick = slot("Steve", 0);
        assertEquals(250, ToolMeta.getLevel(pick));
        assertTrue(said.contains("[Steve] effect HASTE 5"));
        assertEquals("Tool-Level: 250 / 250", lore(pick).get(0));

        // From level 1, 30 XP climbs two levels: 8 for level 1 and 8·2^1.25, about 19.03, for
        // level 2, leaving about 2.97; /pe takes the same subcommands as /pt.
        run("as Steve /pe minerpickaxe toollevel 1", "as Steve /pe minerpickaxe addxp 30");
        assertEquals(3, ToolMeta.getLevel(pick));
        assertEquals(30 - 8 - 8 * Math.pow(2, 1.25), ToolMeta.getXp(pick), 1e-9);
    }

    @Test
    void pteditShowsAndChangesWithinTheTypesRange() {
        steveWith("miner_stone");
        // A stone pickaxe starts at 250 of 500; setlevel is clamped to 500 and addlevel -1000 to
        // the type's lower end, 250.
        assertTrue(run("as Steve /ptedit show").contains("Level: 250 / 500"));
        run("as Steve /ptedit setlevel 9999");
        assertEquals(500, ToolMeta.getLevel(slot("Steve", 0)));
        run("as Steve /ptedit addlevel -1000", "as Steve /ptedit setxp 12.5", "as Steve /ptedit addxp 2.5");
        ItemStack pick = slot("Steve", 0);
        assertEquals(250, ToolMeta.getLevel(pick));
        // setxp 12.5 then addxp 2.5 make 15; the lore shows 250 as the XP needed at level 250.
        assertEquals(15.0, ToolMeta.getXp(pick));
        assertEquals("XP: 15 / 250", lore(pick).get(1));
    }

    @Test
    void breakingMatchingBlocksGivesXpAndLevelUps() {
        steveWith("miner_wood");
        // The MINER skill from Progression is needed for the XP; setxp 7.5 plus 1 for the stone
        // make 8.5, which pays the 8 for level 1 and leaves 0.5.
        run("/progression Steve MINER", "as Steve /ptedit setxp 7.5");
        String said = run("break Steve STONE");
        ItemStack pick = slot("Steve", 0);
        assertEquals(2, ToolMeta.getLevel(pick));
        assertEquals(0.5, ToolMeta.getXp(pick), 1e-9);
        assertTrue(said.contains("[Steve] sound minecraft:entity.player.levelup"));
        assertTrue(said.contains("Tool Level-Up: 1 -> 2/250 (MINER_WOOD)"));
        // Action bar and lore show whole numbers cut down: 0.5 shows as 0 and about 19.03 as 19.
        assertTrue(said.contains("[Steve] actionbar: XP: 0/19 | Lvl 2/250"));
        assertEquals("XP: 0 / 19", lore(pick).get(1));
    }

    @Test
    void shearingASheepGivesTheFarmerShearsXp() {
        steveWith("farmer_shears");
        run("/progression Steve FARMER", "shear Steve SHEEP");
        assertEquals(1.0, ToolMeta.getXp(slot("Steve", 0)));
    }

    @Test
    void killingWithAWeaponGivesXp() {
        steveWith("warrior_wood");
        run("kill Steve ZOMBIE");
        assertEquals(1.0, ToolMeta.getXp(slot("Steve", 0)));
    }

    @Test
    void armorXpIsSplitOverTheWornPieces() {
        // Helmet and boots go to slots 0 and 1 and are put on; the arrow kill gives each worn
        // piece 2.0 XP.
        run("join Steve", "op Steve", "/pt give armor_magier_leather_helmet Steve", "/pt give armor_magier_leather_boots Steve",
                "wear Steve 0", "wear Steve 1", "kill Steve ZOMBIE arrow");
        PlayerInventory inv = player("Steve").getInventory();
        assertEquals(2.0, ToolMeta.getXp(inv.getHelmet()));
        assertEquals(2.0, ToolMeta.getXp(inv.getBoots()));
    }

    @Test
    void holdingAToolGivesHasteByLevelOnlyInSurvival() {
        steveWith("miner_wood");
        Player steve = player("Steve");
        // hasteLevel(20) is 2, shown as amplifier 1 because effect amplifiers count from 0;
        // holding the empty slot 1 removes the effect, and creative mode keeps it off.
        run("as Steve /ptedit setlevel 20", "hold Steve 1");
        assertNull(steve.getPotionEffect(PotionEffectType.HASTE));
        run("hold Steve 0");
        assertEquals(1, steve.getPotionEffect(PotionEffectType.HASTE).getAmplifier());
        run("gamemode Steve CREATIVE", "hold Steve 0");
        assertNull(steve.getPotionEffect(PotionEffectType.HASTE));

        // The level-250 stone pickaxe, held in creative and kept across quit and join, gives haste 5 on join.
        run("/pt give miner_stone Steve", "hold Steve 1", "gamemode Steve SURVIVAL", "quit Steve", "join Steve");
        // Haste 5 from the level-250 stone pickaxe, again one above the amplifier.
        assertEquals(4, steve.getPotionEffect(PotionEffectType.HASTE).getAmplifier());
    }

    @Test
    void durabilityBonusKeepsOnlySomeOfTheDamage() {
        steveWith("miner_wood");
        // Slot 0 is raised to level 250; slot 1 gets a fresh level-1 pickaxe whose bonus of 0 lets
        // each of three breaks cost one point.
        run("as Steve /ptedit setlevel 250", "/pt give miner_wood Steve");
        for (int i = 0; i < 60; i++) run("break Steve STONE");
        // Kept with chance 59 / (59 + 500): about 6 of 60.
        assertTrue(damage(slot("Steve", 0)) < 30, "damage " + damage(slot("Steve", 0)));
        run("hold Steve 1", "break Steve STONE", "break Steve STONE", "break Steve STONE");
        assertEquals(3, damage(slot("Steve", 1)));
    }

    @Test
    void anvilUpgradesKeepTheLevelAndUseUpTheInputs() {
        steveWith("miner_wood");
        // The level-250 wooden pickaxe with 60 cobblestone shows a stone pickaxe in the result
        // slot that keeps level 250.
        run("as Steve /ptedit setlevel 250", "give Steve COBBLESTONE 60", "anvil Steve 0 1");
        ItemStack shown = player("Steve").getOpenInventory().getTopInventory().getItem(2);
        assertEquals("MINER_STONE", type(shown));
        assertEquals(250, ToolMeta.getLevel(shown));

        // Taking the result puts it in slot 0 and uses the pickaxe and 50 of the 60 cobblestone,
        // leaving 10 in slot 1.
        run("click Steve 2", "close Steve");
        assertEquals("MINER_STONE", type(slot("Steve", 0)));
        assertEquals(Material.COBBLESTONE, slot("Steve", 1).getType());
        assertEquals(10, slot("Steve", 1).getAmount());
        assertNull(slot("Steve", 2));
    }

    @Test
    void anvilClearsAResultWithAnEnchantThatIsNotAllowed() {
        steveWith("miner_wood");
        // With the default whitelist, the efficiency book gives no result; mending is allowed, and
        // only mending ends up on the result.
        run("give Steve ENCHANTED_BOOK enchant=minecraft:efficiency:1", "give Steve ENCHANTED_BOOK enchant=minecraft:mending:1");
        assertTrue(run("anvil Steve 0 1").contains("Anvil result: none"));
        run("close Steve", "anvil Steve 0 2");
        ItemStack result = player("Steve").getOpenInventory().getTopInventory().getItem(2);
        assertEquals("[minecraft:mending]", result.getItemMeta().getEnchants().keySet().toString());
    }

    @Test
    void itemsWithATypesCustomModelDataBecomeThatTool() {
        // Model data 1201 and 1202 are MINER_WOOD's and MINER_STONE's and 7 matches no type; slot
        // 0 converts on pickup, slots 1 and 2 are read after an anvil over empty slots 5 and 6 is
        // opened and closed.
        run("join Steve", "pickup Steve WOODEN_PICKAXE cmd=1201", "give Steve STONE_PICKAXE cmd=1202",
                "give Steve STONE_PICKAXE cmd=7", "anvil Steve 5 6", "close Steve");
        assertEquals("MINER_WOOD", type(slot("Steve", 0)));
        assertEquals("MINER_STONE", type(slot("Steve", 1)));
        // A converted item starts at its type's lowest level, 250 for stone.
        assertEquals(250, ToolMeta.getLevel(slot("Steve", 1)));
        assertFalse(ToolMeta.isTool(slot("Steve", 2)));

        // A given stone axe with LUMBERJACK_STONE's model data is converted by quitting and
        // joining again.
        run("give Steve STONE_AXE cmd=1102", "quit Steve", "join Steve");
        assertEquals("LUMBERJACK_STONE", type(slot("Steve", 3)));
        assertEquals(250, ToolMeta.getLevel(slot("Steve", 3)));
    }

    @Test
    void tutorialEntriesResolveTheirPlaceholders() {
        // Every placeholder must be filled, so no brace remains; 250 and 50 are the miner
        // upgrade's level and amount.
        String said = run("/tutorials");
        assertTrue(said.contains("ProgressionTools - Miner-Spitzhacke"));
        assertTrue(said.contains("Ab Level 250 wird sie mit 50x COBBLESTONE am Amboss zur Stein-Spitzhacke."));
        assertTrue(said.contains("Ab Level 10 gibt es Eile"));
        assertFalse(said.contains("{"));
    }

    @Test
    void customItemServiceCreatesToolsByIdsAndAliases() {
        // The list shows aliases, type ids in their own case and armor names; a give accepts a pt:
        // prefix and an amount.
        String list = run("/citem list");
        assertTrue(list.contains("progressiontools:wooden_pickaxe"));
        assertTrue(list.contains("progressiontools:MINER_WOOD"));
        assertTrue(list.contains("progressiontools:ritter_iron_boots"));
        run("join Steve", "/citem give Steve wooden_pickaxe", "/citem give Steve pt:ritter_iron_boots 3",
                "/citem give Steve progressiontools:farmer_hoe_stone");
        assertEquals("MINER_WOOD", type(slot("Steve", 0)));
        assertEquals("ARMOR_RITTER_IRON_BOOTS", type(slot("Steve", 1)));
        assertEquals(3, slot("Steve", 1).getAmount());
        assertEquals("FARMER_HOE_STONE", type(slot("Steve", 2)));
    }

    @Test
    void killsDropAListedGemWhenDropsAreOn() throws IOException {
        // A drop chance of 100 after reload makes the zombie kill drop a gem; the regex allows any
        // of the four gem materials with a gem_type mark.
        edit("config/gems.yml", "chance: 0.5", "chance: 100");
        String said = run("join Steve", "/pt reload", "kill Steve ZOMBIE");
        assertTrue(said.matches("(?s).*drops: \\[(REDSTONE|LAPIS_LAZULI|EMERALD|AMETHYST_SHARD) x1 .*gem_type=.*"), said);
    }

    @Test
    void socketScreenTakesAGemFromTheCursorAndGivesItBack() {
        // The helmet is worn from slot 0 and the ruby sits in slot 1; open gets the helmet and 39,
        // the armor slot it came from.
        run("join Steve", "op Steve", "/pt give armor_magier_leather_helmet Steve", "/pt give gem_ruby Steve", "wear Steve 0");
        Player steve = player("Steve");
        GemSocketGui.open(plugin(), steve, steve.getInventory().getHelmet(), 39);
        // Raw slot 55 is hotbar slot 1: the game picks the gem up, the screen's own slot stays cancelled.
        assertFalse(run("click Steve 55").contains("(cancelled)"));
        assertTrue(GemItem.isGem(steve.getItemOnCursor()));
        // With the gem on the cursor, socket slot 10 is cancelled and takes the gem into socket 0,
        // shown in the lore with one empty socket left, and grants strength at amplifier 0.
        assertTrue(run("click Steve 10").contains("clicked slot 10 (cancelled)"));
        ItemStack helmet = steve.getInventory().getHelmet();
        assertEquals("RUBY", GemItem.getGemSlot(helmet, 0));
        assertTrue(lore(helmet).containsAll(List.of("――― Edelsteine", " ◆ Rubin", " ◆ Leer")));
        assertEquals(0, steve.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        assertNull(steve.getItemOnCursor());
        assertEquals(Material.LIME_STAINED_GLASS_PANE, steve.getOpenInventory().getTopInventory().getItem(12).getType());

        // A second click on the filled socket returns the gem to slot 0, freed when the helmet was
        // worn, and removes the strength.
        run("click Steve 10");
        assertNull(GemItem.getGemSlot(steve.getInventory().getHelmet(), 0));
        assertTrue(GemItem.isGem(slot("Steve", 0)));
        assertNull(steve.getPotionEffect(PotionEffectType.STRENGTH));
        // Slot 22 closes the screen.
        run("click Steve 22");
        assertFalse(GemSocketGui.isOpen(steve));
    }
}
