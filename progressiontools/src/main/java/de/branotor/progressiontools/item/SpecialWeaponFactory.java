/*
 * Builds the item stack for one configured special weapon and recognises such items again. create
 * stores the definition's id in the item's persistent data under Keys.SPECIAL_WEAPON_TYPE, and
 * isSpecialWeapon and getSpecialWeaponId read that same entry back. Name, lore, model data and
 * main-hand attribute modifiers are copied from the definition onto the meta.
 */
package de.branotor.progressiontools.item;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.SpecialWeaponDefinition;
import de.branotor.progressiontools.util.Keys;
import de.branotor.progressiontools.util.Text;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class SpecialWeaponFactory {

    private SpecialWeaponFactory() {}

    public static ItemStack create(Main plugin, SpecialWeaponDefinition def) {
        if (def == null) return null;
        ItemStack item = new ItemStack(def.material());
        ItemMeta meta = item.getItemMeta();
        // Without meta the bare material is returned untagged, so isSpecialWeapon reports false
        // for it.
        if (meta == null) return item;

        meta.getPersistentDataContainer().set(Keys.SPECIAL_WEAPON_TYPE, PersistentDataType.STRING, def.id());

        meta.setDisplayName(Text.color(def.displayName()));

        // Zero or negative values leave the model data unset.
        if (def.customModelData() > 0) {
            meta.setCustomModelData(def.customModelData());
        }

        // Lore is always replaced; a null lore list yields an empty one.
        List<String> lore = new ArrayList<>();
        if (def.lore() != null) {
            for (String line : def.lore()) lore.add(Text.color(line));
        }
        meta.setLore(lore);

        // Add attributes if defined
        if (def.attackDamage() > 0) {
            // The modifier key includes the lowercased id, so each weapon type gets its own key; a
            // damage of 0 or below adds no modifier.
            meta.addAttributeModifier(Attribute.ATTACK_DAMAGE,
                new AttributeModifier(new NamespacedKey(plugin, "special_weapon_damage_" + def.id().toLowerCase()),
                    def.attackDamage(), AttributeModifier.Operation.ADD_NUMBER,
                    EquipmentSlotGroup.MAINHAND));
        }

        if (def.attackSpeed() > 0) {
            // The configured speed is treated as the final value on top of a base of 4.0: a speed
            // of 1.6 becomes a modifier of -2.4.
            meta.addAttributeModifier(Attribute.ATTACK_SPEED,
                new AttributeModifier(new NamespacedKey(plugin, "special_weapon_speed_" + def.id().toLowerCase()),
                    def.attackSpeed() - 4.0, AttributeModifier.Operation.ADD_NUMBER,
                    EquipmentSlotGroup.MAINHAND));
        }

        // Meta edits only reach the item once written back here.
        item.setItemMeta(meta);
        return item;
    }

    public static boolean isSpecialWeapon(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer()
            .has(Keys.SPECIAL_WEAPON_TYPE, PersistentDataType.STRING);
    }

    public static String getSpecialWeaponId(ItemStack item) {
        if (!isSpecialWeapon(item)) return null;
        return item.getItemMeta().getPersistentDataContainer()
            .get(Keys.SPECIAL_WEAPON_TYPE, PersistentDataType.STRING);
    }
}
