package de.branotor.progressiontools;

import de.branotor.progressionapi.item.CustomItemProvider;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressiontools.api.ProgressionApiCustomItemRegistrar;
import de.branotor.progressiontools.api.ProgressionToolsItemProvider;
import de.branotor.progressiontools.command.ProgressionToolsCommand;
import de.branotor.progressiontools.command.ToolEditCommand;
import de.branotor.progressiontools.config.ConfigService;
import de.branotor.progressiontools.hook.ProgressionHook;
import de.branotor.progressiontools.item.ToolMeta;
import de.branotor.progressiontools.listener.AnvilVanillaEnchantBlockListener;
import de.branotor.progressiontools.listener.ArmorXpListener;
import de.branotor.progressiontools.listener.CmdAutoTagListener;
import de.branotor.progressiontools.listener.ToolDurabilityBonusListener;
import de.branotor.progressiontools.listener.ToolSpeedListener;
import de.branotor.progressiontools.listener.ToolUpgradeApplyListener;
import de.branotor.progressiontools.listener.ToolUpgradePrepareListener;
import de.branotor.progressiontools.listener.ToolXpListener;
import de.branotor.progressiontools.recipe.Recipes;
import de.branotor.progressiontools.tutorial.ProgressionToolsTutorialProviderApi;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    private static Main instance;

    public static Main getInstance() {
        return instance;
    }

    private ConfigService configs;
    private ProgressionHook progressionHook;

    private TutorialProvider tutorialProvider;
    private CustomItemProvider customItemProvider;
    private CmdAutoTagListener cmdAutoTagListener;

    public ConfigService configs() {
        return configs;
    }

    public ProgressionHook hook() {
        return progressionHook;
    }

    @Override
    public void onEnable() {
        // Set first so that getInstance() already returns this plugin while the objects below are
        // being built.
        instance = this;

        saveDefaultConfig();

        ToolMeta.init(this);

        configs = new ConfigService(this);
        // Defaults are installed before reloadAll, so the reload reads files that already exist.
        configs.installDefaults();
        configs.reloadAll();

        // Must come before the listeners, because ToolXpListener is handed this hook.
        progressionHook = new ProgressionHook(this);

        Recipes.registerAll(this);

        Bukkit.getPluginManager().registerEvents(new AnvilVanillaEnchantBlockListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ToolSpeedListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ToolDurabilityBonusListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ToolXpListener(this, progressionHook), this);
        Bukkit.getPluginManager().registerEvents(new ArmorXpListener(this), this);
        // Kept in a field so reloadEverything can rescan online players through it.
        cmdAutoTagListener = new CmdAutoTagListener(this);
        Bukkit.getPluginManager().registerEvents(cmdAutoTagListener, this);
        Bukkit.getPluginManager().registerEvents(new ToolUpgradePrepareListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ToolUpgradeApplyListener(this), this);

        // getCommand returns null when the command is not declared in plugin.yml, so each executor
        // is guarded.
        if (getCommand("ptedit") != null) {
            getCommand("ptedit").setExecutor(new ToolEditCommand(this));
        }

        if (getCommand("progressiontools") != null) {
            getCommand("progressiontools").setExecutor(new ProgressionToolsCommand(this));
        }

        // Fallback-Alias
        if (getCommand("pe") != null) {
            // Gets its own executor instance, separate from the one bound to progressiontools.
            getCommand("pe").setExecutor(new ProgressionToolsCommand(this));
        }

        // Register Tutorial provider
        tutorialProvider = new ProgressionToolsTutorialProviderApi(this);
        Bukkit.getServicesManager().register(TutorialProvider.class, tutorialProvider, this, ServicePriority.Normal);

        // Register CustomItem provider (optional)
        customItemProvider = new ProgressionToolsItemProvider(this);
        // Registered in the Bukkit services manager and also pushed into the API by reflection.
        // The registrar does nothing when the API cannot be found.
        Bukkit.getServicesManager().register(CustomItemProvider.class, customItemProvider, this, ServicePriority.Normal);
        ProgressionApiCustomItemRegistrar.tryRegisterIntoApi(this, customItemProvider);

        getLogger().info("ProgressionTools enabled.");
    }

    @Override
    public void onDisable() {
        // Removes both services registered in onEnable.
        Bukkit.getServicesManager().unregisterAll(this);
        getLogger().info("ProgressionTools disabled.");
    }

    public void reloadEverything() {
        reloadConfig();
        // /progressiontools reload: zusätzliche YAML-Defaults wieder bereitstellen.
        configs.installDefaults();
        configs.reloadAll();
        Recipes.registerAll(this);

        // Null only when called before onEnable has run.
        if (cmdAutoTagListener != null) {
            cmdAutoTagListener.scanAllOnlinePlayers();
        }
    }
}
