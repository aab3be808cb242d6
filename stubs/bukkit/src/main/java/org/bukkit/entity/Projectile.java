// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.entity;

public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(EntityType type, Entity shooter) {
        super(type);
        this.shooter = shooter;
    }

    public Entity getShooter() { return shooter; }
}
