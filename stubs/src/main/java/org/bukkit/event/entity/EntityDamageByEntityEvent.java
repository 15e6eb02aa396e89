package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in for the Bukkit API's EntityDamageByEntityEvent: damage that another entity deals. */
public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damaged, DamageCause cause) {
        super(damaged, cause);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
