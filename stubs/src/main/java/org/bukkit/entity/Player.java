package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Bukkit API's Player: keeps its name, its permissions, its flight state and the
 * messages it was sent, which are also printed with its name.
 */
public class Player extends Entity implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    private boolean allowFlight;
    private boolean flying;
    public final List<String> messages = new ArrayList<String>();

    public Player(String name, Collection<String> permissions) {
        this.name = name;
        this.permissions = new HashSet<String>(permissions);
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + message);
    }
}
