package de.branotor.progressiontools.enchant;

/**
 * Berechnet Effizienz und Haltbarkeits-Bonus basierend auf dem ToolLevel.
 */
public class WorkSpeedEnchant {

    /**
     * Berechnet die Effizienz-Stufe basierend auf dem ToolLevel.
     * 
     * Stufen:
     * Level  0–9:   keine
     * Level 10–19:  1
     * Level 20–29:  2
     * Level 30–39:  3
     * Level 40–49:  4
     * Level 50+:    5
     *
     * @param toolLevel Das Level des Tools
     * @return Die Effizienz-Stufe (0–5, wobei 0 keiner Verzauberung entspricht)
     */
    public static int getHasteLevel(int toolLevel) {
        // Negative levels also land here and give 0, so the division below only sees values of 10
        // or more.
        if (toolLevel < 10)
            return 0;
        // 10 -> 1, 20 -> 2, etc.
        int haste = toolLevel / 10;
        // Example: level 57 gives 5; level 120 would give 12 but is capped at 5.
        return Math.min(haste, 5); // Max Efficiency V
    }

    /**
     * Berechnet den Haltbarkeit-Bonus basierend auf dem ToolLevel.
     * 
     * Ab Level 10 gibt es +20 pro 10 ToolLevel.
     * 
     * Beispiele:
     * Level 0–9: +0
     * Level 10–19: +20
     * Level 20–29: +40
     * Level 30–39: +60
     * 
     * @param toolLevel Das aktuelle Level des Tools
     * @return Der Haltbarkeits-Bonus (0 unter Level 10)
     */
    public static int getDurabilityBonus(int toolLevel) {
        // Unlike haste, this has no cap: level 57 gives +100, level 120 gives +240.
        if (toolLevel < 10)
            return 0;
        // Ab Level 10: +20 pro 10 Level
        return (toolLevel / 10) * 20;
    }
}
