package org.bukkit.event;

/** Stand-in for the Bukkit API's Event: what the server fires; it keeps whether a handler cancelled it. */
public class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
