/*
 * Compares a normal world with a OneBlock world. The normal one places no blocks, sends no welcome
 * and refuses /oneblock. The OneBlock world builds the island on join, gives a guide book and puts
 * the player on top of the block. The last test stops a world after a break and a config change,
 * then starts it again to show both come back from the save.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The OneBlock world against a normal one, the join, and the save read back by the next start. */
class WorldTest {

    @Test
    void normalWorldLeavesEveryHookOff() {
        // With --world-type normal, the positions a OneBlock world would fill stay air.
        try (TestServer server = TestServer.start(TestServer.newWorld("normal"), "--world-type", "normal")) {
            String out = server.run("join player2", "block 0 64 0", "block 0 63 0", "/oneblock version");
            assertTrue(out.contains("[block] 0, 64, 0 minecraft:air"), out);
            assertTrue(out.contains("[block] 0, 63, 0 minecraft:air"), out);
            assertFalse(out.contains("Your island is at"), out);
            assertTrue(out.contains("[console] §c/oneblock can only be used in OneBlock world type"), out);
        }
    }

    @Test
    void joinBuildsTheIslandAndWelcomesThePlayer() {
        try (TestServer server = TestServer.start(TestServer.newWorld("join"))) {
            // (1, 63, -1) is grass and (-1, 62, 1) dirt, but (2, 63, 0) is air, so along x the top
            // layer reaches one block from the centre and no further.
            String out = server.run("join player1", "block 0 64 0", "block 1 63 -1", "block -1 62 1", "block 2 63 0", "inv player1");
            assertTrue(out.contains("[block] 0, 64, 0 minecraft:grass_block"), out);
            assertTrue(out.contains("[block] 1, 63, -1 minecraft:grass_block"), out);
            assertTrue(out.contains("[block] -1, 62, 1 minecraft:dirt"), out);
            assertTrue(out.contains("[block] 2, 63, 0 minecraft:air"), out);
            assertTrue(out.contains("[to player1] §e[OneBlock] §7Your island is at §b(0, 64, 0)"), out);
            assertTrue(out.contains("minecraft:written_book"), out);
            var player = server.game().getPlayerList().getPlayerByName("player1");
            // The player stands at the centre of the block's top: x 0 + 0.5 and y 64 + 1.
            assertEquals(65.0, player.getY());
            assertEquals(0.5, player.getX());
        }
    }

    @Test
    void progressIsSavedAndReadBackWithTheWorld() {
        Path world = TestServer.newWorld("reload");
        try (TestServer server = TestServer.start(world)) {
            // stop is sent while still inside the block, and the save is read back by the next
            // start. close() then finds the server already stopped and does nothing.
            server.run("join player1", "break player1 0 64 0", "/oneblock config set maxwavesize 7", "stop");
        }
        try (TestServer server = TestServer.start(world)) {
            String out = server.run("join player1", "/oneblock config get maxwavesize", "block 0 63 0");
            assertFalse(out.contains("Your island is at"), "a player with breaks is not welcomed again: " + out);
            assertTrue(out.contains("maxwavesize: §b7"), out);
            // The grass under the OneBlock is still there after the restart.
            assertTrue(out.contains("[block] 0, 63, 0 minecraft:grass_block"), out);
            assertTrue(server.run("/oneblock help").contains("Help file created"));
        }
    }
}
