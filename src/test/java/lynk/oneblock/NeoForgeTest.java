/*
 * Runs the join, break, command and dimension-change flow with the server started under the
 * NeoForge loader, then turns the gentle drop off to check the loader's own break path. Each step
 * is a console line, and the assertions read the printed messages, block queries and entity lists.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lynk.oneblock.persit.StateSaverAndLoader;

import org.junit.jupiter.api.Test;

/** The mod on NeoForge: OneBlockNeoForge constructed with its mod bus, reached through NeoForge's events. */
class NeoForgeTest {

    @Test
    void neoForgeRunsJoinBreakCommandsAndDimensionChange() {
        // The extra arguments pick the NeoForge loader, and the pack registration line shows the
        // mod's setup ran before any player joined.
        try (TestServer server = TestServer.start(TestServer.newWorld("neoforge"), "--loader", "neoforge")) {
            assertTrue(server.output().contains("Registering built-in pack: oneblock:oneblock_void_nether"));
            String out = server.run("join player1", "join admin1 op", "block 1 63 1", "break player1 0 64 0", "entities",
                    "player1: /oneblock config list", "admin1: /oneblock netherpack enable", "go player1 the_nether");
            assertTrue(out.contains("[to player1] §e[OneBlock] §7Your island is at §b(0, 64, 0)"), out);
            assertTrue(out.contains("[block] 1, 63, 1 minecraft:grass_block"), out);
            assertTrue(out.contains("minecraft:item at 0.5, 65.0, 0.5 1 minecraft:grass_block"), out);
            // player1 joined without op, and its config list is answered with the argument error.
            assertTrue(out.contains("[to player1] Incorrect argument for command"), out);
            assertTrue(out.contains("[to admin1] Enabled nether void mode"), out);
            assertTrue(out.contains("The Nether has been visited!"), out);

            // With the gentle drop off, the break goes through the cancelled vanilla break
            // instead.
            StateSaverAndLoader.getServerState(server.game()).getConfig().setGentleItemDropOneBlock(false);
            String vanilla = server.run("go player1 overworld", "break player1 0 64 0", "entities", "block 0 64 0", "look player1 0 64 0", "tick 10");
            // The item lies at the block's centre, y 64.5, instead of on top at y 65 as in the
            // first break. The block is not left as air, and the break still counts, taking the
            // total to 2.
            assertTrue(vanilla.contains("at 0.5, 64.5, 0.5 1 minecraft:"), "the cancelled break still drops: " + vanilla);
            assertFalse(vanilla.contains("[block] 0, 64, 0 minecraft:air"), vanilla);
            assertTrue(vanilla.contains("Breaks: §b2"), vanilla);
        }
    }
}
