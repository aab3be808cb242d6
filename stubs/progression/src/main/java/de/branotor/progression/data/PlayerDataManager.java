// Stand-in for the Progression plugin (stubs/progression): keeps classes and levels in memory.
package de.branotor.progression.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class PlayerDataManager {
    private final Map<UUID, PlayerData> data = new HashMap<>();

    /** A player seen for the first time has no class yet. */
    public PlayerData get(Player player) { return data.computeIfAbsent(player.getUniqueId(), id -> new PlayerData()); }
}
