/*
 * Turns plain items that carry a configured CustomModelData value into progression tools. Player
 * inventories are scanned on join, on inventory close and through scanAllOnlinePlayers, and
 * picked-up stacks are tagged directly. Each item is matched by material and model data against
 * the tool definitions. A match gets the definition's type, a starting level of at least 1 and
 * zero XP, then its lore. Items that are already tools are skipped, so repeated scans change
 * nothing.
 */
package de.branotor.progressiontools.listener;

import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.config.ToolDefinition;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.util.ToolLoreUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Vergibt ProgressionTools-Metadaten automatisch anhand eines konfigurierten
 * CustomModelData-Tags.
 */
public final class CmdAutoTagListener implements Listener {

    private final Main plugin;

    public CmdAutoTagListener(Main plugin) {
        this.plugin = plugin;
    }

    /** Scan aller Online-Spieler. */
    public void scanAllOnlinePlayers() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            scan(p);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent e) {
        if (!(e.getEntity() instanceof Player))
            return;
        // The stack inside the picked-up item entity is tagged in place.
        tryTag(e.getItem().getItemStack());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getPlayer() instanceof Player p) {
            scan(p);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // 1 Tick später scannen
        Bukkit.getScheduler().runTask(plugin, () -> scan(e.getPlayer()));
    }

    private void scan(Player p) {

        if (p == null)
            return;
        PlayerInventory inv = p.getInventory();
        // alle Inventar-Slots
        for (int i = 0; i < inv.getSize(); i++) {
            // Each tagged stack is written back into its slot so the change reaches the inventory.
            ItemStack it = inv.getItem(i);
            if (tryTag(it)) {
                inv.setItem(i, it);
            }
        }

        // Armor + offhand
        ItemStack boots = inv.getBoots();
        ItemStack legs = inv.getLeggings();
        ItemStack chest = inv.getChestplate();
        ItemStack helm = inv.getHelmet();
        // Armor pieces and the off-hand item are read through their own getters and written back
        // the same way after tagging.
        if (tryTag(boots))
            inv.setBoots(boots);
        if (tryTag(legs))
            inv.setLeggings(legs);
        if (tryTag(chest))
            inv.setChestplate(chest);
        if (tryTag(helm))
            inv.setHelmet(helm);

        ItemStack off = inv.getItemInOffHand();
        if (tryTag(off))
            inv.setItemInOffHand(off);
    }

    private boolean tryTag(ItemStack it) {
        if (plugin == null || plugin.configs() == null)
            return false;
        if (it == null || it.getType().isAir())
            return false;
        if (ToolMeta.isTool(it))
            return false; // bereits initialisiert

        ItemMeta meta = it.getItemMeta();
        if (meta == null)
            return false;
        if (!meta.hasCustomModelData())
            return false;
        int cmd = meta.getCustomModelData();
        if (cmd <= 0)
            return false;

        ToolDefinition def = plugin.configs().findByMaterialAndCmd(it.getType(), cmd);
        if (def == null)
            return false;

        // Example: a definition with minLevel 0 starts at 1, and one with minLevel 40 starts at
        // 40.
        int start = Math.max(1, def.minLevel());
        ToolMeta.set(it, def.typeId(), start, 0.0);
        // The model data is set to the definition's own value after the keys are written.
        // ToolMeta.set has already stored its meta, and the meta is fetched anew here, so the keys
        // are kept.
        if (def.customModelData() > 0) {
            ItemMeta m2 = it.getItemMeta();
            if (m2 != null) {
                m2.setCustomModelData(def.customModelData());
                it.setItemMeta(m2);
            }
        }
        ToolLoreUtil.apply(plugin, it);
        // A true result tells scan to write the stack back.
        return true;
    }
}
