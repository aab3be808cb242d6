/*
 * Pairs a file with its last loaded YamlConfiguration. cfg() returns an empty configuration until
 * reload() first runs, and each reload replaces that object instead of updating it.
 */
package de.branotor.progressiontools.config;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Kleiner Helper für YamlConfiguration.
 */
public final class YamlFile {
    private final File file;
    private YamlConfiguration cfg;

    public YamlFile(File file) {
        this.file = file;
        this.cfg = new YamlConfiguration();
    }

    public File file() { return file; }
    public YamlConfiguration cfg() { return cfg; }

    public void reload() {
        // Callers that kept the previous configuration object still see the old values.
        this.cfg = YamlConfiguration.loadConfiguration(file);
    }
}
