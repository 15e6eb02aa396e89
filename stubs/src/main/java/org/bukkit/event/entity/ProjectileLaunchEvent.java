package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in for the Bukkit API's ProjectileLaunchEvent: a projectile is shot or thrown. */
public class ProjectileLaunchEvent extends EntityEvent {
    public ProjectileLaunchEvent(Entity entity) {
        super(entity);
    }
}
