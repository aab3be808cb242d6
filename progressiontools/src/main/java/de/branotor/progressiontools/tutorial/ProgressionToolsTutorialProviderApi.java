/*
 * Supplies this plugin's tutorial entries, reading the tutorial configuration again on every call.
 * Entries come from the keyed "entries" section when it exists, otherwise from the "entries_list"
 * list of maps; the two are never combined. Each entry's lines get plugin placeholders resolved
 * and colour codes translated, then are wrapped with the provider name and a title.
 */
package de.branotor.progressiontools.tutorial;

import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressiontools.Main;
import de.branotor.progressiontools.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ProgressionToolsTutorialProviderApi implements TutorialProvider {

    private final Main plugin;

    public ProgressionToolsTutorialProviderApi(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getProviderId() {
        YamlConfiguration cfg = plugin.configs().tutorial();
        // Lowercased, so "ProgressionTools" in config yields the id "progressiontools".
        return cfg.getString("provider_id", "progressiontools").toLowerCase(Locale.ROOT);
    }

    @Override
    public String getProviderName() {
        YamlConfiguration cfg = plugin.configs().tutorial();
        return cfg.getString("provider_name", "ProgressionTools");
    }

    @Override
    public List<TutorialEntry> getEntries() {
        YamlConfiguration cfg = plugin.configs().tutorial();

        List<TutorialEntry> out = new ArrayList<>();

        // If this section exists, even with no keys, the result is returned from it and
        // entries_list is ignored.
        ConfigurationSection sec = cfg.getConfigurationSection("entries");
        if (sec != null) {
            for (String id : sec.getKeys(false)) {
                ConfigurationSection e = sec.getConfigurationSection(id);
                if (e == null) continue;
                if (!e.getBoolean("enabled", true)) continue;

                // A missing title falls back to the section key itself.
                String title = e.getString("title", id);

                List<String> lines = e.getStringList("lines");
                out.add(new TutorialEntry(getProviderName(), title, render(lines)));
            }
            return out;
        }

        // Fallback list form: disabled maps are skipped, a blank or missing title becomes "Entry",
        // and a non-list "lines" value gives an entry with no lines.
        for (Map<?, ?> m : cfg.getMapList("entries_list")) {
            if (m == null) continue;
            boolean enabled = bool(m.get("enabled"), true);
            if (!enabled) continue;

            String title = str(m.get("title"));
            if (title == null) title = "Entry";

            Object lObj = m.get("lines");
            List<String> lines = new ArrayList<>();
            if (lObj instanceof List<?> l) {
                for (Object o : l) if (o != null) lines.add(String.valueOf(o));
            }
            out.add(new TutorialEntry(getProviderName(), title, render(lines)));
        }

        return out;
    }

    /**
     * Null lines are dropped, and each remaining line is placeholder-resolved before colour
     * translation.
     */
    private List<String> render(List<String> lines) {
        List<String> out = new ArrayList<>();
        if (lines == null) return out;
        for (String line : lines) {
            if (line == null) continue;
            String s = plugin.configs().resolvePlaceholders(line);
            out.add(Text.color(s));
        }
        return out;
    }

    /**
     * Trims the value's text and treats blank text as absent, so "  " returns null.
     */
    private static String str(Object o) {
        if (o == null) return null;
        String s = String.valueOf(o).trim();
        return s.isBlank() ? null : s;
    }

    /**
     * Accepts a Boolean or the text true/false in any case; anything else, such as "yes", returns
     * def.
     */
    private static boolean bool(Object o, boolean def) {
        if (o == null) return def;
        if (o instanceof Boolean b) return b;
        String s = String.valueOf(o).trim().toLowerCase(Locale.ROOT);
        if ("true".equals(s)) return true;
        if ("false".equals(s)) return false;
        return def;
    }
}
