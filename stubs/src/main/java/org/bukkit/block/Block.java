package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/* Stand-in for the Bukkit server API: one block of a world, air until set. */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public Material getType() { return type; }

    /** Physics is not simulated, so applyPhysics changes nothing here. */
    public void setType(Material type, boolean applyPhysics) { this.type = type; }

    /** Air is the only material here that can be walked through. */
    public boolean isPassable() { return type == Material.AIR; }

    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public Location getLocation() { return new Location(world, x, y, z); }

    public BlockData getBlockData() {
        Material now = type;
        return () -> now;
    }
}
