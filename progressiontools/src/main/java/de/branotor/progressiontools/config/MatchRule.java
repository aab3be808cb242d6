/*
 * Decides whether a material counts for an XP source: it matches if it is in the exact set or if
 * its enum name ends with one of the suffixes. Both lists are cleaned once in the constructor:
 * blank entries and unknown material names are dropped and suffixes are upper-cased, so matching
 * is a plain set lookup plus suffix checks.
 */
package de.branotor.progressiontools.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;

/**
 * Material-Matching über exakte Materialien oder Namens-Suffixe.
 */
public final class MatchRule {

    private final Set<Material> materials;
    private final List<String> endsWith;

    public MatchRule(List<String> materialNames, List<String> endsWithList) {
        Set<Material> mats = new HashSet<>();
        if (materialNames != null) {
            for (String s : materialNames) {
                if (s == null || s.isBlank()) continue;
                Material m = Material.matchMaterial(s.trim());
                if (m != null) mats.add(m);
            }
        }
        this.materials = Collections.unmodifiableSet(mats);

        List<String> ew = new ArrayList<>();
        if (endsWithList != null) {
            for (String s : endsWithList) {
                if (s == null || s.isBlank()) continue;
                ew.add(s.trim().toUpperCase(Locale.ROOT));
            }
        }
        this.endsWith = Collections.unmodifiableList(ew);
    }

    /**
     * Example: the suffix "_LOG" matches OAK_LOG through its name. A rule built from two empty or
     * null lists matches nothing.
     */
    public boolean matches(Material m) {
        if (m == null) return false;
        if (materials.contains(m)) return true;
        String name = m.name();
        for (String suf : endsWith) {
            if (name.endsWith(suf)) return true;
        }
        return false;
    }
}
