// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.event.Event;

public class LivingEntity extends Entity {
    private Player killer;
    private Event lastDamageCause;

    public LivingEntity(EntityType type) { super(type); }

    public Player getKiller() { return killer; }

    public void setKiller(Player killer) { this.killer = killer; }

    public Event getLastDamageCause() { return lastDamageCause; }

    public void setLastDamageCause(Event cause) { this.lastDamageCause = cause; }
}
