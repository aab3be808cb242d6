// Stand-in for the Bukkit/Paper API (stubs/bukkit): only the members ProgressionTools and the stand-in server call.
package org.bukkit.block;

import org.bukkit.Material;

public final class Block {
    private final Material type;

    public Block(Material type) { this.type = type; }

    public Material getType() { return type; }
}
