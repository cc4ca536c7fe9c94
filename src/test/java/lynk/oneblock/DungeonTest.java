/*
 * Checks the structure dungeon feature end to end. The setup turns the dungeon pack on through the
 * menu, then writes a dungeon config with chance 1, a 20-tick portal lifetime and a 2-second timer
 * with a 1-second warning. Most tests start a new server on that shared world, so the pack's
 * dimensions exist. Breaking the OneBlock at 0 64 0 opens a portal two blocks above it. Players
 * are moved into it with setPos, and tickUntil waits for the asynchronous structure search to
 * deliver its result.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lynk.oneblock.config.OneBlockDungeonMenu;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.DungeonConfig;
import lynk.oneblock.dungeon.DungeonManager;

/** Structure dungeons: a portal above the OneBlock, the dungeon dimension with its border, timer and way home. */
class DungeonTest {
    /**
     * The world is set once by the setup and shared by most tests; the placement and missing-pack
     * tests make their own worlds.
     */
    private static Path world;

    /** The dungeon menu's switch selects the pack; dungeons on in the file, a portal on every break. */
    @BeforeAll
    static void switchThePackOn() {
        world = TestServer.newWorld("dungeons");
        try (TestServer server = TestServer.start(world)) {
            server.run("join admin op");
            OneBlockDungeonMenu.open(player(server, "admin"));
            // The two clicks are expected to switch the dungeon pack on, as the message check
            // confirms; the pack's dimensions appear only at the next start.
            String out = server.run("click admin 31", "click admin 29");
            assertTrue(out.contains("[to admin] §a[OneBlock] §7Dungeon datapack enabled"), out);
        }
        // The config is edited and saved after that server has closed, so every later start in
        // this class sees these values.
        DungeonConfig cfg = DropTables.dungeons();
        cfg.enabled = true;
        // A chance of 1 opens a portal on every break; the lifetime of 20 ticks and the 2-second
        // timer with a 1-second warning match the tick counts the tests use.
        cfg.chance = 1;
        cfg.portalLifetimeTicks = 20;
        cfg.timerSeconds = 2;
        cfg.timerWarningSeconds = 1;
        DropTables.save();
    }

    private static ServerPlayer player(TestServer server, String name) {
        return server.game().getPlayerList().getPlayerByName(name);
    }

    /** The structure search runs on its own thread; its result lands at a later tick. */
    private static String tickUntil(TestServer server, String text) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        // Tries at most 300 times, sleeping 10 ms and running one tick each time; if the text
        // never appears, it returns everything collected, and the caller's assertion fails showing
        // that output.
        for (int i = 0; i < 300 && !out.toString().contains(text); i++) {
            Thread.sleep(10);
            out.append(server.run("tick"));
        }
        return out.toString();
    }

    /** The player steps into the portal two blocks above the OneBlock, and arrives in the dungeon. */
    private static ServerPlayer enter(TestServer server, String name) throws InterruptedException {
        // The break opens the portal over 0 64 0; placing the player at y 66 puts them inside it,
        // two blocks above the OneBlock.
        server.run("join " + name, "break " + name + " 0 64 0");
        player(server, name).setPos(0.5, 66, 0.5);
        String out = tickUntil(server, "Welcome to the");
        assertTrue(out.contains("[to " + name + "] §5[OneBlock] §7Welcome to the §d"), out);
        // "2s" comes from timerSeconds = 2 set in the setup.
        assertTrue(out.contains("you have §c2s§7."), out);
        return player(server, name);
    }

    @Test
    void aBreakOpensAPortalAboveTheBlockThatFades() {
        try (TestServer server = TestServer.start(world)) {
            // Four ticks give the portal time to open; its sound and particles come from y 66, two
            // blocks above the broken block.
            String out = server.run("join player1", "break player1 0 64 0", "tick 4");
            assertTrue(out.contains("[sound] block.portal.trigger at 0, 66, 0"), out);
            assertTrue(out.contains("[to player1] §5[OneBlock] §7A portal to the §d"), out);
            assertTrue(out.contains("[particles] portal x12 at 0.5, 66.5, 0.5"), out);
            // A second break while the portal is open opens no new one, and 20 ticks, the
            // configured lifetime, are enough for it to fade.
            out = server.run("break player1 0 64 0", "tick 20");
            assertFalse(out.contains("A portal to the"), "one portal at a time");
            assertTrue(out.contains("[to player1] §5[OneBlock] §7The dungeon portal faded away."), out);
        }
    }

    @Test
    void thePortalLeadsIntoABorderedDungeonAndItsReturnPortalBackHome() throws InterruptedException {
        try (TestServer server = TestServer.start(world)) {
            // Eight matches the eight dungeon dimensions, which exist because the setup's start
            // selected the pack and this is a later start.
            assertEquals(8, DungeonManager.readyDimensions(server.game()), "the restart made the pack's dimensions");
            ServerPlayer p = enter(server, "player2");
            ServerLevel dungeon = (ServerLevel) p.level();
            assertTrue(DungeonManager.isDungeonLevel(dungeon.dimension()), dungeon.toString());
            // no structure in the stand-in: the border centres on the dimension's spawn, 128 + 2 x 32 wide
            assertEquals(0.5, dungeon.getWorldBorder().getCenterX());
            assertEquals(192, dungeon.getWorldBorder().getSize());
            BlockPos landing = p.blockPosition();
            // The test expects the return portal two blocks along x from the landing point; one
            // tick there sends the player home to 0 65 0, on top of the OneBlock.
            p.setPos(landing.getX() + 2.5, landing.getY(), landing.getZ() + 0.5);
            String out = server.run("tick");
            assertTrue(out.contains("[to player2] §a[OneBlock] §7Back at your OneBlock."), out);
            assertEquals(Level.OVERWORLD, p.level().dimension());
            assertEquals(new BlockPos(0, 65, 0), p.blockPosition());
        }
    }

    @Test
    void theTimerWarnsThenSendsThePlayerHome() throws InterruptedException {
        try (TestServer server = TestServer.start(world)) {
            ServerPlayer p = enter(server, "player3");
            // At 20 ticks per second, the first 20 ticks leave one second of the two, which
            // triggers the warning but not the timeout; the next 20 end the visit.
            String out = server.run("tick 20");
            assertTrue(out.contains("[to player3] §e[OneBlock] §7You have §c1s§7 left before you're pulled out of the dungeon."), out);
            assertFalse(out.contains("ran out"), out);
            out = server.run("tick 20");
            assertTrue(out.contains("[to player3] §c[OneBlock] §7Your time in the dungeon ran out."), out);
            assertEquals(Level.OVERWORLD, p.level().dimension());
        }
    }

    @Test
    void aPlayerJoiningInsideADungeonWithoutAVisitIsSentHome() {
        try (TestServer server = TestServer.start(world)) {
            MinecraftServer game = server.game();
            // visits live in memory only: the player's saved position is in a dungeon after a restart
            ServerLevel dungeon = game.getLevel(DungeonManager.dimensionKey("oneblock:dungeon_village"));
            // Building the player directly inside the dungeon level and placing it through the
            // player list runs the join handling without the test's join command; no visit is on
            // record for this player.
            ServerPlayer p = new ServerPlayer(game, dungeon, "player4", UUID.randomUUID(), PermissionSet.NONE);
            p.setPos(0.5, 80, 0.5);
            game.getPlayerList().placeNewPlayer(p);
            // The full server output is read here, because placeNewPlayer is not a command run
            // through server.run.
            assertTrue(server.output().contains("[to player4] §e[OneBlock] §7You were returned from the dungeon."));
            assertEquals(Level.OVERWORLD, p.level().dimension());
            assertEquals(new BlockPos(0, 65, 0), p.blockPosition());
        }
    }

    @Test
    void placingAboveTheOneBlockIsRefusedUnlessBuildingAboveIsAllowed() {
        try (TestServer server = TestServer.start(TestServer.newWorld("place"))) {
            // Y 66 is the portal spot two blocks above the OneBlock at 0 64 0, so placing dirt
            // there is refused.
            String out = server.run("join player1", "place player1 0 66 0 minecraft:dirt", "block 0 66 0");
            assertTrue(out.contains("[to player1] §c[OneBlock] §7Structure Dungeon mode keeps the space above the OneBlock clear."), out);
            assertTrue(out.contains("[block] 0, 66, 0 minecraft:air"), out);
            // The flag is changed in memory only and reset afterwards, since test order is not
            // fixed and other tests read the same config.
            DropTables.dungeons().allowBuildAbove = true;
            assertTrue(server.run("place player1 0 66 0 minecraft:dirt", "block 0 66 0").contains("[block] 0, 66, 0 minecraft:dirt"));
            DropTables.dungeons().allowBuildAbove = false;
        }
    }

    @Test
    void theSwitchIsRefusedWhenThePackIsMissing() {
        // a world whose loader offers no dungeon pack, as if the mod shipped without it
        Pack pack = ResourceManagerHelper.builtinPacks().stream().filter(x -> x.getId().endsWith("oneblock_dungeons")).findFirst().orElseThrow();
        // Removing the pack from the loader's built-in list keeps it out of the next server's
        // repository; the finally block puts it back even when an assertion fails.
        ResourceManagerHelper.builtinPacks().remove(pack);
        try (TestServer server = TestServer.start(TestServer.newWorld("nopack"))) {
            server.run("join admin op");
            OneBlockDungeonMenu.open(player(server, "admin"));
            String out = server.run("click admin 31", "click admin 29");
            assertTrue(out.contains("[to admin] §c[OneBlock] Could not find the dungeon datapack (oneblock_dungeons)."), out);
            // After the refusal, no pack is selected.
            assertTrue(server.game().getPackRepository().getSelectedIds().isEmpty());
        } finally {
            ResourceManagerHelper.builtinPacks().add(pack);
        }
    }
}
