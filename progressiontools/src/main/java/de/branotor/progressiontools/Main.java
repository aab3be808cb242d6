/*
 * Sets the plugin up when the server enables it and exposes its shared services to the rest of the
 * code. onEnable stores a static instance and loads config.yml. It then creates the config service
 * and the progression hook, and registers recipes, event listeners, commands and two service
 * providers, in that order. It ends by running one update check at once and starting a repeating
 * async timer for later checks. reloadEverything reuses the objects made in onEnable instead of
 * registering listeners again, and onDisable unregisters the plugin's services.
 */
package de.branotor.progressiontools;

import de.branotor.progressionapi.item.CustomItemProvider;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressiontools.api.ProgressionApiCustomItemRegistrar;
import de.branotor.progressiontools.api.ProgressionToolsItemProvider;
import de.branotor.progressiontools.command.ProgressionToolsCommand;
import de.branotor.progressiontools.command.ToolEditCommand;
import de.branotor.progressiontools.config.ConfigService;
import de.branotor.progressiontools.gem.GemSocketListener;
import de.branotor.progressiontools.hook.ProgressionHook;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.listener.AnvilVanillaEnchantBlockListener;
import de.branotor.progressiontools.listener.ArmorXpListener;
import de.branotor.progressiontools.listener.CmdAutoTagListener;
import de.branotor.progressiontools.listener.GemDropListener;
import de.branotor.progressiontools.listener.ToolDurabilityBonusListener;
import de.branotor.progressiontools.listener.ToolSpeedListener;
import de.branotor.progressiontools.listener.ToolUpgradeApplyListener;
import de.branotor.progressiontools.listener.ToolUpgradePrepareListener;
import de.branotor.progressiontools.listener.ToolXpListener;
import de.branotor.progressiontools.recipe.Recipes;
import de.branotor.progressiontools.tutorial.ProgressionToolsTutorialProviderApi;
import de.branotor.progressiontools.update.ModrinthUpdateChecker;
import de.branotor.progressiontools.update.UpdateJoinNotifyListener;
import de.branotor.progressiontools.util.Keys;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    /**
     * Assigned at the start of onEnable, so getInstance returns null until the plugin has been
     * enabled.
     */
    private static Main instance;

    public static Main getInstance() {
        return instance;
    }

    private ConfigService configs;
    private ProgressionHook progressionHook;

    private TutorialProvider tutorialProvider;
    private CustomItemProvider customItemProvider;
    private CmdAutoTagListener cmdAutoTagListener;

    private ModrinthUpdateChecker updateChecker;

    public ConfigService configs() {
        return configs;
    }

    public ProgressionHook hook() {
        return progressionHook;
    }

    /**
     * -1 marks that no update timer is scheduled; any other value is the Bukkit task id to cancel.
     */
    private int updateCheckTaskId = -1;

    /**
     * Resets the id after cancelling, so a second call is a no-op and the field never points at a
     * dead task.
     */
    private void stopUpdateCheckTask() {
        if (updateCheckTaskId != -1) {
            Bukkit.getScheduler().cancelTask(updateCheckTaskId);
            updateCheckTaskId = -1;
        }
    }

    private void startUpdateCheckTask() {
        // Cancelling first means a call from reloadEverything replaces the running timer instead
        // of adding a second one.
        stopUpdateCheckTask();

        // getBoolean returns its default only when the path is unset, so "update.enabled" wins,
        // the older "update_check.enabled" is the fallback, and true applies when neither key
        // exists.
        boolean enabled = getConfig().getBoolean("update.enabled", getConfig().getBoolean("update_check.enabled", true));
        if (!enabled) return;

        // The interval uses the same two-key fallback with a default of 360. A value of zero or
        // less turns off only the periodic check, not the startup check in onEnable.
        int minutes = getConfig().getInt("update.check_interval_minutes", getConfig().getInt("update_check.check_interval_minutes", 360));
        if (minutes <= 0) return;

        // Converts minutes to server ticks at 20 per second in long arithmetic, e.g. 360 minutes
        // gives 360 * 60 * 20 = 432000 ticks.
        long ticks = minutes * 60L * 20L;

        // The initial delay equals the period, so the first timed check comes one full interval
        // after start, because onEnable already runs one immediately. The check runs off the main
        // server thread.
        updateCheckTaskId = Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
            if (updateChecker != null) updateChecker.checkAndStore(true);
        }, ticks, ticks).getTaskId();
    }

    @Override
    public void onEnable() {
        // Set before anything else so objects built below can already reach the plugin through
        // getInstance.
        instance = this;
        // Writes the bundled config.yml only when no file exists yet, so an edited file is kept.
        saveDefaultConfig();

        // Built early because the join listener and the update timer both use this same instance.
        updateChecker = new ModrinthUpdateChecker(this);

        // Initialised before the config service, recipes and listeners are created.
        ToolMeta.init(this);
        Keys.init(this);

        // Defaults are installed before the first reloadAll, so the initial load reads a complete
        // set of files.
        configs = new ConfigService(this);
        configs.installDefaults();
        configs.reloadAll();

        // One hook instance is shared: it is passed to ToolXpListener and returned by hook().
        progressionHook = new ProgressionHook(this);

        // Recipes
        Recipes.registerAll(this);

        Bukkit.getPluginManager().registerEvents(new AnvilVanillaEnchantBlockListener(this), this);

        // Interactions / progression
        Bukkit.getPluginManager().registerEvents(new ToolSpeedListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ToolDurabilityBonusListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ToolXpListener(this, progressionHook), this);
        Bukkit.getPluginManager().registerEvents(new ArmorXpListener(this), this);
        // Gets the same checker the timer fills, so join notices reflect the latest stored result.
        Bukkit.getPluginManager().registerEvents(new UpdateJoinNotifyListener(this, updateChecker), this);
        Bukkit.getPluginManager().registerEvents(new GemDropListener(this), this);
        Bukkit.getPluginManager().registerEvents(new GemSocketListener(this), this);

        // Auto-tag items that match existing custom items (by material + CustomModelData).
        cmdAutoTagListener = new CmdAutoTagListener(this);
        // Kept in a field so reloadEverything can rescan online players with this listener.
        Bukkit.getPluginManager().registerEvents(cmdAutoTagListener, this);

        // Tool upgrades
        Bukkit.getPluginManager().registerEvents(new ToolUpgradePrepareListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ToolUpgradeApplyListener(this), this);

        // getCommand returns null for a command not declared in plugin.yml, so each binding is
        // skipped rather than throwing.
        if (getCommand("ptedit") != null) getCommand("ptedit").setExecutor(new ToolEditCommand(this));
        if (getCommand("progressiontools") != null) getCommand("progressiontools").setExecutor(new ProgressionToolsCommand(this));
        // An alias command bound to its own ProgressionToolsCommand instance, separate from the
        // one for "progressiontools".
        if (getCommand("pe") != null) getCommand("pe").setExecutor(new ProgressionToolsCommand(this));

        // Tutorial API provider
        tutorialProvider = new ProgressionToolsTutorialProviderApi(this);
        // Other plugins can fetch this through the Bukkit services manager by the TutorialProvider
        // interface.
        Bukkit.getServicesManager().register(TutorialProvider.class, tutorialProvider, this, ServicePriority.Normal);

        // Item provider
        customItemProvider = new ProgressionToolsItemProvider(this);
        Bukkit.getServicesManager().register(CustomItemProvider.class, customItemProvider, this, ServicePriority.Normal);

        // Also pushes the provider straight into the API's item service by reflection; this does
        // nothing when that service cannot be found.
        ProgressionApiCustomItemRegistrar.tryRegisterIntoApi(this, customItemProvider);

        // Update check: run at startup (+ periodically)
        updateChecker.checkAsync();
        // The startup check runs once now; the timer handles every later check.
        startUpdateCheckTask();

        getLogger().info("ProgressionTools enabled.");
    }

    @Override
    public void onDisable() {
        // Removes both providers registered in onEnable, so other plugins stop resolving them.
        Bukkit.getServicesManager().unregisterAll(this);

        getLogger().info("ProgressionTools disabled.");
    }

    /**
     * The order matters. Files deleted since start are restored before they are parsed. Recipes
     * are rebuilt from the new values, and online players are rescanned last so tagging uses the
     * fresh tool definitions. The update timer is set again, so a changed interval or switch
     * applies without a restart.
     */
    public void reloadEverything() {
        // Rereads config.yml first, so the timer settings read in startUpdateCheckTask see the new
        // values.
        reloadConfig();
        configs.installDefaults();
        configs.reloadAll();
        Recipes.registerAll(this);

        // Reload triggers one immediate check in addition to restarting the timer.
        if (updateChecker != null) updateChecker.checkAsync();
        startUpdateCheckTask();
        // Null only if reload is called before onEnable has created the listener.
        if (cmdAutoTagListener != null) cmdAutoTagListener.scanAllOnlinePlayers();
    }
}
