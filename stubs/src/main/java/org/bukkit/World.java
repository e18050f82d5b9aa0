package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;

/*
 * Stand-in for the Bukkit server API: a world of blocks (air until set), chunks that are loaded or
 * not, entities and the item stacks dropped in it. Particles and sounds do nothing.
 */
public class World {

    private final String name;
    private final UUID uid;
    private final Map<String, Block> blocks = new HashMap<>();
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ItemStack> drops = new ArrayList<>();

    public World(String name) {
        this.name = name;
        // Derived from the name, so a world keeps its id from one start to the next.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> new Chunk(this, x, z));
    }

    public boolean isChunkLoaded(int x, int z) { return getChunkAt(x, z).isLoaded(); }

    public Chunk[] getLoadedChunks() {
        return chunks.values().stream().filter(Chunk::isLoaded).toArray(Chunk[]::new);
    }

    /** Only armor stands are spawned here. */
    public Entity spawnEntity(Location location, EntityType type) {
        ArmorStand stand = new ArmorStand(location.clone());
        entities.add(stand);
        return stand;
    }

    public void dropItemNaturally(Location location, ItemStack item) { drops.add(item.clone()); }

    public <T> void spawnParticle(Particle particle, Location at, int count,
                                  double offsetX, double offsetY, double offsetZ, T data) { }

    public void playSound(Location at, Sound sound, float volume, float pitch) { }

    /** Host: the living entities of this world. */
    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return new ArrayList<>(entities);
    }

    /** Host: what was dropped in this world. */
    public List<ItemStack> getDrops() { return drops; }

    /** Host: loads a chunk and fires ChunkLoadEvent, as when a player comes near. */
    public void loadChunk(int x, int z) {
        Chunk chunk = getChunkAt(x, z);
        if (chunk.isLoaded()) return;
        chunk.setLoaded(true);
        Bukkit.getServer().getPluginManager().callEvent(new ChunkLoadEvent(chunk));
    }

    /** Host: unloads a chunk; its entities stay but cannot be looked up until it loads again. */
    public void unloadChunk(int x, int z) { getChunkAt(x, z).setLoaded(false); }
}
