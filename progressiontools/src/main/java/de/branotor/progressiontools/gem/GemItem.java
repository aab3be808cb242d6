package de.branotor.progressiontools.gem;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.GemDefinition;
import de.branotor.progressiontools.util.Keys;
import de.branotor.progressiontools.util.Text;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Liest/schreibt Edelstein-Daten aus ItemMeta auf Tool-Items.
 *
 * <p>Jeder Edelstein-Slot hat einen eigenen PDC-Key (Keys.GEM_SLOTS).
 * Der Wert ist die Gem-ID oder "" für leer.</p>
 */
public final class GemItem {

    private GemItem() {}

    /** Erzeugt den ItemStack zu einer Edelstein-Definition. */
    public static ItemStack create(Main plugin, GemDefinition def) {
        // Returns null for a null definition. Without meta the bare item is returned without the
        // GEM_TYPE key, so isGem rejects it.
        if (def == null) return null;
        ItemStack item = new ItemStack(def.material());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // GEM-Typ-Key setzen → isGem erkennt dieses Item als Edelstein
        meta.getPersistentDataContainer().set(Keys.GEM_TYPE, PersistentDataType.STRING, def.id());

        meta.setDisplayName(Text.color(def.displayName()));
        // Only positive values are applied; 0 means no CustomModelData.
        if (def.customModelData() > 0) meta.setCustomModelData(def.customModelData());
        List<String> lore = new ArrayList<>();
        // A null lore list still results in an empty lore being set.
        if (def.lore() != null) {
            for (String line : def.lore()) lore.add(Text.color(line));
        }
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    // ── Gem-Erkennung ─────────────────────────────────────────────────────

    /** Prüft ob ein ItemStack ein Edelstein ist. */
    public static boolean isGem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        return meta.getPersistentDataContainer().has(Keys.GEM_TYPE, PersistentDataType.STRING);
    }

    /** Liest die Edelstein-ID eines Gem-Items. */
    public static String getGemId(ItemStack item) {
        if (!isGem(item)) return null;
        return item.getItemMeta().getPersistentDataContainer()
                .get(Keys.GEM_TYPE, PersistentDataType.STRING);
    }

    // ── Slot-Operationen ──────────────────────────────────────────────────

    /**
     * Setzt Edelstein-ID in Slot {@code slotIndex} (0, 1 oder 2).
     * null oder "" markiert den Slot als leer.
     */
    public static void setGemSlot(ItemStack armorItem, int slotIndex, String gemId) {
        // Indexes outside 0..2 are ignored without any effect.
        if (armorItem == null || slotIndex < 0 || slotIndex >= 3) return;
        ItemMeta meta = armorItem.getItemMeta();
        if (meta == null) return;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // null → "" = leerer Slot-Marker
        String value = (gemId == null) ? "" : gemId.trim().toUpperCase();
        // Stored trimmed and upper-cased, e.g. " ruby " becomes "RUBY". "" stays "" and acts as
        // the empty marker.
        pdc.set(Keys.GEM_SLOTS[slotIndex], PersistentDataType.STRING, value);
        // getItemMeta hands out a copy, so the change only sticks once the meta is written back.
        armorItem.setItemMeta(meta);
    }

    /**
     * Liest Edelstein-ID aus Slot {@code slotIndex}.
     * Gibt null zurück wenn der Slot leer oder nicht gesetzt ist.
     */
    public static String getGemSlot(ItemStack armorItem, int slotIndex) {
        if (armorItem == null || !armorItem.hasItemMeta()) return null;
        if (slotIndex < 0 || slotIndex >= 3) return null;

        ItemMeta meta = armorItem.getItemMeta();
        if (meta == null) return null;

        String val = meta.getPersistentDataContainer()
                .get(Keys.GEM_SLOTS[slotIndex], PersistentDataType.STRING);

        // Blank and missing values both read as empty, so cleared slots and never-written slots
        // behave the same.
        return (val == null || val.isBlank()) ? null : val;
    }

    /**
     * Entfernt einen Slot (setzt auf leer).
     */
    public static void clearGemSlot(ItemStack armorItem, int slotIndex) {
        // Writes the "" marker instead of removing the key.
        setGemSlot(armorItem, slotIndex, "");
    }
}
