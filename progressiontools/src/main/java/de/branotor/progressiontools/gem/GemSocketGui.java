/*
 * Builds and drives a 27-slot chest GUI for socketing up to three gems into a tool item. open
 * draws the layout and records the item and its player-inventory slot in the static OPEN map keyed
 * by player UUID. handleClick only acts while that entry exists, and onClose removes it. Clicking
 * an unlocked slot with a gem on the cursor sockets one gem and returns any gem already there.
 * Clicking without a gem pulls the socketed gem back into the player's inventory. After each
 * change the item's PDC slot and lore are rewritten, the item is put back into its inventory slot,
 * the GUI slot is redrawn and an equipment-effect refresh is scheduled.
 */
package de.branotor.progressiontools.gem;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.GemDefinition;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.service.EquipmentEffectService;
import de.branotor.progressiontools.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class GemSocketGui {

    // GUI-Positionen der drei Edelstein-Slots im 27er Inventar (zweite Reihe)
    private static final int[] GEM_SLOT_POSITIONS = { 10, 12, 14 };
    /**
     * Shows a copy of the item taken when the GUI opens; it is not redrawn after gems change.
     */
    private static final int SLOT_DISPLAY_ITEM = 4;   // Oben mittig: Rüstungsstück-Vorschau
    /**
     * A click here closes the inventory; clearing the OPEN entry relies on onClose being called.
     */
    private static final int SLOT_CLOSE = 22;  // Unten mittig: Schließen

    /**
     * Static-only utility; all per-player state lives in OPEN.
     */
    private GemSocketGui() {}

    /** Aktuelle offene GUI pro Spieler zur Event-Verarbeitung. */
    private static final Map<UUID, OpenGui> OPEN = new HashMap<>();

    /**
     * Holds the same ItemStack reference that was passed to open. handleClick mutates it and
     * writes it back to armorInventorySlot in the player's inventory.
     */
    private record OpenGui(ItemStack armorItem, int armorInventorySlot) {}

    // ─────────────────────────────────────────────
    //  Public API
    // ─────────────────────────────────────────────

    /**
     * Öffnet die GUI für ein Rüstungsstück.
     * @param armorInventorySlot Inventar-Slot, in dem das Rüstungsstück liegt
     */
    public static void open(Main plugin, Player player, ItemStack armorItem, int armorInventorySlot) {
        // Non-tool items open nothing and leave no OPEN entry.
        if (!ToolMeta.isTool(armorItem)) return;

        String title = buildTitle(armorItem, plugin);
        // 27 slots make three rows of nine, so positions 10, 12 and 14 sit in the middle row with
        // one pane between them.
        Inventory gui = Bukkit.createInventory(null, 27, title);

        // Order matters: the glass fills every slot first, and the later calls overwrite slots 4,
        // 22 and the gem positions.
        fillGlass(gui);
        placeDisplayItem(gui, armorItem);
        placeCloseButton(gui);
        placeGemSlots(plugin, gui, armorItem, armorInventorySlot);

        // A second open for the same player replaces the previous entry.
        OPEN.put(player.getUniqueId(), new OpenGui(armorItem, armorInventorySlot));
        player.openInventory(gui);
    }

    /** Verarbeitet einen Klick in der GUI. Gibt immer true zurück. */
    public static boolean handleClick(Main plugin, Player player, int rawSlot, ItemStack cursor) {
        // Clicks from players without a recorded GUI are ignored but still reported as handled.
        OpenGui open = OPEN.get(player.getUniqueId());
        if (open == null) return true;

        // Schließen-Button
        if (rawSlot == SLOT_CLOSE) {
            player.closeInventory();
            return true;
        }

        // Rüstungsstück-Vorschau ist nicht interaktiv
        if (rawSlot == SLOT_DISPLAY_ITEM) return true;

        // Maps raw slot 10 to index 0, 12 to 1 and 14 to 2. Raw slots of 27 and above belong to
        // the player's own inventory and map to -1.
        int gemSlotIndex = getGemSlotIndex(rawSlot);
        if (gemSlotIndex < 0) return true;   // Klick außerhalb der Edelstein-Slots

        ItemStack armorItem = open.armorItem();
        // For example, with maxSlots 2 a click on raw slot 14 (index 2) is rejected as locked.
        int maxSlots = plugin.configs().gemSlotsFor(armorItem);

        if (gemSlotIndex >= maxSlots) return true;   // Slot ist gesperrt

        // The top inventory is the GUI built in open, so setItem below redraws the clicked slot.
        Inventory gui = player.getOpenInventory().getTopInventory();

        // Cursor enthält Edelstein → einsetzen
        if (cursor != null && !cursor.getType().isAir() && GemItem.isGem(cursor)) {
            // Bereits ein Stein im Slot? → zurückgeben
            String existingGem = GemItem.getGemSlot(armorItem, gemSlotIndex);
            if (existingGem != null) {
                // The previous gem is handed back before being overwritten, so swapping does not
                // destroy it.
                returnGemToPlayer(plugin, player, existingGem);
            }

            // Neuen Stein einsetzen
            String newGemId = GemItem.getGemId(cursor);
            // setGemSlot trims and upper-cases the id before storing it.
            GemItem.setGemSlot(armorItem, gemSlotIndex, newGemId);
            updateArmorGemLore(plugin, armorItem);
            // Puts the mutated item back at its recorded inventory index so the change reaches the
            // player's actual item.
            player.getInventory().setItem(open.armorInventorySlot(), armorItem);

            // Redraws from the stored PDC value; an id without a config definition shows as an
            // empty pane.
            refreshGemSlot(plugin, gui, armorItem, gemSlotIndex, rawSlot);
            // Nur einen Edelstein vom Cursor-Stapel verbrauchen
            ItemStack remaining = cursor.clone();
            // A cursor stack of 3 gems leaves 2; a stack of 1 leaves 0, which is replaced by AIR
            // in the scheduled task.
            remaining.setAmount(cursor.getAmount() - 1);
            // The cursor is set one tick later, so it is applied after the current click has been
            // processed.
            Bukkit.getScheduler().runTask(plugin, () -> player.setItemOnCursor(
                    remaining.getAmount() > 0 ? remaining : new ItemStack(Material.AIR)));
            // The effect refresh also runs a tick later, after the item has been written back.
            Bukkit.getScheduler().runTask(plugin, () -> EquipmentEffectService.refresh(plugin, player));
            return true;
        }

        // Kein Edelstein am Cursor → Stein entfernen und zurückgeben
        String existingGem = GemItem.getGemSlot(armorItem, gemSlotIndex);
        // Clicking an empty unlocked slot with no gem on the cursor changes nothing.
        if (existingGem == null) return true;   // Slot ist bereits leer

        // If the stored id has no config definition, no gem item is returned, but the slot is
        // still cleared below.
        returnGemToPlayer(plugin, player, existingGem);
        GemItem.clearGemSlot(armorItem, gemSlotIndex);
        updateArmorGemLore(plugin, armorItem);
        player.getInventory().setItem(open.armorInventorySlot(), armorItem);

        // Slot im GUI auf "leer" setzen
        gui.setItem(rawSlot, buildEmptyGemSlot());
        Bukkit.getScheduler().runTask(plugin, () -> EquipmentEffectService.refresh(plugin, player));
        return true;
    }

    /** Entfernt den GUI-Zustand des Spielers beim Schließen. */
    public static void onClose(Player player) {
        // Without this call isOpen stays true and later clicks still act on the old item.
        OPEN.remove(player.getUniqueId());
    }

    /** Prüft ob der Spieler gerade eines unserer Gem-GUIs offen hat. */
    public static boolean isOpen(Player player) {
        return OPEN.containsKey(player.getUniqueId());
    }

    // ─────────────────────────────────────────────
    //  GUI-Bau-Hilfsmethoden
    // ─────────────────────────────────────────────

    private static String buildTitle(ItemStack armorItem, Main plugin) {
        // The title is chosen by the type suffix; unknown or missing types fall back to the
        // generic text.
        String type = ToolMeta.getType(armorItem);
        if (type == null) return "⬡ Edelstein einsetzen";
        if (type.endsWith("_HELMET"))     return "⬡ Helm aufwerten";
        if (type.endsWith("_CHESTPLATE")) return "⬡ Brustplatte aufwerten";
        if (type.endsWith("_LEGGINGS"))   return "⬡ Hose aufwerten";
        if (type.endsWith("_BOOTS"))      return "⬡ Stiefel aufwerten";
        return "⬡ Edelstein einsetzen";
    }

    private static void fillGlass(Inventory gui) {
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta m = glass.getItemMeta();
        if (m != null) { m.setDisplayName(" "); glass.setItemMeta(m); }
        // Each slot gets its own clone of the pane.
        for (int i = 0; i < 27; i++) gui.setItem(i, glass.clone());
    }

    private static void placeDisplayItem(Inventory gui, ItemStack armorItem) {
        // Cloned so the preview slot holds a separate stack from the item that is edited.
        ItemStack display = armorItem.clone();
        gui.setItem(SLOT_DISPLAY_ITEM, display);
    }

    private static void placeCloseButton(Inventory gui) {
        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta m = close.getItemMeta();
        if (m != null) {
            m.setDisplayName(Text.color("&cSchließen"));
            close.setItemMeta(m);
        }
        gui.setItem(SLOT_CLOSE, close);
    }

    private static void placeGemSlots(Main plugin, Inventory gui, ItemStack armorItem,
                                       int invSlot) {
        int maxSlots = plugin.configs().gemSlotsFor(armorItem);

        for (int i = 0; i < GEM_SLOT_POSITIONS.length; i++) {
            int guiSlot = GEM_SLOT_POSITIONS[i];

            // Indices at or above the configured slot count are drawn as black locked panes.
            if (i >= maxSlots) {
                // Gesperrter Slot
                ItemStack locked = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                ItemMeta m = locked.getItemMeta();
                if (m != null) { m.setDisplayName(Text.color("&8Gesperrt")); locked.setItemMeta(m); }
                gui.setItem(guiSlot, locked);
                continue;
            }

            String gemId = GemItem.getGemSlot(armorItem, i);
            // A stored id whose definition is missing is drawn as empty, while the id stays in the
            // item's data.
            if (gemId != null) {
                GemDefinition def = plugin.configs().gem(gemId);
                if (def != null) {
                    gui.setItem(guiSlot, GemItem.create(plugin, def));
                } else {
                    gui.setItem(guiSlot, buildEmptyGemSlot());
                }
            } else {
                gui.setItem(guiSlot, buildEmptyGemSlot());
            }
        }
    }

    /**
     * A lime pane marks an unlocked slot that has no gem in it.
     */
    private static ItemStack buildEmptyGemSlot() {
        ItemStack slot = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta m = slot.getItemMeta();
        if (m != null) {
            m.setDisplayName(Text.color("&a[ Leerer Edelstein-Slot ]"));
            m.setLore(List.of(Text.color("&7Lege einen Edelstein hier hinein")));
            slot.setItemMeta(m);
        }
        return slot;
    }

    private static void refreshGemSlot(Main plugin, Inventory gui, ItemStack armorItem,
                                        int gemSlotIndex, int guiSlot) {
        // Re-reads the slot from the item so the GUI shows what was actually stored.
        String gemId = GemItem.getGemSlot(armorItem, gemSlotIndex);
        if (gemId != null) {
            GemDefinition def = plugin.configs().gem(gemId);
            if (def != null) {
                gui.setItem(guiSlot, GemItem.create(plugin, def));
                return;
            }
        }
        gui.setItem(guiSlot, buildEmptyGemSlot());
    }

    /** Gibt den Edelstein-Index (0, 1 oder 2) für einen GUI-Slot zurück, oder -1. */
    private static int getGemSlotIndex(int guiSlot) {
        // A linear search over the three positions; any other slot yields -1.
        for (int i = 0; i < GEM_SLOT_POSITIONS.length; i++) {
            if (GEM_SLOT_POSITIONS[i] == guiSlot) return i;
        }
        return -1;
    }

    /** Gibt ein Edelstein-ItemStack an den Spieler zurück (Inventar oder Boden). */
    private static void returnGemToPlayer(Main plugin, Player player, String gemId) {
        // Builds a fresh gem item from its definition; unknown ids yield nothing.
        GemDefinition def = plugin.configs().gem(gemId);
        if (def == null) return;
        ItemStack gem = GemItem.create(plugin, def);
        if (gem == null) return;
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(gem);
        // Any part that does not fit in the inventory is dropped at the player's feet.
        if (!leftover.isEmpty()) {
            player.getWorld().dropItemNaturally(player.getLocation(), gem);
        }
    }

    // ─────────────────────────────────────────────
    //  Lore-Synchronisation: Rüstungsstück
    // ─────────────────────────────────────────────

    /**
     * Schreibt alle eingesetzten Edelsteine ins Rüstungsstück-Lore.
     * Entfernt alte Gem-Zeilen und fügt aktuelle ein.
     */
    private static void updateArmorGemLore(Main plugin, ItemStack armorItem) {
        // Items without meta keep their lore unchanged.
        if (!armorItem.hasItemMeta()) return;
        ItemMeta meta = armorItem.getItemMeta();
        if (meta == null) return;

        List<String> currentLore = meta.getLore();
        if (currentLore == null) currentLore = new ArrayList<>();

        // Alte Edelstein-Lore-Zeilen entfernen
        List<String> cleaned = new ArrayList<>();
        for (String line : currentLore) {
            // Colors are stripped so the prefix tests below compare plain text.
            String stripped = ChatColor.stripColor(line);
            // Filtere alle Gem-Lore-Zeilen heraus
            if (stripped == null) continue;
            // Removes the old header and every line starting with the diamond mark, including
            // other lore lines that happen to start that way.
            if (stripped.startsWith("――― Edelsteine") || stripped.startsWith("◆") || stripped.startsWith(" ◆")) continue;
            cleaned.add(line);
        }

        // Neue Gem-Zeilen anhängen
        int maxSlots = plugin.configs().gemSlotsFor(armorItem);
        boolean hasGem = false;
        List<String> gemLines = new ArrayList<>();

        // For example, with maxSlots 2, RUBY in slot 0 and slot 1 empty, this yields one line with
        // the ruby's display name and one line marked empty.
        for (int i = 0; i < maxSlots; i++) {
            String gemId = GemItem.getGemSlot(armorItem, i);
            if (gemId != null) {
                hasGem = true;
                GemDefinition def = plugin.configs().gem(gemId);
                String name = (def != null) ? Text.color(def.displayName()) : Text.color("&7" + gemId);
                gemLines.add(Text.color(" &8◆ " + name));
            } else {
                gemLines.add(Text.color(" &8◆ &7Leer"));
            }
        }

        // hasGem can only become true inside a loop bounded by maxSlots. With 0 slots no section
        // is written and the old gem lines are simply removed.
        if (hasGem || maxSlots > 0) {
            cleaned.add(Text.color("&8――― &7Edelsteine"));
            cleaned.addAll(gemLines);
        }

        // The cleaned lore plus the new section replaces the whole lore list.
        meta.setLore(cleaned);
        armorItem.setItemMeta(meta);
    }
}
