package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in for the Bukkit API's EntityDamageEvent: an entity takes damage of some cause. */
public class EntityDamageEvent extends EntityEvent {
    public enum DamageCause { FALL, ENTITY_ATTACK, PROJECTILE, LAVA }

    private final DamageCause cause;

    public EntityDamageEvent(Entity damaged, DamageCause cause) {
        super(damaged);
        this.cause = cause;
    }

    public DamageCause getCause() {
        return cause;
    }
}
