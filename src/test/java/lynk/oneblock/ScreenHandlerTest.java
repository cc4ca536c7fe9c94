/*
 * Drives the admin panel and the player manager chest screens by slot clicks. Each screen is
 * opened directly with a SimpleMenuProvider, and its contents are read back from the printed menu.
 * The first test edits settings through the panel and its second page. The second test teleports
 * to and deletes a player's OneBlock from the manager. The last test shows both screens closing
 * within a tick for a player without gamemaster permission.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import lynk.oneblock.config.AdminPanelScreenHandler;
import lynk.oneblock.config.PlayerManageScreenHandler;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.block.Blocks;

/** The chest screens nothing in the mod opens, opened here by a caller through player.openMenu. */
class ScreenHandlerTest {

    private static ServerPlayer player(TestServer server, String name) {
        return server.game().getPlayerList().getPlayerByName(name);
    }

    /**
     * Both helpers pass the captured player p to the handler rather than the provider's who
     * argument; openMenu is called on p, so the two are the same player.
     */
    private static void openAdminPanel(ServerPlayer p) {
        p.openMenu(new SimpleMenuProvider((id, inv, who) -> new AdminPanelScreenHandler(id, inv, p), Component.literal("Admin Panel")));
    }

    private static void openPlayerManager(ServerPlayer p) {
        p.openMenu(new SimpleMenuProvider((id, inv, who) -> new PlayerManageScreenHandler(id, inv, p), Component.literal("Manage Players")));
    }

    @Test
    void adminPanelScreenEditsTheSettings() {
        try (TestServer server = TestServer.start(TestServer.newWorld("panel"))) {
            server.run("join admin1 op");
            // A fresh world starts with item drops on, shown on slot 2.
            openAdminPanel(player(server, "admin1"));
            String out = server.run("menu admin1");
            assertTrue(out.contains("2: 1 minecraft:diamond \"§aItem Drops: ON\""), out);
            // After the clicks, config get reads the settings back: item drops false and max wave
            // size 109. The drop count slot shows 1, its lower bound, even after a shift click on
            // it.
            out = server.run("click admin1 2", "click admin1 11", "click admin1 11 right shift", "click admin1 20 shift",
                    "/oneblock config get itemdropsenabled", "/oneblock config get maxwavesize", "menu admin1");
            assertTrue(out.contains("itemdropsenabled: §bfalse"), out);
            assertTrue(out.contains("maxwavesize: §b109"), out);
            assertTrue(out.contains("2: 1 minecraft:diamond \"§cItem Drops: OFF\""), out);
            assertTrue(out.contains("20: 1 minecraft:item_frame \"§bDrop Count\" | §7Current: §e1"), "clamped at 1: " + out);

            // Slot 51 turns to a second page, whose slot 49 is the biomes and progression entry.
            out = server.run("click admin1 51", "menu admin1");
            assertTrue(out.contains("49: 1 minecraft:map \"§2§lBiomes & Progression\""), out);
            // After slot 45 on that page, item drops read true again. After slot 53 no menu is
            // open at all.
            out = server.run("click admin1 45", "/oneblock config get itemdropsenabled", "click admin1 53", "menu admin1");
            assertTrue(out.contains("itemdropsenabled: §btrue"), out);
            assertTrue(out.contains("[menu admin1] (none)"), out);
        }
    }

    @Test
    void playerManagerTeleportsToAndDeletesAPlayersOneBlock() {
        try (TestServer server = TestServer.start(TestServer.newWorld("manage"))) {
            server.run("join admin1 op", "join bob");
            ServerPlayer admin = player(server, "admin1");
            // A player's own OneBlock exists only with the multiplayer pack, which this world
            // does not offer: bob's is set here, on the per-player data the pack would fill.
            BlockPos bobsBlock = new BlockPos(1000, 64, 0);
            // Breaks and position are written onto bob's stats, which the manager reads for its
            // list and actions.
            StateSaverAndLoader.PlayerStats bob = StateSaverAndLoader.getServerState(server.game()).getStats(player(server, "bob").getUUID());
            bob.oneBlockPos = bobsBlock;
            bob.totalOneBlockBreaks = 7;
            // Stone is placed so that the block query after the delete can show it turned to air.
            server.game().overworld().setBlock(bobsBlock, Blocks.STONE.defaultBlockState(), 3);

            openPlayerManager(admin);
            String out = server.run("menu admin1");
            // bob fills slot 0 and admin1 slot 1; bob's line shows the 7 breaks and the position
            // set above.
            assertTrue(out.contains("0: 1 minecraft:player_head \"§ebob\" | §7Breaks: §b7 | §7OneBlock: §b(1000, 64, 0) | §aOnline"), out);
            assertTrue(out.contains("1: 1 minecraft:player_head \"§eadmin1\""), out);
            // Slot 0 opens bob's detail page, where slot 20 teleports to his OneBlock and closes
            // the menu.
            out = server.run("click admin1 0", "menu admin1", "click admin1 20", "menu admin1");
            assertTrue(out.contains("20: 1 minecraft:ender_pearl \"§bTeleport to OneBlock\""), out);
            assertTrue(out.contains("[to admin1] §e[OneBlock] §7Teleported to OneBlock at §b(1000, 64, 0)"), out);
            assertTrue(out.contains("[menu admin1] (none)"), out);
            // The teleport lands on the block's centre in x and one block above it: 1000 + 0.5 and
            // 64 + 1.
            assertEquals(1000.5, admin.getX());
            assertEquals(65.0, admin.getY());

            openPlayerManager(admin);
            // Slot 24 asks for confirmation, shown by the paper at slot 4, and slot 29 deletes.
            // The block becomes air and bob is no longer listed.
            out = server.run("click admin1 0", "click admin1 24", "menu admin1", "click admin1 29", "block 1000 64 0", "menu admin1");
            assertTrue(out.contains("4: 1 minecraft:paper \"§c§lDelete bob's OneBlock?\""), out);
            assertTrue(out.contains("[to admin1] §a[OneBlock] §7Deleted §ebob§7's OneBlock at §b(1000, 64, 0)§7."), out);
            assertTrue(out.contains("[block] 1000, 64, 0 minecraft:air"), out);
            assertFalse(out.contains("\"§ebob\""), "bob is no longer listed: " + out);
            // admin1's entry holds no OneBlock of its own (the shared one is not per player)
            out = server.run("click admin1 0", "click admin1 24", "click admin1 29", "block 0 64 0");
            // With bob gone, admin1 takes slot 0. Deleting for admin1 reports nothing to delete
            // and leaves the shared block at 0, 64, 0 as grass.
            assertTrue(out.contains("[to admin1] §c[OneBlock] Nothing to delete for admin1."), out);
            assertTrue(out.contains("[block] 0, 64, 0 minecraft:grass_block"), out);
        }
    }

    @Test
    void screensCloseForPlayersWithoutGamemasterPermission() {
        try (TestServer server = TestServer.start(TestServer.newWorld("screens-refused"))) {
            server.run("join bob");
            openAdminPanel(player(server, "bob"));
            // bob has no op level, and after one tick neither screen is still open.
            assertTrue(server.run("tick", "menu bob").contains("[menu bob] (none)"));
            openPlayerManager(player(server, "bob"));
            assertTrue(server.run("tick", "menu bob").contains("[menu bob] (none)"));
        }
    }
}
