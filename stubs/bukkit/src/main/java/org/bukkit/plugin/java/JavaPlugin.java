// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private URL base;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called once by the stand-in server before the plugin is enabled; base is the root of its jar. */
    public final void init(PluginDescriptionFile description, File dataFolder, URL base, Logger logger) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.base = base;
        this.logger = logger;
        description.getCommands().forEach((name, value) -> {
            ConfigurationSection sec = value instanceof ConfigurationSection s ? s : new YamlConfiguration();
            commands.put(name.toLowerCase(Locale.ROOT),
                    new PluginCommand(name, sec.getStringList("aliases"), sec.getString("usage")));
        });
    }

    public void onEnable() {}

    public void onDisable() {}

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }

    @Override public final String getName() { return description.getName(); }

    @Override public final PluginDescriptionFile getDescription() { return description; }

    @Override public final File getDataFolder() { return dataFolder; }

    @Override public final Logger getLogger() { return logger; }

    /** A command that plugin.yml declares, else null. */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** Stand-in server: the command with this name or alias. */
    public PluginCommand findCommand(String label) {
        String l = label.toLowerCase(Locale.ROOT);
        if (commands.containsKey(l)) return commands.get(l);
        for (PluginCommand c : commands.values()) {
            if (c.getAliases().stream().anyMatch(a -> a.equalsIgnoreCase(l))) return c;
        }
        return null;
    }

    /** A file of the plugin's own jar, or null. */
    @SuppressWarnings("deprecation")
    public InputStream getResource(String path) {
        try {
            return new URL(base, path).openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // An existing file with replace false is skipped silently here, whereas Bukkit logs a
            // warning that the file already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out + ": " + e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * This reads only the file in the data folder, unlike Bukkit, which also sets the jar's
     * config.yml as defaults, so here a key missing from the file gives the getter's default or
     * null instead of the bundled value.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
