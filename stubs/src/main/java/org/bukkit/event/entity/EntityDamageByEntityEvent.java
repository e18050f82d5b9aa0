package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/* Stand-in for the Bukkit server API: damage dealt by another entity, such as a player's punch. */
public class EntityDamageByEntityEvent extends EntityDamageEvent {

    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity entity) {
        super(entity);
        this.damager = damager;
    }

    public Entity getDamager() { return damager; }
}
