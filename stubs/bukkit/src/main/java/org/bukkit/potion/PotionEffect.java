// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.potion;

public final class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }

    public int getAmplifier() { return amplifier; }

    /** Level, as the game shows it (amplifier 0 is level 1), and ticks. */
    @Override public String toString() { return type + " " + (amplifier + 1) + " for " + duration + " ticks"; }
}
