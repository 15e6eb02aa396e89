package code.shoottomaim.simplefly;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the plug-in statistics class Metrics. Its statistics server can't be reached from
 * here, so it sends nothing.
 */
public class Metrics {
    public Metrics(JavaPlugin plugin) throws IOException {
    }

    public void start() {
    }
}
