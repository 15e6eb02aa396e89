/*
 * Lets permitted players toggle flight with /fly and /stopfly and limits what flying players can
 * do. Three in-memory maps keyed by player name track current flight, a pending protected landing,
 * and the time of the last player hit. FlightData keeps each player's flight flag across restarts,
 * and Settings supplies the PvP cooldown and fall-damage option. onEnable must run first, since
 * every handler reads settings or flightdata. Handlers cancel melee, arrow and potion actions by
 * flying players lacking bypass permissions, cancel damage to flying players with
 * SimpleFly.nodamage, and may cancel the first fall after flight ends.
 */
package code.shoottomaim.simplefly;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleFly extends JavaPlugin implements Listener{
    
    /**
     * Names here get one protected fall after flight is turned off; the entry is cleared on the
     * next fall damage or when flight is enabled again.
     */
    private final HashMap<String, Boolean> falling = new HashMap<String, Boolean>();
    private final HashMap<String, Boolean> flying = new HashMap<String, Boolean>();
    /**
     * Last time in milliseconds a player was hit by another player in melee; 0 at login means no
     * recent hit.
     */
    private final HashMap<String, Long> pvptimer = new HashMap<String, Long>();
    private static final Logger log = Logger.getLogger("Minecraft");
    public ConsoleCommandSender console;
    private FlightData flightdata;
    
    //Plugin name - Also the name of the properties folder
    public static final String pluginname = "SimpleFly";
    
    //Settings
    public Settings settings;

    public void onDisable() {
                
        //Save data to file
        flightdata.pluginClosing(true);
        
        PluginDescriptionFile pdfFile = this.getDescription();
        log.info("[" + pluginname + "] " + pdfFile.getName() + " v" + pdfFile.getVersion() + " has been disabled!");
    }

    public void onEnable() {
        
        //Config
        settings = new Settings();
        // Settings are read before FlightData is loaded or listeners are registered, so handlers
        // never see an empty settings map.
        settings.readSettings();
        
        //Metrics
        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {}
        
        //Load saved data
        flightdata = new FlightData();
        flightdata.loadData();
        
        getServer().getPluginManager().registerEvents(this, this);
        PluginDescriptionFile pdfFile = this.getDescription();
        log.info("[" + pluginname + "] " + pdfFile.getName() + " v" + pdfFile.getVersion() + " has been enabled!");
    }
    
    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {
        Player player = event.getPlayer();
        
        // Resetting to 0 means a hit from a previous session never blocks /fly after relogging.
        pvptimer.put(player.getName(), 0L);
        
        // A saved flight flag is honoured only while the player still has SimpleFly.fly; without
        // it the player is told, and neither the flying map nor the saved flag is changed.
        if(flightdata.isFlying(player) && player.hasPermission("SimpleFly.fly"))
        {
            
            player.setAllowFlight(true);
            player.setFlying(true);
            flying.put(player.getName(), true);
            player.sendMessage(ChatColor.YELLOW + "["+pluginname+"] Flying has been enabled! Use /stopfly to stop flying!");
            if(falling.containsKey(player.getName()))
                falling.remove(player.getName());
        }
        else if(flightdata.isFlying(player) && !player.hasPermission("SimpleFly.fly"))
            player.sendMessage(ChatColor.RED + "["+pluginname+"] You no longer have permission to fly!");
        else
            flying.put(player.getName(), false);
    }
    
    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event)
    {
        Player player = event.getPlayer();
        // Boolean.TRUE.equals treats a missing entry as not flying, so players absent from the map
        // do not trigger this.
        if(Boolean.TRUE.equals(flying.get(player.getName())) && !player.hasPermission("SimpleFly.teleport"))
        {
            player.setFlying(false);
            player.setAllowFlight(false);
            player.sendMessage(ChatColor.YELLOW + "["+pluginname+"] Flying has been disabled!");
            flying.put(player.getName(), false);
            // Marking the player as falling lets onEntityDamage handle the drop after flight is
            // removed mid-air.
            falling.put(player.getName(), true);
            flightdata.setFlying(player, false);
        }
    }
    
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event)
    {
        if(event.getEntity() instanceof Player && event.getDamager() instanceof Player) //Damager is a player vs player
        {
            if(event.getCause() != DamageCause.ENTITY_ATTACK) //We are only interested in actual attacks
                return;
            Player damaged = (Player) event.getEntity(); //The player that was damaged
            Player damager = (Player) event.getDamager(); //The player who damaged 'damaged'
            
            // Hits are only timed when a cooldown is configured; with config-pvp-timer 0,
            // preventFly returns false before looking at this map.
            if(settings.getInt("config-pvp-timer") != 0)
                pvptimer.put(damaged.getName(), System.currentTimeMillis());
            
            // Checking for null first avoids unboxing a missing entry on the next line.
            if(flying.get(damager.getName()) != null && !damager.hasPermission("SimpleFly.pvp"))
            {
                if(flying.get(damager.getName()))
                    event.setCancelled(true);
            }
        }
        else if(event.getDamager() instanceof Arrow && event.getEntity() instanceof Player) //Damager is an arrow
        {
            Arrow arrow = (Arrow) event.getDamager();
            // Arrows not shot by a player are not restricted here.
            if(!(arrow.getShooter() instanceof Player)) //Shooter is not a player
                return;
            Player damager = (Player) arrow.getShooter();
            if(Boolean.TRUE.equals(flying.get(damager.getName())) && !damager.hasPermission("SimpleFly.pvp"))
                event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent event)
    {
        if(!(event.getEntity() instanceof ThrownPotion))
            return;
        if(!(((ThrownPotion) event.getEntity()).getShooter() instanceof Player)) //Thrower is not a player
            return;
        Player player = (Player) ((ThrownPotion) event.getEntity()).getShooter();
        // Throws are blocked for flying players who lack SimpleFly.potion.
        if(!Boolean.TRUE.equals(flying.get(player.getName())))
            return;
        if(!player.hasPermission("SimpleFly.potion"))
            event.setCancelled(true);
    }
    
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event)
    {
        if(!(event.getEntity() instanceof Player))
            return;
        
        DamageCause cause = event.getCause();
        Player player = (Player) event.getEntity();
        
        if(cause == DamageCause.FALL)
        {
            String playername = player.getName();
            // A fall by a player who is not in the falling map returns here, so the nodamage check
            // below does not apply to it.
            if(!falling.containsKey(playername))
                return;
            // With config-fall-damage true, the landing after flight ends is cancelled; either way
            // the one-time protection is used up.
            if(settings.getBoolean("config-fall-damage"))
                event.setCancelled(true);
            falling.remove(playername);
        }
        
        // Players with no entry in the flying map are skipped.
        if(flying.get(player.getName()) == null)
            return;
        
        if(!player.hasPermission("SimpleFly.nodamage"))
            return;
        
        if(flying.get(player.getName()))
            event.setCancelled(true);
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        
        if(!(sender instanceof Player))
            return false;
        Player player = (Player) sender;
        
        if(cmd.getName().equalsIgnoreCase("sfinfo"))
        {
            if(player.hasPermission("SimpleFly.fly"))
            {
                player.sendMessage("");
                player.sendMessage(ChatColor.YELLOW + "______________[SimpleFly] Commands/Info______________");
                player.sendMessage(ChatColor.YELLOW + "/fly     - Take to the skies! Double-tap space to initiate the flight!");
                player.sendMessage(ChatColor.YELLOW + "/stopfly - Stop flying! There is no damage on impact!");
                player.sendMessage(ChatColor.YELLOW + "/sfinfo  - Displays this message again!");
                player.sendMessage(ChatColor.YELLOW + "-----------------------------------------------------");
                player.sendMessage(ChatColor.YELLOW + "This plugin was created by DevOne and DevTwo.");
                player.sendMessage(ChatColor.GREEN + "Feel free to donate on the forums page for this plugin! Thanks!");
                return true;
            }
            player.sendMessage(ChatColor.RED + "["+pluginname+"] You do not have permission to access /sfinfo!");
            return true;
        }
        
        if(cmd.getName().equalsIgnoreCase("fly"))
        {
            if(player.hasPermission("SimpleFly.fly"))
            {
                
                // The cooldown check comes before any state change, so a blocked /fly leaves the
                // player grounded and the saved flag untouched.
                if(this.preventFly(player))
                {
                    player.sendMessage(ChatColor.RED + "["+pluginname+"] You cannot fly away from PVP!");
                    return true;
                }
                
                player.setAllowFlight(true);
                player.setFlying(true);
                flying.put(player.getName(), true);
                player.sendMessage(ChatColor.YELLOW + "["+pluginname+"] Flying has been enabled! Use /stopfly to stop flying!");
                if(falling.containsKey(player.getName()))
                    falling.remove(player.getName());
                // setFlying writes the whole flight data file immediately, not only on shutdown.
                flightdata.setFlying(player, true);
                return true;
            }
            player.sendMessage(ChatColor.RED + "["+pluginname+"] You do not have permission to fly!");
            return true;
        }
        
        if(cmd.getName().equalsIgnoreCase("stopfly"))
        {
            if(player.hasPermission("SimpleFly.fly"))
            {
                player.setFlying(false);
                player.setAllowFlight(false);
                player.sendMessage(ChatColor.YELLOW + "["+pluginname+"] Flying has been disabled!");
                flying.put(player.getName(), false);
                // The pending landing is recorded so the first fall after /stopfly goes through
                // the fall-damage option.
                falling.put(player.getName(), true);
                flightdata.setFlying(player, false);
                return true;
            }
            player.sendMessage(ChatColor.RED + "["+pluginname+"] You do not have permission to fly!");
            return true;
        }
        
        // Returning false, here for unknown commands and above for non-player senders, lets Bukkit
        // show the command's usage text.
        return false;
    }
    
    public boolean preventFly(Player player)
    {
        // Seconds from the settings become milliseconds; e.g. a timer of 10 gives 10000, so a
        // player hit at time T can't use /fly until after T+10000.
        int pvptime = settings.getInt("config-pvp-timer") * 1000;
        if(pvptime == 0)
            return false;
        if(!pvptimer.containsKey(player.getName()))
            return false;
        //Still within the PVP cooldown since the last hit
        if(pvptimer.get(player.getName()) + pvptime > System.currentTimeMillis())
            return true;
        return false;
    }
}
