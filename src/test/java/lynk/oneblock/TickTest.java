/*
 * Exercises the mod's every-tick jobs and player events on the default loader. This covers the
 * action bar shown while a player looks at their OneBlock and the tab-list break suffix. It also
 * covers refilling a OneBlock that became air, expiry of the join dialog, respawn, first-visit
 * dimension messages, the keep-inventory option and the 200-tick autosave. Most tests change the
 * config through the saved state object, then advance the server with tick commands and read the
 * results back from printed output or the game objects.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import lynk.oneblock.config.OneBlockConfig;
import lynk.oneblock.persit.StateSaverAndLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.Test;

/** Every-tick jobs, respawn, dimension change and keep inventory on Fabric. */
class TickTest {

    /**
     * The tests below rely on the running server seeing the changes made through this object, with
     * no reload step.
     */
    private static OneBlockConfig config(TestServer server) {
        return StateSaverAndLoader.getServerState(server.game()).getConfig();
    }

    @Test
    void statusBarShowsOnlyWhileLookingAtOwnOneBlock() {
        try (TestServer server = TestServer.start(TestServer.newWorld("status"))) {
            // Looking at 5, 64, 5 rather than the OneBlock gives no action bar over 10 ticks.
            assertFalse(server.run("join player1", "look player1 5 64 5", "tick 10").contains("[actionbar"));
            // A wave chance of 1 and one break make the action bar show a next-wave countdown
            // beside the break count.
            server.run("/oneblock config set enemywavechance 1", "break player1 0 64 0");
            String out = server.run("look player1 0 64 0", "tick 10");
            assertTrue(out.contains("[actionbar player1] §e[OneBlock] §7Breaks: §b1 §7| Next wave: §c"), out);
        }
    }

    @Test
    void tabListShowsBreaksOnlyWhileEnabled() {
        try (TestServer server = TestServer.start(TestServer.newWorld("tab"))) {
            server.run("join player1", "break player1 0 64 0");
            // The option is turned on after the break. Within 20 ticks a scoreboard team holds
            // player1 with the break count as a suffix, " [1]", and turning the option off leaves
            // no teams.
            config(server).setShowBreaksInTab(true);
            server.run("tick 20");
            var scoreboard = server.game().getScoreboard();
            var team = scoreboard.getPlayerTeams().iterator().next();
            assertEquals(" [1]", team.getPlayerSuffix().getString());
            assertTrue(team.getPlayers().contains("player1"));
            config(server).setShowBreaksInTab(false);
            server.run("tick 20");
            assertTrue(scoreboard.getPlayerTeams().isEmpty());
        }
    }

    @Test
    void oneBlockTurnedToAirIsRefilled() {
        try (TestServer server = TestServer.start(TestServer.newWorld("safety"))) {
            server.run("join player1");
            // Flag 3 notifies neighbours and clients, like an ordinary block change. Within 10
            // ticks the position is no longer air.
            server.game().overworld().setBlock(new BlockPos(0, 64, 0), Blocks.AIR.defaultBlockState(), 3);
            assertFalse(server.run("tick 10", "block 0 64 0").contains("minecraft:air"));
        }
    }

    @Test
    void dialogDisplayIsRemovedAfterItsDuration() throws InterruptedException {
        try (TestServer server = TestServer.start(TestServer.newWorld("dialog"))) {
            server.run("join admin1");
            // The duration is set after admin1's join, so player1's dialog uses 1 second. It is
            // gone after a real 1.1 s sleep and a single tick, so its expiry follows wall time,
            // not a count of ticks.
            config(server).setDialogDurationSeconds(1);
            assertTrue(server.run("join player1", "entities").contains("text_display"));
            Thread.sleep(1100);
            assertFalse(server.run("tick", "entities").contains("text_display"));
        }
    }

    @Test
    void respawnBringsThePlayerBackToTheIsland() {
        try (TestServer server = TestServer.start(TestServer.newWorld("respawn"))) {
            // Respawning after a trip to the nether puts player1 back in the overworld at y 65,
            // one above the OneBlock at 64.
            String out = server.run("join player1", "go player1 the_nether", "respawn player1");
            assertTrue(out.contains("[to player1] §e[OneBlock] §7You respawned at your island."), out);
            var player = server.game().getPlayerList().getPlayerByName("player1");
            assertEquals(65.0, player.getY());
            assertTrue(player.level() == server.game().overworld());
        }
    }

    @Test
    void firstNetherAndEndVisitsUnlockTheirContentOnce() {
        try (TestServer server = TestServer.start(TestServer.newWorld("dimension"))) {
            String out = server.run("join player1", "go player1 the_nether", "go player1 overworld", "go player1 the_nether", "go player1 the_end");
            // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the exact
            // number of nether messages. The second nether visit must not add one.
            assertEquals(1, out.split("The Nether has been visited!", -1).length - 1, out);
            assertTrue(out.contains("The End has been visited!"), out);
        }
    }

    @Test
    void keepInventoryOptionTurnsTheGameRuleOnAtDeath() {
        try (TestServer server = TestServer.start(TestServer.newWorld("keep"))) {
            // Without the option, a death loses the guide book given at join.
            assertFalse(server.run("join player1", "respawn player1", "inv player1").contains("written_book"));
            config(server).setKeepInventoryOnDeath(true);
            // With the option on, player1 asks for a new guide and dies. The game rule is then on
            // and the book is still held.
            server.run("/oneblock guide", "player1: /oneblock guide", "respawn player1");
            assertTrue(server.game().getGameRules().get(GameRules.KEEP_INVENTORY));
            assertTrue(server.run("inv player1").contains("written_book"));
        }
    }

    @Test
    void stateIsSavedEvery200Ticks() {
        Path world = TestServer.newWorld("autosave");
        try (TestServer server = TestServer.start(world)) {
            server.run("join player1", "break player1 0 64 0");
            Path file = world.resolve("data/oneblock/oneblock_state.dat");
            // The state file is absent after 199 ticks and present after the 200th, so the save
            // happens on that tick rather than at the break.
            server.run("tick 199");
            assertFalse(Files.exists(file));
            server.run("tick");
            assertTrue(Files.exists(file));
        }
    }
}
