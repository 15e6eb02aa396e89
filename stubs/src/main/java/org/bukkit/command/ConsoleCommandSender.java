package org.bukkit.command;

/** Stand-in for the Bukkit API's ConsoleCommandSender: the server's console, which prints what it is sent. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }
}
