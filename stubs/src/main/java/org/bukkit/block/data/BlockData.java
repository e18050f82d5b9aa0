package org.bukkit.block.data;

import org.bukkit.Material;

/* Stand-in for the Bukkit server API: the state of a block. */
public interface BlockData {
    Material getMaterial();
}
