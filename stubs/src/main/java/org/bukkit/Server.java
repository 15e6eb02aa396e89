package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a game server and for the Bukkit API's Server: loads the plug-ins in plugins/,
 * routes typed commands to them and fires the events that console lines describe.
 */
public class Server {
    private static final String USAGE = "Lines: join NAME [PERMISSION ...] | [NAME] /COMMAND [ARGS] | fall NAME"
            + " | damage NAME CAUSE | hit NAME VICTIM | shoot NAME VICTIM | potion [NAME] | teleport NAME | list | stop";
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final Map<String, JavaPlugin> owners = new HashMap<String, JavaPlugin>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    public final Map<String, Player> players = new LinkedHashMap<String, Player>();

    public Server() {
        new File("plugins").mkdirs();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        for (File jar : new File("plugins").listFiles()) {
            if (jar.getName().endsWith(".jar"))
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        System.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            if (!line.trim().isEmpty())
                server.run(line.trim());
        }
        server.stop();
    }

    /** Disables every plug-in, as the server does on stopping. */
    public void stop() {
        // This stub only calls onDisable, in load order. Bukkit disables plug-ins in reverse load
        // order and also unregisters their listeners.
        for (JavaPlugin plugin : plugins)
            plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Creates the plug-in that the plugin.yml of this class loader names, notes its commands and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version"))));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.get("commands");
        for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
            String name = entry.getKey().toLowerCase();
            // "<command>" is replaced once at loading with the lower-cased declared name. Bukkit
            // substitutes the label typed at each failed call and sends the usage line by line.
            commands.put(name, new Command(name, String.valueOf(entry.getValue().get("usage")).replace("<command>", name)));
            owners.put(name, plugin);
        }
        plugins.add(plugin);
        // Bukkit calls onLoad before onEnable, but this stub's JavaPlugin has no onLoad, so
        // enabling is the only start-up call.
        plugin.onEnable();
        return plugin;
    }

    /** Carries out one console line and returns the event it fired, or null. */
    public Event run(String line) {
        String[] words = line.split("\\s+");
        Event event = null;
        try {
            if (words[0].startsWith("/"))
                command(console, words, 0);
            else if (words.length > 1 && words[1].startsWith("/"))
                command(player(words[0]), words, 1);
            else if (words[0].equals("join")) {
                Player player = new Player(words[1], Arrays.asList(words).subList(2, words.length));
                players.put(player.getName(), player);
                event = new PlayerLoginEvent(player);
            } else if (words[0].equals("fall") || words[0].equals("damage"))
                event = new EntityDamageEvent(player(words[1]),
                        words[0].equals("fall") ? DamageCause.FALL : DamageCause.valueOf(words[2].toUpperCase()));
            else if (words[0].equals("hit"))
                event = new EntityDamageByEntityEvent(player(words[1]), player(words[2]), DamageCause.ENTITY_ATTACK);
            else if (words[0].equals("shoot"))
                event = new EntityDamageByEntityEvent(new Arrow(player(words[1])), player(words[2]), DamageCause.PROJECTILE);
            else if (words[0].equals("potion"))
                event = new ProjectileLaunchEvent(new ThrownPotion(words.length > 1 ? player(words[1]) : new Entity()));
            else if (words[0].equals("teleport"))
                event = new PlayerTeleportEvent(player(words[1]));
            else if (words[0].equals("list")) {
                for (Player player : players.values())
                    System.out.println(player.getName() + ": may fly " + player.getAllowFlight() + ", flying " + player.isFlying());
            } else
                System.out.println(USAGE);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println(USAGE);
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
        if (event != null) {
            pluginManager.callEvent(event);
            System.out.println(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " not cancelled"));
        }
        return event;
    }

    private Player player(String name) {
        if (!players.containsKey(name))
            throw new IllegalArgumentException(name + " has not joined");
        return players.get(name);
    }

    private void command(CommandSender sender, String[] words, int at) {
        String name = words[at].substring(1).toLowerCase();
        if (!commands.containsKey(name)) {
            sender.sendMessage("Unknown command: " + words[at]);
            return;
        }
        if (!owners.get(name).onCommand(sender, commands.get(name), words[at].substring(1), Arrays.copyOfRange(words, at + 1, words.length)))
            sender.sendMessage(commands.get(name).getUsage());
    }
}
