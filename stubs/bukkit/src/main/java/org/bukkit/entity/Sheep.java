// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.entity;

public class Sheep extends LivingEntity {
    public Sheep() { super(EntityType.SHEEP); }
}
