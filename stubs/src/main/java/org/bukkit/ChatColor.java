package org.bukkit;

/** Stand-in for the Bukkit API's ChatColor: each colour's text is its colour code. */
public enum ChatColor {
    YELLOW('e'), RED('c'), GREEN('a');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
