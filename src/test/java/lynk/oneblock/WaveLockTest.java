/*
 * Tests wave definitions and the OneBlock lock, each on a fresh world. Before each test one
 * definition, Husk Rush, is written into the drop tables. It has a 2-break countdown and spawns 3
 * husks plus one fox, and once it no longer matches, the built-in countdown and mob pool take
 * over. The lock tests check that a wave swaps the block for a lock block until the wave is killed
 * or a timed lock runs out. They also check that a restart of the server puts the block back.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.WaveConfig;
import lynk.oneblock.events.OneBlockLock;
import lynk.oneblock.persit.StateSaverAndLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** The waves section: a definition deciding the wave, and the lock during waves. */
class WaveLockTest {

    /**
     * Replaced inside stoppingTheServerRestoresALockedBlock, so stop() closes whichever server is
     * current.
     */
    private TestServer server;

    @BeforeEach
    void start() {
        server = TestServer.start(TestServer.newWorld("waves"));
        // The stored waves are cleared before reading them, so the definition list does not keep a
        // copy added by an earlier test.
        DropTables.file().waves = null;
        WaveConfig waves = DropTables.waves();
        WaveConfig.Definition rush = new WaveConfig.Definition("Husk Rush", 0, null);
        // The countdown of 2 and a size fixed at 3 are set after construction.
        rush.countdownBreaks = 2;
        rush.minSize = 3;
        rush.maxSize = 3;
        // Min and max counts of 3 fix the husks at exactly three. The fox keeps its constructor
        // values and turns up once in the first test.
        WaveConfig.Mob husk = new WaveConfig.Mob("minecraft:husk", 1, false);
        husk.minCount = 3;
        husk.maxCount = 3;
        rush.mobs.add(husk);
        rush.mobs.add(new WaveConfig.Mob("minecraft:fox", 1, true));
        waves.definitions.add(rush);
        DropTables.save();
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /** Each test has its own player: waves and locks are kept per player for the whole run. */
    private void join(String player) {
        // The enemy wave chance of 1 is what makes the first break arm the countdown in the tests
        // below.
        server.run("join " + player, "/oneblock config set enemywavechance 1", "/oneblock config set friendlymobchance 100000");
    }

    /**
     * The type is used as a regex, so an alternation such as (zombie|skeleton|spider) counts all
     * three kinds together.
     */
    private static int count(String out, String type) {
        Matcher m = Pattern.compile(type + " at").matcher(out);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    @Test
    void aMatchingDefinitionDecidesTheWaveAndTheBuiltInPoolsServeOtherwise() {
        join("player1");
        // armed by the first break, then two breaks of countdown
        String out = server.run("break player1 0 64 0", "break player1 0 64 0", "entities");
        // Break one arms the wave and break two is the first of its 2 countdown breaks, so no
        // husks yet.
        assertEquals(0, count(out, "minecraft:husk"), out);
        out = server.run("break player1 0 64 0", "entities");
        // The third break ends the countdown and spawns the definition's 3 husks and one fox.
        assertEquals(3, count(out, "minecraft:husk"), out);
        assertEquals(1, count(out, "minecraft:fox"), out);

        // no definition matches from here: the built-in countdown and pool
        DropTables.waves().definitions.get(0).fromBreaks = 1000;
        // The built-in countdown is shortened here, so the next two breaks bring a built-in wave,
        // seen as a single zombie, skeleton or spider.
        StateSaverAndLoader.getServerState(server.game()).getConfig().setWaveCountdown(0, 1);
        // Killing the husk wave and ticking ends it before the next one is armed.
        server.run("kill hostile", "tick");
        out = server.run("break player1 0 64 0", "break player1 0 64 0", "entities");
        assertEquals(0, count(out, "minecraft:husk"), out);
        assertEquals(1, count(out, "minecraft:(zombie|skeleton|spider)"), out);
    }

    @Test
    void theLockShieldsTheBlockUntilTheWaveIsCleared() {
        WaveConfig.Lock lock = DropTables.waves().lock;
        lock.enabled = true;
        // Zero seconds makes the lock last until the wave is cleared. Obsidian makes the locked
        // block easy to tell apart in block queries.
        lock.seconds = 0;
        lock.block = "minecraft:obsidian";
        join("player2");
        // The third break starts the wave, and the block turns into the lock block.
        String out = server.run("break player2 0 64 0", "break player2 0 64 0", "break player2 0 64 0", "block 0 64 0");
        assertTrue(out.contains("[to player2] §e[OneBlock] §7Your block is locked until the wave is cleared."), out);
        assertTrue(out.contains("[block] 0, 64, 0 minecraft:obsidian"), out);
        // A break while locked is refused, and the block stays obsidian.
        out = server.run("break player2 0 64 0", "block 0 64 0");
        assertTrue(out.contains("§cThis OneBlock is locked until the wave is over."), out);
        assertTrue(out.contains("[block] 0, 64, 0 minecraft:obsidian"), out);
        // Killing the hostile mobs and one tick clear the wave, which unlocks and restores the
        // block.
        out = server.run("kill hostile", "tick", "block 0 64 0");
        assertTrue(out.contains("§7Your block is unlocked."), out);
        assertFalse(out.contains("minecraft:obsidian"), out);
    }

    @Test
    void stoppingTheServerRestoresALockedBlock() {
        Path world = TestServer.newWorld("lockstop");
        // The shared server is swapped for one on a named folder, so the same world can be started
        // twice.
        server.close();
        server = TestServer.start(world);
        DropTables.waves().lock.enabled = true;
        join("player4");
        server.run("break player4 0 64 0", "break player4 0 64 0", "break player4 0 64 0");
        // With no lock block set in this test, a locked OneBlock shows as bedrock.
        assertTrue(server.run("block 0 64 0").contains("minecraft:bedrock"));
        server.close();
        server = TestServer.start(world);
        // After the restart the block is not bedrock, so the lock was undone when the server
        // stopped rather than kept in the save.
        assertFalse(server.run("block 0 64 0").contains("minecraft:bedrock"));
    }

    @Test
    void aTimedLockExpiresOnTickAndClearingRestoresEveryLockedBlock() {
        DropTables.waves().lock.enabled = true;
        join("player3");
        ServerLevel overworld = server.game().overworld();
        UUID uuid = server.game().getPlayerList().getPlayerByName("player3").getUUID();
        // A 1-second lock lasts 20 ticks: still bedrock after 19, gone after one more.
        OneBlockLock.lock(overworld, uuid, new BlockPos(0, 64, 0), 1);
        assertTrue(server.run("tick 19", "block 0 64 0").contains("minecraft:bedrock"));
        assertFalse(server.run("tick", "block 0 64 0").contains("minecraft:bedrock"));

        // A 0-second lock has no timer and survives 40 ticks.
        OneBlockLock.lock(overworld, uuid, new BlockPos(0, 64, 0), 0);
        assertTrue(server.run("tick 40", "block 0 64 0").contains("minecraft:bedrock"), "0 s: until the wave is cleared");
        // clear() releases every lock, restoring the block and the player's unlocked state.
        OneBlockLock.clear();
        assertFalse(server.run("block 0 64 0").contains("minecraft:bedrock"));
        assertFalse(OneBlockLock.isLocked(uuid));
    }
}
