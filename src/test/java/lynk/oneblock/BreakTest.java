/*
 * Tests breaking the OneBlock on a scripted server: the replacement block, the break counter on
 * the action bar, protection between players' blocks, enemy waves, particles, drop placement, pool
 * unlocking and support checks. Settings change either through config commands, direct setters on
 * the saved state, or clicks on the admin panel's third page opened by UI_PAGE. Each test reads
 * the transcript that run returns.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.RandomBlockUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Breaking the OneBlock on Fabric: new block, drops, waves, effects, and the rules they rest on. */
class BreakTest {

    /** Opens the admin panel on its third page ("UI & Quality of Life") for the op admin1. */
    private static final String[] UI_PAGE = {"join admin1 op", "admin1: /oneblock admin", "click admin1 51", "click admin1 51"};

    @Test
    void breakPlacesANewBlockCountsItAndDropsTheOldOne() {
        try (TestServer server = TestServer.start(TestServer.newWorld("break"))) {
            // Facing the block and waiting ten ticks gives the action bar time to show the count.
            String out = server.run("join player1", "break player1 0 64 0", "block 0 64 0", "entities", "look player1 0 64 0", "tick 10");
            assertFalse(out.contains("[block] 0, 64, 0 minecraft:air"), out);
            // The old block's item lands at 0.5, 65.0, 0.5, centred on top of the OneBlock at y
            // 64, which is what the test calls the gentle drop.
            assertTrue(out.contains("minecraft:item at 0.5, 65.0, 0.5 1 minecraft:grass_block"), "gentle drop on top: " + out);
            assertTrue(out.contains("[actionbar player1] §e[OneBlock] §7Breaks: §b1"), out);
        }
    }

    @Test
    void othersOneBlocksAreProtectedUnlessAllowedAndCountForTheChosenPlayer() {
        Path world = TestServer.newWorld("protect");
        try (TestServer server = TestServer.start(world)) {
            // Selecting the multiplayer pack in a first run and reopening the world gives each
            // player a separate OneBlock; the refusal below shows that 1000, 64, 0 is not
            // player2's.
            server.game().getPackRepository().setSelected(List.of("oneblock:oneblock_multiplayer"));
        }
        try (TestServer server = TestServer.start(world)) {
            String refused = server.run("join player1", "join player2", "break player2 1000 64 0", "block 1000 64 0");
            assertTrue(refused.contains("[to player2] §cYou can only break your own OneBlock."), refused);
            assertTrue(refused.contains("[block] 1000, 64, 0 minecraft:grass_block"), refused);
            var state = StateSaverAndLoader.getServerState(server.game());
            UUID owner = server.game().getPlayerList().getPlayerByName("player1").getUUID();
            UUID breaker = server.game().getPlayerList().getPlayerByName("player2").getUUID();
            state.getConfig().setAllowBreakingOtherPlayersBlocks(true);
            server.run("break player2 1000 64 0");
            // With breaking others' blocks allowed, the break counts for the breaker: owner 0,
            // breaker 1.
            assertEquals(List.of(0L, 1L), List.of(state.getPlayerIndividualBreaks(owner), state.getPlayerIndividualBreaks(breaker)));
            state.getConfig().setCountBreaksForOriginalOwner(true);
            server.run("break player2 1000 64 0");
            // With counting for the owner also on, the next break adds to the owner instead: owner
            // 1, breaker still 1.
            assertEquals(List.of(1L, 1L), List.of(state.getPlayerIndividualBreaks(owner), state.getPlayerIndividualBreaks(breaker)));
        }
    }

    @Test
    void waveIsArmedSpawnedAndClearedOnlyAfterItsMobsDie() {
        try (TestServer server = TestServer.start(TestServer.newWorld("wave"))) {
            // A wave chance of 1 and a maximum size of 1 make waves as frequent and as small as
            // the settings allow.
            server.run("join player1", "/oneblock config set enemywavechance 1", "/oneblock config set maxwavesize 1",
                    "break player1 0 64 0", "look player1 0 64 0", "tick 10");
            Pattern hostile = Pattern.compile("minecraft:(zombie|skeleton|spider|creeper|husk|stray) at");
            String spawned = "";
            // Keeps breaking until a listed hostile appears in the entity list, giving up after 40
            // breaks.
            for (int i = 0; i < 40 && !hostile.matcher(spawned).find(); i++) {
                spawned = server.run("break player1 0 64 0", "entities");
            }
            assertTrue(hostile.matcher(spawned).find(), spawned);
            // Twenty ticks with the mob still alive must not play the completion sound.
            String waiting = server.run("tick 20");
            assertFalse(waiting.contains("ui.toast.challenge_complete"), "cleared before its mobs died: " + waiting);
            String cleared = server.run("kill hostile", "tick");
            assertTrue(cleared.contains("[sound] ui.toast.challenge_complete"), cleared);
        }
    }

    @Test
    void visualEffectsToggleParticlesOnBreaks() {
        try (TestServer server = TestServer.start(TestServer.newWorld("effects"))) {
            server.run("join player1");
            // Effects are on in a new world: one break shows ten end rod particles.
            assertTrue(server.run("break player1 0 64 0").contains("[particles] end_rod x10"));
            server.run(UI_PAGE);
            // Slot 4 on the UI page turns the visual effects off.
            server.run("click admin1 4");
            assertFalse(server.run("break player1 0 64 0").contains("[particles]"));
        }
    }

    @Test
    void gentleDropOtherDropsOrdinaryBlocksOnTop() {
        try (TestServer server = TestServer.start(TestServer.newWorld("gentle"))) {
            // Before any change, breaking the ordinary block at 1, 63, 0 drops its item at y 63.5,
            // the middle of the block.
            String vanilla = server.run("join player1", "break player1 1 63 0", "entities", "block 1 63 0");
            assertTrue(vanilla.contains("minecraft:item at 1.5, 63.5, 0.5 1 minecraft:grass_block"), vanilla);
            server.run(UI_PAGE);
            // Slot 12 on the UI page switches on gentle drop for other blocks, so the item then
            // appears at y 64.0, on top of the broken block.
            server.run("click admin1 12");
            String gentle = server.run("break player1 -1 63 0", "entities", "block -1 63 0");
            assertTrue(gentle.contains("minecraft:item at -0.5, 64.0, 0.5 1 minecraft:grass_block"), gentle);
            // Unlike the OneBlock, an ordinary block is not replaced and stays air.
            assertTrue(gentle.contains("[block] -1, 63, 0 minecraft:air"), gentle);
        }
    }

    @Test
    void progressionPoolsUnlockWithBreaksAndSupportIsChecked() {
        try (TestServer server = TestServer.start(TestServer.newWorld("rules"))) {
            server.run("join player1", "/oneblock config set progressioncap 100");
            var level = server.game().overworld();
            UUID uuid = server.game().getPlayerList().getPlayerByName("player1").getUUID();
            BlockPos pos = new BlockPos(0, 64, 0);
            // A fixed seed makes the 400 draws repeatable from run to run.
            RandomSource random = RandomSource.create(1);
            Set<Block> early = new HashSet<>();
            for (int i = 0; i < 400; i++) early.add(RandomBlockUtil.getRandomSolidBlock(level, uuid, random, pos));
            // Before any break, 400 draws include neither coal ore nor cobblestone; after 12
            // breaks both cobblestone and diamond ore turn up.
            assertFalse(early.contains(Blocks.COAL_ORE) || early.contains(Blocks.COBBLESTONE), early.toString());
            for (int i = 0; i < 12; i++) server.run("break player1 0 64 0");
            Set<Block> later = new HashSet<>();
            for (int i = 0; i < 400; i++) later.add(RandomBlockUtil.getRandomSolidBlock(level, uuid, random, pos));
            assertTrue(later.contains(Blocks.COBBLESTONE) && later.contains(Blocks.DIAMOND_ORE), later.toString());

            // Without support below, falling and non-solid blocks are refused; with support they are fine.
            BlockPos floating = new BlockPos(50, 64, 50);
            assertFalse(RandomBlockUtil.canUseAsOneBlockAt(level, floating, Blocks.SAND));
            assertFalse(RandomBlockUtil.canUseAsOneBlockAt(level, floating, Blocks.POPPY));
            assertTrue(RandomBlockUtil.canUseAsOneBlockAt(level, floating, Blocks.STONE));
            // The same poppy is accepted at 0, 64, 0, where the block below gives it support.
            assertTrue(RandomBlockUtil.canUseAsOneBlockAt(level, pos, Blocks.POPPY));
        }
    }

    @Test
    void withoutTheMultiplayerPackAllPlayersShareOneCount() {
        try (TestServer server = TestServer.start(TestServer.newWorld("global"))) {
            String out = server.run("join player1", "join player2", "break player1 0 64 0", "break player2 0 64 0",
                    "look player2 0 64 0", "tick 10");
            // Breaks by two players reach one shared count, so the action bar reads Breaks: 2
            // exactly once.
            assertEquals(1, out.split("Breaks: §b2", -1).length - 1, out);
        }
    }
}
