// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing, empty or unreadable file gives an empty configuration, as in the game. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(in);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader in) {
        YamlConfiguration cfg = new YamlConfiguration();
        try {
            if (new Yaml().load(in) instanceof Map<?, ?> map) cfg.load(map);
        } catch (RuntimeException e) {
            System.err.println("Cannot load configuration: " + e.getMessage());
        }
        return cfg;
    }
}
