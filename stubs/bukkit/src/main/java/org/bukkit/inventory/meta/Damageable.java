// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.inventory.meta;

/** The meta of every item that has durability. */
public class Damageable extends ItemMeta {
    private int damage;

    public int getDamage() { return damage; }

    public void setDamage(int damage) { this.damage = damage; }

    @Override public boolean isEmpty() { return super.isEmpty() && damage == 0; }

    @Override public Damageable clone() { return (Damageable) super.clone(); }

    @Override public String toString() { return (super.toString() + (damage > 0 ? " damage=" + damage : "")).trim(); }
}
