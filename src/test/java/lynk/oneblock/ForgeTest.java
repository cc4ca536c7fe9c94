/*
 * Checks that the mod starts on Forge and that its join, break, command, menu, dimension-change
 * and respawn handling still happens. The start helper passes "--loader forge" to TestServer. Each
 * test starts its own world and drives it with the same text commands the Fabric tests use.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lynk.oneblock.persit.StateSaverAndLoader;

import org.junit.jupiter.api.Test;

/** The mod on Forge: constructed through mods.toml and reached through Forge's events. */
class ForgeTest {

    /**
     * Every test gets a fresh world named after it, so no island or break count carries over.
     */
    private static TestServer start(String name) {
        return TestServer.start(TestServer.newWorld(name), "--loader", "forge");
    }

    @Test
    void forgeStartsTheModInAOneBlockWorld() {
        try (TestServer server = start("forge-start")) {
            assertTrue(server.output().contains("(oneblock), loader forge"));
            // Joining builds the island at 0 64 0; the OneBlock and the block at 1, 63, 1 are both
            // expected to be grass.
            String join = server.run("join player1", "block 0 64 0", "block 1 63 1");
            assertTrue(join.contains("[to player1] §e[OneBlock] §7Your island is at §b(0, 64, 0)"), join);
            assertTrue(join.contains("[block] 0, 64, 0 minecraft:grass_block") && join.contains("[block] 1, 63, 1 minecraft:grass_block"), join);
        }
    }

    @Test
    void breaksAreCountedWithGentleOrVanillaDrops() {
        try (TestServer server = start("forge-break")) {
            String gentle = server.run("join player1", "break player1 0 64 0", "entities", "look player1 0 64 0", "tick 10");
            // With gentle drops the item appears at y 65.0, just above the block, rather than at
            // its centre.
            assertTrue(gentle.contains("minecraft:item at 0.5, 65.0, 0.5 1 minecraft:grass_block"), gentle);
            assertTrue(gentle.contains("[actionbar player1] §e[OneBlock] §7Breaks: §b1"), gentle);
            // Switches the saved state's config to vanilla drops for the next break.
            StateSaverAndLoader.getServerState(server.game()).getConfig().setGentleItemDropOneBlock(false);
            String vanilla = server.run("break player1 0 64 0", "entities", "block 0 64 0", "tick 10");
            // Vanilla drops come from the block's centre at y 64.5, and the break count rises to
            // 2.
            assertTrue(vanilla.contains("at 0.5, 64.5, 0.5 1 minecraft:"), "playerDestroy drops: " + vanilla);
            // The OneBlock is refilled after the break, so the spot is expected not to read air.
            assertFalse(vanilla.contains("[block] 0, 64, 0 minecraft:air"), vanilla);
            assertTrue(vanilla.contains("Breaks: §b2"), vanilla);
        }
    }

    @Test
    void commandsMenusAndDimensionChangeAreReached() {
        try (TestServer server = start("forge-commands")) {
            String out = server.run("join player1", "join admin1 op", "player1: /oneblock config list", "admin1: /oneblock config set maxwavesize 9",
                    "admin1: /oneblock admin", "menu admin1", "go player1 the_nether", "respawn player1");
            // player1 is not an operator, so its config command fails to parse, while admin1 can
            // set maxwavesize.
            assertTrue(out.contains("[to player1] Incorrect argument for command"), out);
            assertTrue(out.contains("[to admin1] §a[OneBlock Config] §7Set maxwavesize to 9"), out);
            assertTrue(out.contains("[menu admin1] §6§lOneBlock Admin Panel"), out);
            // Going to the Nether and respawning show that the dimension-change and respawn events
            // both reach the mod.
            assertTrue(out.contains("The Nether has been visited!"), out);
            assertTrue(out.contains("[to player1] §e[OneBlock] §7You respawned at your island."), out);
        }
    }
}
