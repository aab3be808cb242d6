// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.attribute;

public enum Attribute { ATTACK_DAMAGE, ATTACK_SPEED }
