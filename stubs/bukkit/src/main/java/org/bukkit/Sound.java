// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit;

import java.util.List;

public final class Sound {
    public static final Sound ENTITY_PLAYER_LEVELUP = new Sound("entity.player.levelup");
    public static final Sound BLOCK_NOTE_BLOCK_PLING = new Sound("block.note_block.pling");

    static final List<Sound> VALUES = List.of(ENTITY_PLAYER_LEVELUP, BLOCK_NOTE_BLOCK_PLING);

    private final NamespacedKey key;

    private Sound(String key) { this.key = NamespacedKey.minecraft(key); }

    public NamespacedKey getKey() { return key; }

    @Override public String toString() { return key.toString(); }
}
