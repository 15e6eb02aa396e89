/*
 * Lets players holding the SimpleFly.fly permission turn flight on with /fly and off with
 * /stopfly, and spares them the next fall damage after /stopfly. The falling map, keyed by player
 * name, links the two paths. /stopfly adds the player, the damage handler cancels that player's
 * next fall damage and removes them, and /fly clears any pending entry.
 */
package code.shoottomaim;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

import code.shoottomaim.simplefly.Metrics;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleFly extends JavaPlugin implements Listener {
	/**
	 * Only the keys are read; every stored value is true.
	 */
	private HashMap<String, Boolean> falling;
	private static final Logger log = Logger.getLogger("Minecraft");
	public ConsoleCommandSender console;
	public static SimpleFly plugin;
	
	public SimpleFly() {
		falling = new HashMap<String, Boolean>();
	}
	
	@Override
	public void onDisable() {
		log.info("[SimpleFly] " + getDescription().getName() + " v" + getDescription().getVersion() + " has been disabled!");
	}
	
	@Override
	public void onEnable() {
		// Without this registration onEntityDamage would never receive damage events.
		getServer().getPluginManager().registerEvents(this, this);
		log.info("[SimpleFly] " + getDescription().getName() + " v" + getDescription().getVersion() + " by PluginAuthor has been enabled!");
		
		// A failure to start metrics is swallowed, so enabling still completes.
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		    // Metrics could not be started; the plugin works without them
		}
	}
	
	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) {
		if (!(event.getEntity() instanceof Player)) return;
		if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
		String playername = ((Player) event.getEntity()).getName();
		// The entry is removed after cancelling, so each /stopfly spares one fall. For example,
		// after /stopfly the landing is cancelled, but a later jump off a cliff deals damage.
		if (!(falling.containsKey(playername))) return;
		event.setCancelled(true);
		falling.remove(playername);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Non-player senders get false and nothing else happens.
		if (!(sender instanceof Player)) return false;
		Player player = (Player) sender;
		if (cmd.getName().equalsIgnoreCase("fly")) {
			if (player.hasPermission("SimpleFly.fly")) {
				player.setAllowFlight(true);
				player.setFlying(true);
				player.sendMessage(ChatColor.YELLOW + "[SimpleFly] Flying has been enabled! Double-tap space to fly. Use /stopfly to stop flying!");
				// Clears a pending entry so an earlier /stopfly cannot cancel damage from a fall
				// after flight is re-enabled.
				if (falling.containsKey(player.getName()))
					falling.remove(player.getName());
				return true;
			}
			player.sendMessage(ChatColor.RED + "[SimpleFly] You do not have permission to fly!");
			return true;
		} else if (cmd.getName().equalsIgnoreCase("stopfly")) {
			if (player.hasPermission("SimpleFly.fly")) {
				player.setFlying(false);
				player.setAllowFlight(false);
				player.sendMessage(ChatColor.YELLOW + "[SimpleFly] Flying has been disabled! On landing, you will not take damage.");
				// Repeating /stopfly overwrites the same key, so several calls still spare only
				// one fall.
				falling.put(player.getName(), true);
				return true;
			}
			player.sendMessage(ChatColor.RED + "[SimpleFly] You do not have permission to fly!");
			return true;
		} else return false;
	}
}
