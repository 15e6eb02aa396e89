package org.bukkit.entity;

/** Stand-in for the Bukkit API's Entity: anything in the world that events hand out. */
public class Entity {
}
