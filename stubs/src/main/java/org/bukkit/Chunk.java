package org.bukkit;

import org.bukkit.entity.Entity;

/* Stand-in for the Bukkit server API: a 16 x 16 column of a world, loaded or not. */
public class Chunk {

    private final World world;
    private final int x;
    private final int z;
    private boolean loaded;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }
    public boolean isLoaded() { return loaded; }

    void setLoaded(boolean loaded) { this.loaded = loaded; }

    /** The living entities standing in this chunk. */
    public Entity[] getEntities() {
        return world.getEntities().stream().filter(e -> {
            Location l = e.getLocation();
            return (l.getBlockX() >> 4) == x && (l.getBlockZ() >> 4) == z;
        }).toArray(Entity[]::new);
    }
}
