/*
 * Each test builds a new Server, which loads SimpleFly through the plugin.yml on the test class
 * path and enables it. The test then feeds the server console lines such as "join alice
 * SimpleFly.fly" or "alice /fly" and checks four things: the players' flight flags, the messages
 * they were sent, whether fired events were cancelled, and the properties files left in
 * plugins/SimpleFly. The folder is emptied before each test, so any file a test writes before
 * calling start acts as the saved state that enabling reads. Calling start again makes a new
 * server and plug-in over the same folder, and the server and plugin fields then refer to that
 * newest pair.
 */
package code.shoottomaim.simplefly;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.bukkit.Server;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Loads the plug-in from plugin.yml into the stand-in server, as it is loaded from plugins/, and drives it. */
class SimpleFlyTest {
    private static final File FOLDER = new File("plugins/SimpleFly");
    private Server server;
    private SimpleFly plugin;

    @BeforeEach
    void removeFiles() {
        // listFiles gives null while the folder does not exist yet, as on a first run, so the null
        // check keeps that case from failing.
        File[] files = FOLDER.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }

    /**
     * The lines run in order only after load has already enabled the plug-in, so each event they
     * fire reaches the plug-in's registered handlers.
     */
    private void start(String... lines) throws Exception {
        server = new Server();
        // The cast holds because load instantiates whichever class plugin.yml names as main, using
        // the loader it is given.
        plugin = (SimpleFly) server.load(getClass().getClassLoader());
        for (String line : lines)
            server.run(line);
    }

    private boolean cancelled(String line) {
        // Server.run returns null for lines that fire no event, such as commands, and for names
        // that have not joined, so this is only for lines like fall, damage, hit, shoot and
        // potion.
        return server.run(line).isCancelled();
    }

    private Player player(String name) {
        return server.players.get(name);
    }

    private String lastMessage(String name) {
        List<String> messages = player(name).messages;
        // This throws if the player was sent nothing, so call it only after a step that messages
        // them.
        return messages.get(messages.size() - 1);
    }

    private static Properties read(String file) throws IOException {
        Properties properties = new Properties();
        // The file is read afresh each time, because enabling, commands and disabling may rewrite
        // it between checks.
        try (FileInputStream in = new FileInputStream(new File(FOLDER, file))) {
            properties.load(in);
        }
        return properties;
    }

    private static void write(String file, String text) throws IOException {
        FOLDER.mkdirs();
        // ISO-8859-1 is the encoding Properties.load(InputStream) reads, so the text written here
        // comes back unchanged.
        Files.write(new File(FOLDER, file).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void enablingWritesDefaultSettingsAndCorrectsInvalidOnes() throws Exception {
        start();
        assertEquals("0", read("SimpleFly.properties").getProperty("config-pvp-timer"));
        assertEquals("true", read("SimpleFly.properties").getProperty("config-fall-damage"));

        // "abc" is not a number, so the second enable must reset the timer to 0 while keeping the
        // valid false.
        write("SimpleFly.properties", "config-pvp-timer=abc\nconfig-fall-damage=false\n");
        start();
        assertEquals("0", read("SimpleFly.properties").getProperty("config-pvp-timer"));
        assertEquals("false", read("SimpleFly.properties").getProperty("config-fall-damage"));
    }

    @Test
    void flyNeedsThePermissionAndIsSaved() throws Exception {
        // bob joins with no permissions, so his /fly must leave both flight flags off.
        start("join alice SimpleFly.fly", "alice /fly", "join bob", "bob /fly");
        assertTrue(player("alice").getAllowFlight() && player("alice").isFlying());
        assertTrue(lastMessage("alice").contains("Flying has been enabled!"));
        assertEquals("true", read("players.list").getProperty("alice"));
        assertFalse(player("bob").getAllowFlight() || player("bob").isFlying());
        assertTrue(lastMessage("bob").contains("You do not have permission to fly!"));
    }

    @Test
    void stopflySavesAndSparesOnlyTheNextFall() throws Exception {
        start("join alice SimpleFly.fly", "alice /fly", "alice /stopfly");
        assertFalse(player("alice").getAllowFlight() || player("alice").isFlying());
        assertEquals("false", read("players.list").getProperty("alice"));
        // The first fall after /stopfly is cancelled but the second is not, so the protection is
        // used up by a single fall.
        assertTrue(cancelled("fall alice"));
        assertFalse(cancelled("fall alice"));

        // removeFiles drops the first half's players.list and settings, so only
        // config-fall-damage=false carries into the second start.
        removeFiles();
        write("SimpleFly.properties", "config-fall-damage=false\n");
        start("join alice SimpleFly.fly", "alice /fly", "alice /stopfly");
        assertFalse(cancelled("fall alice"));
    }

    @Test
    void sfinfoNeedsThePermission() throws Exception {
        start("join alice SimpleFly.fly", "alice /sfinfo", "join bob", "bob /sfinfo");
        assertTrue(player("alice").messages.get(1).contains("[SimpleFly] Commands/Info"));
        assertEquals(Collections.singletonList("\u00a7c[SimpleFly] You do not have permission to access /sfinfo!"),
                player("bob").messages);
    }

    @Test
    void consoleGetsTheUsage() throws Exception {
        start();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The autoflush stream captures what ConsoleCommandSender prints, and that sender is what
        // a line beginning with "/" uses.
        System.setOut(new PrintStream(printed, true));
        try {
            server.run("/fly");
        } finally {
            // Restoring in finally keeps later tests printing normally even if run throws.
            System.setOut(out);
        }
        // trim removes println's line separator, so the console must have been sent exactly "/fly"
        // and nothing else.
        assertEquals("/fly", printed.toString().trim());
    }

    @Test
    void loginRestoresSavedFlightOnlyWithThePermission() throws Exception {
        // bob's saved "TRUE" is in capitals. What he lacks is SimpleFly.fly, and the test expects
        // the "no longer have permission" message.
        write("players.list", "alice=true\nbob=TRUE\n");
        start("join alice SimpleFly.fly", "join bob");
        assertTrue(player("alice").getAllowFlight() && player("alice").isFlying());
        assertTrue(lastMessage("alice").contains("Flying has been enabled!"));
        assertFalse(player("bob").isFlying());
        assertTrue(lastMessage("bob").contains("You no longer have permission to fly!"));
    }

    @Test
    void disablingSavesTheFlightData() throws Exception {
        start("join alice SimpleFly.fly", "alice /fly");
        // The file is deleted first, so finding alice's entry afterwards shows that onDisable
        // wrote it during stop.
        new File(FOLDER, "players.list").delete();
        server.stop();
        assertEquals("true", read("players.list").getProperty("alice"));
    }

    @Test
    void teleportEndsFlightWithoutThePermission() throws Exception {
        // Both players fly, but only carol holds SimpleFly.teleport, so only alice should be
        // grounded and saved as false.
        start("join alice SimpleFly.fly", "alice /fly", "teleport alice",
                "join carol SimpleFly.fly SimpleFly.teleport", "carol /fly", "teleport carol");
        assertFalse(player("alice").getAllowFlight() || player("alice").isFlying());
        assertEquals("false", read("players.list").getProperty("alice"));
        assertTrue(player("carol").isFlying());
    }

    @Test
    void flyingPlayersCannotAttackWithoutThePermission() throws Exception {
        // dave is saved as flying but joins without SimpleFly.fly, so login denies him, and he
        // then shoots as a damager that has no flying entry.
        write("players.list", "dave=true\n");
        start("join alice SimpleFly.fly", "alice /fly", "join bob",
                "join carol SimpleFly.fly SimpleFly.pvp", "carol /fly", "join dave");
        assertTrue(cancelled("hit alice bob"));
        assertTrue(cancelled("shoot alice bob"));
        assertFalse(cancelled("hit carol bob"));
        assertFalse(cancelled("shoot carol bob"));
        assertFalse(cancelled("hit bob alice"));
        // dave was denied his saved flight at login, so he has no flying entry.
        assertDoesNotThrow(() -> plugin.onEntityDamageByEntity(
                new EntityDamageByEntityEvent(new Arrow(player("dave")), player("bob"), DamageCause.PROJECTILE)));
    }

    @Test
    void aPlayerJustHitCannotFlyAway() throws Exception {
        // bob hits alice, the victim, under a non-zero timer, so alice's /fly is refused while
        // bob, the attacker, may still fly.
        write("SimpleFly.properties", "config-pvp-timer=60\n");
        start("join alice SimpleFly.fly", "join bob SimpleFly.fly", "hit bob alice", "alice /fly", "bob /fly");
        assertFalse(player("alice").isFlying());
        assertTrue(lastMessage("alice").contains("You cannot fly away from PVP!"));
        assertTrue(player("bob").isFlying());
    }

    @Test
    void potionThrowsWhileFlyingNeedThePermission() throws Exception {
        start("join alice SimpleFly.fly", "join carol SimpleFly.fly SimpleFly.potion");
        assertFalse(cancelled("potion alice"));
        server.run("alice /fly");
        server.run("carol /fly");
        assertTrue(cancelled("potion alice"));
        assertFalse(cancelled("potion carol"));
        // A potion whose shooter is a plain Entity rather than a Player, as from "potion" with no
        // name, must pass without an exception.
        assertDoesNotThrow(() -> plugin.onProjectileLaunch(new ProjectileLaunchEvent(new ThrownPotion(new Entity()))));
    }

    @Test
    void noDamagePermissionProtectsOnlyWhileFlying() throws Exception {
        start("join alice SimpleFly.fly SimpleFly.nodamage", "join bob SimpleFly.fly", "bob /fly");
        // alice holds SimpleFly.nodamage but is not flying yet, so the lava damage must still go
        // through.
        assertFalse(cancelled("damage alice LAVA"));
        server.run("alice /fly");
        assertTrue(cancelled("damage alice LAVA"));
        assertFalse(cancelled("damage bob LAVA"));
    }

    @Test
    void reloadReadsEditedFiles() throws Exception {
        start();
        write("SimpleFly.properties", "config-pvp-timer=5\nconfig-fall-damage=false\n");
        // reloadData is called on the enabled plug-in's own settings object, after the file on
        // disk has been edited.
        plugin.settings.reloadData();
        assertEquals(5, plugin.settings.getInt("config-pvp-timer"));
        assertFalse(plugin.settings.getBoolean("config-fall-damage"));

        // This is a separate FlightData over the same folder. It loads before players.list exists,
        // then reloadData must return true and pick up alice's entry written afterwards.
        FlightData data = new FlightData();
        data.loadData();
        write("players.list", "alice=true\n");
        assertTrue(data.reloadData());
        // This Player has no permissions and has never joined any server, so the check depends
        // only on the reloaded data.
        assertTrue(data.isFlying(new Player("alice", Collections.<String>emptyList())));
    }
}
