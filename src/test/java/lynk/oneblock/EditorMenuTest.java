/*
 * Checks the config editor menus: an operator opens each one through its static open call, clicks
 * slots with the test server's click command, and the test then reads oneblock.json back from
 * DropTables.path() to see that each edit is written. Separate tests cover the confirm page, which
 * runs its action only when confirmed, and the permission check, which refuses non-operators.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import lynk.oneblock.config.OneBlockAdminMenu;
import lynk.oneblock.config.OneBlockBiomeMenu;
import lynk.oneblock.config.OneBlockDropTableMenu;
import lynk.oneblock.config.OneBlockDungeonMenu;
import lynk.oneblock.config.OneBlockWaveMenu;
import lynk.oneblock.drops.DropTables;
import net.minecraft.server.level.ServerPlayer;

/** The editor menus, opened by their public calls: each shows its section of oneblock.json and saves an edit. */
class EditorMenuTest {

    /**
     * Reads and parses the whole file on every call, so each assertion sees what was last written
     * to disk.
     */
    private static JsonObject file() throws IOException {
        return JsonParser.parseString(Files.readString(DropTables.path())).getAsJsonObject();
    }

    private static ServerPlayer player(TestServer server, String name) {
        return server.game().getPlayerList().getPlayerByName(name);
    }

    @Test
    void eachEditorMenuShowsAndSavesItsSection() throws IOException {
        try (TestServer server = TestServer.start(TestServer.newWorld("menus"))) {
            server.run("join player1 op");
            ServerPlayer p = player(server, "player1");

            OneBlockWaveMenu.open(p);
            // "menu player1" prints the open menu, where the toggled button's label is expected.
            assertTrue(server.run("click player1 19", "menu player1").contains("\"§aLock Enabled\""));
            assertTrue(file().getAsJsonObject("waves").getAsJsonObject("lock").get("enabled").getAsBoolean());

            OneBlockDropTableMenu.open(p);
            server.run("click player1 20");
            assertTrue(file().getAsJsonObject("dropTable").get("customTableEnabled").getAsBoolean());
            // After these three clicks, the expected message says the chosen entry is disabled for
            // everyone, and disabledBlocks holds one entry.
            String out = server.run("click player1 38", "click player1 51", "click player1 0");
            assertTrue(out.contains("§7is now §cdisabled§7 for everyone."), out);
            assertEquals(1, file().getAsJsonObject("dropTable").getAsJsonArray("disabledBlocks").size());
            // The same three-click sequence runs on a freshly opened menu for each of slots 40, 42
            // and 44; afterwards one item and two mobs are disabled.
            for (int slot : new int[] {40, 42, 44}) {
                OneBlockDropTableMenu.open(p);
                server.run("click player1 " + slot, "click player1 51", "click player1 0");
            }
            JsonObject table = file().getAsJsonObject("dropTable");
            assertEquals(1, table.getAsJsonArray("disabledItems").size());
            assertEquals(2, table.getAsJsonArray("disabledMobs").size());

            OneBlockBiomeMenu.open(p);
            // One click on slot 19 sets the mode to WEIGHTED, both in the menu and in the file.
            assertTrue(server.run("click player1 19", "menu player1").contains("§e§lMode: §fWEIGHTED"));
            assertEquals("WEIGHTED", file().getAsJsonObject("biomes").get("mode").getAsString());

            OneBlockDungeonMenu.open(p);
            // Slot 13 turns announcements off, which the file stores as dungeons.message = false.
            assertTrue(server.run("click player1 13", "menu player1").contains("\"§cAnnounce Openings\""));
            assertFalse(file().getAsJsonObject("dungeons").get("message").getAsBoolean());

            // Slot 36 of the dungeon menu leads back to the admin panel.
            assertTrue(server.run("click player1 36", "menu player1").contains("[menu player1] §6§lOneBlock Admin Panel"));
        }
    }

    @Test
    void theConfirmPageRunsItsActionOrJustGoesBack() {
        try (TestServer server = TestServer.start(TestServer.newWorld("confirm"))) {
            server.run("join player1 op");
            OneBlockDungeonMenu.open(player(server, "player1"));
            // Slot 10 opens the confirm page; slot 33 goes back without acting, so dungeons stay
            // disabled, while slot 29 confirms.
            String out = server.run("click player1 10", "menu player1");
            assertTrue(out.contains("[menu player1] §a§lEnable Structure Dungeons?"), out);
            assertTrue(out.contains("The world must be reloaded."), out);
            assertTrue(server.run("click player1 33", "menu player1").contains("[menu player1] §5§lStructure Dungeons"));
            assertFalse(DropTables.dungeons().enabled);

            // confirmed, the mode turns on and selects the shipped dungeon pack
            out = server.run("click player1 10", "click player1 29", "menu player1");
            assertTrue(out.contains("the dungeon datapack is loaded. §cRestart the server"), out);
            assertTrue(out.contains("[menu player1] §5§lStructure Dungeons"), out);
            assertTrue(DropTables.dungeons().enabled);
        }
    }

    @Test
    void onlyOperatorsMayUseTheEditors() {
        try (TestServer server = TestServer.start(TestServer.newWorld("gate"))) {
            server.run("join player2");
            ServerPlayer p = player(server, "player2");
            OneBlockWaveMenu.open(p);
            // Both the wave menu and a confirm page are opened for player2, who is not an
            // operator; neither may open, and the confirm action must not run.
            OneBlockAdminMenu.openConfirm(p, "Sure?", List.of(), x -> DropTables.waves().enabled = false, OneBlockWaveMenu::open);
            String out = server.run("menu player2");
            // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
            // the number of refusals: one for each of the two open calls.
            assertEquals(2, out.split("You don't have permission to use this menu.", -1).length - 1, out);
            // No menu is left open for the refused player.
            assertTrue(out.contains("[menu player2] (none)"), out);
        }
    }
}
