package org.bukkit.command;

/** Stand-in for the Bukkit API's CommandSender: whoever types a command. */
public interface CommandSender {
    void sendMessage(String message);
}
