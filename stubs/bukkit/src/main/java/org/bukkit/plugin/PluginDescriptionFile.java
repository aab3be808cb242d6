// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** The fields of a plugin.yml that the stand-in server reads. */
public final class PluginDescriptionFile {
    private final YamlConfiguration yml;

    public PluginDescriptionFile(InputStream in) {
        this.yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public String getName() { return yml.getString("name"); }

    public String getVersion() { return yml.getString("version"); }

    public String getMain() { return yml.getString("main"); }

    public List<String> getDepend() { return yml.getStringList("depend"); }

    public List<String> getSoftDepend() { return yml.getStringList("softdepend"); }

    /** Command name to its section (aliases, usage). */
    public Map<String, Object> getCommands() {
        ConfigurationSection sec = yml.getConfigurationSection("commands");
        return sec == null ? Map.of() : sec.getValues(false);
    }
}
