package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in for the Bukkit API's EntityTeleportEvent: an entity is teleported. */
public class EntityTeleportEvent extends EntityEvent {
    public EntityTeleportEvent(Entity entity) {
        super(entity);
    }
}
