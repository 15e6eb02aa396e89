package org.bukkit.entity;

/** Stand-in for the Bukkit API's Projectile: an entity that was shot or thrown by another. */
public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(Entity shooter) {
        this.shooter = shooter;
    }

    public Entity getShooter() {
        return shooter;
    }
}
