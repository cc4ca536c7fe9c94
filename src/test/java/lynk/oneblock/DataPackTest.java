/*
 * Checks that the mod's built-in datapacks are offered by the pack repository, that the nether and
 * end void commands work only for operators or the console, and that a pack change takes effect
 * only when the world is next started. Each test reuses one world folder across several TestServer
 * starts. Each server is closed by try-with-resources before the next start, so each start reads
 * what the previous one left in the world.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import lynk.oneblock.server.VoidPackControl;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelSource;

import org.junit.jupiter.api.Test;

/** The built-in packs: offered, selected by the pack commands, and their dimensions made at the next start. */
class DataPackTest {

    /**
     * Reads the chunk generator of a loaded level, which tells a void dimension (flat) from a
     * normal one (noise-based).
     */
    private static ChunkGenerator generator(TestServer server, ResourceKey<Level> key) {
        return server.game().getLevel(key).getChunkSource().getGenerator();
    }

    @Test
    void packCommandsNeedPermissionAndVoidTheNetherAndEndAtTheNextStart() {
        Path world = TestServer.newWorld("packs");
        try (TestServer server = TestServer.start(world)) {
            assertTrue(server.game().getPackRepository().getAvailableIds().containsAll(List.of("oneblock:oneblock_void_nether",
                    "oneblock:oneblock_void_end", "oneblock:oneblock_multiplayer", "oneblock:oneblock_no_island", "oneblock:oneblock_dungeons")));
            // player1 joins without op, so both of its enable commands are expected to be refused;
            // the next assertion checks that no pack was selected.
            server.run("join player1", "join admin op", "player1: /oneblock netherpack enable", "player1: /oneblock endpack enable");
            assertTrue(server.game().getPackRepository().getSelectedIds().isEmpty());
            // The second command has no "name:" prefix, so it runs from the console, which the
            // output tags as "[console]".
            String out = server.run("admin: /oneblock netherpack enable", "/oneblock endpack enable");
            assertTrue(out.contains("[to admin] Enabled nether void mode"), out);
            assertTrue(out.contains("[console] Enabled end void mode"), out);
            assertTrue(VoidPackControl.isVoidNetherEnabled() && VoidPackControl.isVoidEndEnabled());
            // The void flags switch at once, but the loaded Nether keeps its noise generator until
            // the server starts again.
            assertInstanceOf(NoiseBasedChunkGenerator.class, generator(server, Level.NETHER), "the change waits for the next start");
        }
        // On the second start both void packs are in force, so the Nether and the End use the flat
        // generator.
        try (TestServer server = TestServer.start(world)) {
            assertInstanceOf(FlatLevelSource.class, generator(server, Level.NETHER));
            assertInstanceOf(FlatLevelSource.class, generator(server, Level.END));
            // Disabling only the Nether leaves the End flag set; the third start then shows the
            // Nether back on its noise generator.
            assertTrue(server.run("/oneblock netherpack disable").contains("[console] Disabled nether void mode"));
            assertFalse(VoidPackControl.isVoidNetherEnabled());
            assertTrue(VoidPackControl.isVoidEndEnabled());
        }
        try (TestServer server = TestServer.start(world)) {
            assertInstanceOf(NoiseBasedChunkGenerator.class, generator(server, Level.NETHER));
        }
    }

    @Test
    void dungeonPackMakesTheEightDungeonDimensions() {
        Path world = TestServer.newWorld("dungeons");
        try (TestServer server = TestServer.start(world)) {
            // Selects the dungeon pack directly on the repository rather than through a command;
            // the next start is expected to load its dimensions.
            server.game().getPackRepository().setSelected(List.of("oneblock:oneblock_dungeons"));
        }
        try (TestServer server = TestServer.start(world)) {
            // Each name is checked as the dimension oneblock:dungeon_<name>, and the assertion
            // message names any that is missing.
            for (String name : List.of("village", "pyramid", "jungle", "outpost", "monument", "mansion", "fortress", "stronghold")) {
                ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("oneblock", "dungeon_" + name));
                assertNotNull(server.game().getLevel(key), name);
            }
        }
    }
}
