/*
 * Checks DimensionResetManager's two-phase void and restore of the Nether and its refusals: a
 * request made while the server runs is recorded as pending and applied to the dimension's folder
 * when the world is next started. Failures come back through the error callback, which appends to
 * the errors list, so a test ends by comparing that list.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lynk.oneblock.server.DimensionResetManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Voiding the Nether and restoring it: requested now, applied to its folder at the next start. */
class DimensionResetTest {
    /**
     * JUnit creates a new instance for each test method by default, so this list starts empty in
     * every test.
     */
    private final List<String> errors = new ArrayList<>();

    /**
     * The block command prints "[block] x, y, z id"; this checks the exact block at 5, 70, 5 in
     * the Nether.
     */
    private static void assertNetherBlock(TestServer server, String block) {
        String out = server.run("block 5 70 5 the_nether");
        assertTrue(out.contains("[block] 5, 70, 5 minecraft:" + block), out);
    }

    @Test
    void aVoidIsAppliedAtTheNextStartAndTheBackupRestored() {
        Path world = TestServer.newWorld("reset");
        try (TestServer server = TestServer.start(world)) {
            // Netherrack marks the real Nether, so after the restore it can be told apart from a
            // voided Nether, where this spot reads air.
            server.game().getLevel(Level.NETHER).setBlock(new BlockPos(5, 70, 5), Blocks.NETHERRACK.defaultBlockState(), 3);
            // The success callback does nothing; only failures are collected.
            DimensionResetManager.requestVoid(server.game(), "nether", () -> {}, errors::add);
            assertEquals(DimensionResetManager.Pending.VOID, DimensionResetManager.pending(server.game(), "nether"));
        }
        // Second start: the void has replaced the folder, so the marked block reads air, and a
        // backup of the original now exists.
        try (TestServer server = TestServer.start(world)) {
            assertNetherBlock(server, "air");
            assertTrue(DimensionResetManager.hasBackup(server.game(), "nether"));
            // Voiding a void Nether again keeps the backup of the real one.
            DimensionResetManager.requestVoid(server.game(), "nether", () -> {}, errors::add);
        }
        // Third start: the repeated void has been applied, and a restore is queued for the next
        // start.
        try (TestServer server = TestServer.start(world)) {
            DimensionResetManager.requestRestore(server.game(), "nether", () -> {}, errors::add);
        }
        // Fourth start: the backup is back in place, the netherrack has returned and nothing is
        // pending.
        try (TestServer server = TestServer.start(world)) {
            assertNetherBlock(server, "netherrack");
            assertEquals(DimensionResetManager.Pending.NONE, DimensionResetManager.pending(server.game(), "nether"));
        }
        // No request in the whole sequence reported an error, including the second void.
        assertEquals(List.of(), errors);
    }

    @Test
    void requestsAreRefusedWithoutBackupWhileOccupiedOrForAnUnknownDimension() {
        // A fresh world has no Nether backup, player1 stands in the End, and "moon" is no known
        // dimension, so each request fails; the errors are expected in request order.
        try (TestServer server = TestServer.start(TestServer.newWorld("refused"))) {
            server.run("join player1", "go player1 the_end");
            DimensionResetManager.requestRestore(server.game(), "nether", () -> {}, errors::add);
            DimensionResetManager.requestVoid(server.game(), "end", () -> {}, errors::add);
            DimensionResetManager.requestVoid(server.game(), "moon", () -> {}, errors::add);
            assertEquals(List.of("No backup exists for the Nether. Void it first to create one.",
                    "Players are currently in the End. They must leave before it can be voided.", "Unknown dimension: moon"), errors);
            // A refused void leaves nothing pending for the End.
            assertEquals(DimensionResetManager.Pending.NONE, DimensionResetManager.pending(server.game(), "end"));
        }
    }
}
