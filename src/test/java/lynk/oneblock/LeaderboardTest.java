package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import lynk.oneblock.persit.StateSaverAndLoader;

/** /oneblock leaderboard: players by breaks, 45 a page, and clicks that move nothing. */
class LeaderboardTest {

    @Test
    void leaderboardListsPlayersByBreaksAndPages() {
        try (TestServer server = TestServer.start(TestServer.newWorld("leaderboard"))) {
            server.run("join admin1 op", "join bob");
            for (int i = 1; i <= 45; i++) server.run("join p" + i);
            // Without the multiplayer pack breaks go to the shared count, so bob's own count is set here.
            var bob = server.game().getPlayerList().getPlayerByName("bob");
            StateSaverAndLoader.getServerState(server.game()).getStats(bob.getUUID()).totalOneBlockBreaks = 1500;

            String out = server.run("bob: /oneblock leaderboard", "menu bob");
            assertTrue(out.contains("[menu bob] §b§lPlayer Statistics"), out);
            assertTrue(out.contains("0: 1 minecraft:player_head \"§6#1 bob\" | §7Blocks Broken: §b1.5K | §7Status: §aOnline"), out);
            assertTrue(out.contains("§7Total Players: §e47 | §7Page: §e1§7/§e2"), out);
            assertFalse(out.contains("[OP] Live Stats"), "only gamemasters see live stats: " + out);

            out = server.run("click bob 53", "menu bob");
            assertTrue(out.contains("0: 1 minecraft:player_head \"§7#46 "), out);
            assertTrue(out.contains("45: 1 minecraft:arrow \"§a§l← Previous Page\""), out);
            assertFalse(out.contains("53: "), "no next page after the last: " + out);
            // the guidebook in the hotbar (menu slot 81) and the heads stay where they are
            out = server.run("click bob 81", "click bob 81 shift", "click bob 0", "inv bob", "menu bob");
            assertTrue(out.contains("[inv bob]\n  0: 1 minecraft:written_book"), out);
            assertTrue(bob.containerMenu.getCarried().isEmpty());
            assertTrue(server.run("click bob 45", "tick 20", "menu bob").contains("§6#1 bob"));

            assertTrue(server.run("admin1: /oneblock leaderboard", "menu admin1").contains("§6§l[OP] Live Stats: | §7Position: §f0, 65, 0"));
        }
    }
}
