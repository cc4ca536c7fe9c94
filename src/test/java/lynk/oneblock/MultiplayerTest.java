/*
 * Checks the two packs that can be chosen when a world starts. A world is booted with one pack
 * selected, closed, and the same folder is booted again, so the selection takes effect on the
 * second start. With the multiplayer pack each joining player gets an island at its own position
 * and a break count of its own, which the leaderboard ranks. With the no-island pack only the
 * single block is placed, and the layer beneath it stays air.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import lynk.oneblock.persit.StateSaverAndLoader;

import org.junit.jupiter.api.Test;

/** The multiplayer and no-island packs, selected when the world starts. */
class MultiplayerTest {

    /** A world whose next start has these packs selected. */
    private static TestServer startWith(String name, String pack) {
        Path world = TestServer.newWorld(name);
        try (TestServer server = TestServer.start(world)) {
            // The selection is made on a running server and applies to the world's next start, so
            // this first server is closed by the try block before the same folder is started
            // again.
            server.game().getPackRepository().setSelected(List.of(pack));
        }
        return TestServer.start(world);
    }

    @Test
    void eachPlayerGetsTheirOwnOneBlockCountAndLeaderboardRow() {
        try (TestServer server = startWith("mp", "oneblock:oneblock_multiplayer")) {
            // player1 breaks twice at (1000, 64, 0) and player2 once at (0, 64, 1000), the
            // positions their welcome lines report.
            String out = server.run("join player1", "join player2 op", "break player1 1000 64 0", "break player1 1000 64 0",
                    "break player2 0 64 1000", "block 1000 63 0", "block 0 63 1000", "player2: /oneblock leaderboard", "menu player2");
            assertTrue(out.contains("[to player1] §e[OneBlock] §7Your island is at §b(1000, 64, 0)"), out);
            assertTrue(out.contains("[to player2] §e[OneBlock] §7Your island is at §b(0, 64, 1000)"), out);
            assertTrue(out.contains("[block] 1000, 63, 0 minecraft:grass_block") && out.contains("[block] 0, 63, 1000 minecraft:grass_block"), out);
            var state = StateSaverAndLoader.getServerState(server.game());
            var players = server.game().getPlayerList();
            // Counts are kept per UUID, so they read 2 for player1 and 1 for player2 rather than a
            // shared total of 3.
            assertEquals(2, state.getPlayerIndividualBreaks(players.getPlayerByName("player1").getUUID()));
            assertEquals(1, state.getPlayerIndividualBreaks(players.getPlayerByName("player2").getUUID()));
            // The leaderboard ranks by those per-player counts: player1 with 2 is #1 in gold, and
            // player2 with 1 is #2 in yellow.
            assertTrue(out.contains("\"§6#1 player1\" | §7Blocks Broken: §b2"), out);
            assertTrue(out.contains("\"§e#2 player2\" | §7Blocks Broken: §b1"), out);
        }
    }

    @Test
    void noIslandPackBuildsOnlyTheOneBlock() {
        try (TestServer server = startWith("noisland", "oneblock:oneblock_no_island")) {
            String out = server.run("join player1", "block 0 64 0", "block 1 63 0", "block 0 63 0");
            assertTrue(out.contains("[block] 0, 64, 0 minecraft:grass_block"), out);
            // With this pack the grass layer at y 63 that a default world's island has is absent:
            // both positions under and beside the block are air.
            assertTrue(out.contains("[block] 1, 63, 0 minecraft:air") && out.contains("[block] 0, 63, 0 minecraft:air"), out);
        }
    }
}
