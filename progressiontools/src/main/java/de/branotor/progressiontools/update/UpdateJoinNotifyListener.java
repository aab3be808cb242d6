/*
 * Tells a joining player about an available plugin update, using only the Result cached by
 * ModrinthUpdateChecker, so a join never starts a network request.
 */
package de.branotor.progressiontools.update;

import de.branotor.progressiontools.Main;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class UpdateJoinNotifyListener implements Listener {

    private final Main plugin;
    private final ModrinthUpdateChecker updateChecker;

    public UpdateJoinNotifyListener(Main plugin, ModrinthUpdateChecker updateChecker) {
        this.plugin = plugin;
        this.updateChecker = updateChecker;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Same lookup as ModrinthUpdateChecker.isEnabled: update.enabled wins,
        // update_check.enabled is the fallback, and the default is on.
        boolean enabled = plugin.getConfig().getBoolean("update.enabled", plugin.getConfig().getBoolean("update_check.enabled", true));
        if (!enabled) return;

        boolean notify = plugin.getConfig().getBoolean("update.notify_on_join", plugin.getConfig().getBoolean("update_check.notify_on_join", true));
        if (!notify) return;

        if (!updateChecker.isUpdateAvailable()) return;

        Player p = event.getPlayer();

        // progressiontools.admin should always see it; otherwise require configured permission
        if (!p.hasPermission("progressiontools.admin")) {
            // Players without progressiontools.admin need this permission, read from
            // update.notify_permission or else update_check.permission; a blank value lets every
            // player see the message.
            String perm = plugin.getConfig().getString("update.notify_permission",
                plugin.getConfig().getString("update_check.permission", "progressiontools.update"));
            if (perm != null && !perm.isBlank() && !p.hasPermission(perm)) {
                return;
            }
        }

        // The cached result is read again because a background check may have replaced it after
        // isUpdateAvailable ran, so success is checked once more.
        ModrinthUpdateChecker.Result r = updateChecker.lastResult();
        if (r == null || !r.success()) return;

        // These keys fill the current, latest and url placeholders of the update_available
        // message.
        Map<String, String> ph = new HashMap<>();
        ph.put("current", r.currentVersion());
        ph.put("latest", r.latestVersion());
        ph.put("url", r.projectUrl());

        p.sendMessage(plugin.configs().msg("update_available", ph));
    }
}
