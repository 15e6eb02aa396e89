package org.bukkit.entity;

/** Stand-in for the Bukkit API's Arrow: an arrow. */
public class Arrow extends Projectile {
    public Arrow(Entity shooter) {
        super(shooter);
    }
}
