// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.entity;

import java.util.UUID;

public class Entity {
    private final EntityType type;
    private final UUID uuid = UUID.randomUUID();

    public Entity(EntityType type) { this.type = type; }

    public EntityType getType() { return type; }

    public UUID getUniqueId() { return uuid; }
}
