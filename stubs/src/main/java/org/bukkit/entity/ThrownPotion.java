package org.bukkit.entity;

/** Stand-in for the Bukkit API's ThrownPotion: a thrown splash potion. */
public class ThrownPotion extends Projectile {
    public ThrownPotion(Entity shooter) {
        super(shooter);
    }
}
