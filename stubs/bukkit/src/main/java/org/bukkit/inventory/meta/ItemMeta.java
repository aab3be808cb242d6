// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.inventory.meta;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class here, where Bukkit's ItemMeta is an interface.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private List<Map.Entry<Attribute, AttributeModifier>> attributes = new ArrayList<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public void setDisplayName(String name) { displayName = name; }

    /** A copy, or null without lore. */
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public boolean hasCustomModelData() { return customModelData != null; }

    public int getCustomModelData() { return customModelData; }

    public void setCustomModelData(Integer data) { customModelData = data; }

    public Map<Enchantment, Integer> getEnchants() { return Map.copyOf(enchants); }

    /**
     * Ignores ignoreLevelRestriction and accepts any level; Bukkit refuses out-of-range levels
     * unless told to ignore them, and also returns true when only the level changes.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return enchants.put(enchantment, level) == null;
    }

    /**
     * Keeps duplicates; Bukkit throws IllegalArgumentException when the same modifier is already
     * applied.
     */
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return attributes.add(new AbstractMap.SimpleEntry<>(attribute, modifier));
    }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Stand-in: true when nothing is set, which the item then reports as having no meta. */
    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && enchants.isEmpty()
                && attributes.isEmpty() && data.isEmpty();
    }

    @Override public ItemMeta clone() {
        try {
            ItemMeta c = (ItemMeta) super.clone();
            c.setLore(lore);
            c.enchants = new LinkedHashMap<>(enchants);
            c.attributes = new ArrayList<>(attributes);
            c.data = data.copy();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the console's inv shows, colour codes stripped. */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        if (displayName != null) sb.append("name=\"").append(ChatColor.stripColor(displayName)).append("\" ");
        if (lore != null) sb.append("lore=").append(lore.stream().map(ChatColor::stripColor).toList()).append(' ');
        if (customModelData != null) sb.append("cmd=").append(customModelData).append(' ');
        if (!enchants.isEmpty()) sb.append("enchants=").append(enchants).append(' ');
        if (!attributes.isEmpty()) sb.append("attributes=").append(attributes).append(' ');
        if (!data.isEmpty()) sb.append("data=").append(data).append(' ');
        return sb.toString().trim();
    }
}
