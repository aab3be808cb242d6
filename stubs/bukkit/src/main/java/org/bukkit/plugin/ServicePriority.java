// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
