// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.entity;

public enum EntityType { PLAYER, ZOMBIE, SHEEP, ARROW, ITEM }
