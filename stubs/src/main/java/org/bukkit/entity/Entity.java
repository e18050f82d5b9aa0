package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/* Stand-in for the Bukkit server API: something that stands in a world. */
public class Entity {

    private final UUID id;
    private final Location location;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private boolean dead;

    public Entity(UUID id, Location location) {
        this.id = id;
        this.location = location;
    }

    public UUID getUniqueId() { return id; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    /**
     * Here remove only sets the flag that isDead reports, while Bukkit also takes the entity out
     * of its world.
     */
    public void remove() { dead = true; }
    public boolean isDead() { return dead; }
}
