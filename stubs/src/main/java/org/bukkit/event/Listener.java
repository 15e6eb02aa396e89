package org.bukkit.event;

/** Stand-in for the Bukkit API's Listener: a class whose EventHandler methods get registered. */
public interface Listener {
}
