/*
 * Tests the /oneblock subcommands as sent from the console and from players: the version check,
 * the help file written into the world folder, locate, config editing with its gamemaster gate,
 * and the guide book. Each test starts a fresh world, sends commands through run, and matches the
 * transcript; two tests also read the saved state directly to confirm that a change took hold.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lynk.oneblock.persit.StateSaverAndLoader;

import org.junit.jupiter.api.Test;

/** The /oneblock commands from the console and from players, their permission gate and replies. */
class CommandTest {

    @Test
    void versionReportsANewerReleaseWithItsLink() {
        // The latest version is supplied through a system property and cleared in finally, so
        // later tests see no such property.
        System.setProperty("codxlib.latestVersion", "9.9.9");
        try (TestServer server = TestServer.start(TestServer.newWorld("version"))) {
            String out = server.run("/oneblock version");
            assertTrue(out.contains("[console] §a§lUpdate Available: §e9.9.9 §7- §b§n[Download]"), out);
        } finally {
            System.clearProperty("codxlib.latestVersion");
        }
    }

    @Test
    void helpWritesTheHelpFileIntoTheWorld() throws Exception {
        Path world = TestServer.newWorld("help");
        try (TestServer server = TestServer.start(world)) {
            String out = server.run("join player1", "break player1 0 64 0", "/oneblock help");
            // The reply carries the file's path; the test reads that path and checks that it lies
            // under the world's oneblock folder.
            Matcher m = Pattern.compile("Help file created: §f(\\S+)").matcher(out);
            assertTrue(m.find(), out);
            Path file = Path.of(m.group(1));
            assertTrue(file.startsWith(world.resolve("oneblock").toAbsolutePath()), file.toString());
            String text = Files.readString(file);
            // The single break before help makes the total 1, and the max wave size shows its
            // default of 100.
            assertTrue(text.contains("OneBlock Mod: 1.0.0") && text.contains("Total Breaks (all players): 1")
                    && text.contains("player1 (") && text.contains("Max Wave Size: 100"), text);
        }
    }

    @Test
    void locateTeleportsPlayersOnly() {
        try (TestServer server = TestServer.start(TestServer.newWorld("locate"))) {
            server.run("join player1", "go player1 the_nether");
            // player1 starts in the nether, so a successful locate must bring them back to the
            // overworld at y 65, one above the block at y 64.
            String out = server.run("player1: /oneblock locate", "/oneblock locate");
            assertTrue(out.contains("[to player1] §e[OneBlock] §7Teleported to your island at §b(0, 64, 0)"), out);
            assertTrue(out.contains("[console] §cThis command can only be used by players"), out);
            var player = server.game().getPlayerList().getPlayerByName("player1");
            assertTrue(player.level() == server.game().overworld() && player.getY() == 65.0);
        }
    }

    @Test
    void configChangesTheSavedSettingsForGamemastersOnly() {
        try (TestServer server = TestServer.start(TestServer.newWorld("config"))) {
            server.run("join player2", "join admin1 op");
            String refused = server.run("player2: /oneblock config set maxwavesize 5");
            // Without op the config branch is not offered to player2, so the dispatcher answers
            // with an argument error rather than a permission message.
            assertTrue(refused.contains("[to player2] Incorrect argument for command"), refused);
            // Unknown names get an error for set and toggle and a placeholder value for get, and
            // no toggle message is printed for them.
            String out = server.run("admin1: /oneblock config set maxwavesize 5", "/oneblock config get maxwavesize",
                    "/oneblock config toggle mobwaves", "/oneblock config list",
                    "/oneblock config set nothing 1", "/oneblock config get nothing", "/oneblock config toggle nothing");
            assertTrue(out.contains("[to admin1] §a[OneBlock Config] §7Set maxwavesize to 5"), out);
            assertTrue(out.contains("[console] §e[OneBlock Config] §7maxwavesize: §b5"), out);
            assertTrue(out.contains("mobwaves is now §cdisabled") && out.contains("§7Max Wave Size: §b5"), out);
            assertTrue(out.contains("[console] §c[OneBlock Config] Unknown setting: nothing"), out);
            assertTrue(out.contains("[console] §e[OneBlock Config] §7nothing: §bUnknown setting"), out);
            assertTrue(out.contains("[console] §c[OneBlock Config] Unknown feature: nothing"), out);
            assertFalse(out.contains("nothing is now"), out);
            // The set above has marked the saved state dirty, so it will be written.
            assertTrue(StateSaverAndLoader.getServerState(server.game()).isDirty());
            server.run("/oneblock config reset");
            // Reset brings max wave size back from 5 to 100.
            assertEquals(100, StateSaverAndLoader.getServerState(server.game()).getConfig().getMaxWaveSize());
        }
    }

    @Test
    void guideIsGivenOnceAndRefreshedInPlace() {
        try (TestServer server = TestServer.start(TestServer.newWorld("guide"))) {
            // After two guide commands the inventory holds exactly one written book, because the
            // second command updates the existing one.
            String out = server.run("join player1", "player1: /oneblock guide", "player1: /oneblock guide", "inv player1", "/oneblock guide");
            assertEquals(1, out.split("minecraft:written_book", -1).length - 1, out);
            assertTrue(out.contains("[to player1] OneBlock guide updated."), out);
            assertTrue(out.contains("[console] This command can only be used by players."), out);
        }
    }
}
