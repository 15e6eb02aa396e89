package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the Bukkit API's PlayerTeleportEvent: a player is teleported. */
public class PlayerTeleportEvent extends PlayerEvent {
    public PlayerTeleportEvent(Player player) {
        super(player);
    }
}
