/*
 * Tests the single config file under the shared test root. A legacy drop table is written before
 * any server starts, so the first start can adopt it into the new file and rename the old one.
 * Hand edits to the file are picked up through the drop table menu's reload slot. The export fills
 * the table with block, item and mob rows and a snapshot of the players.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lynk.oneblock.config.OneBlockDropTableMenu;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.OneBlockExporter;

/** config/oneblock.json: created on first use, a legacy table adopted, reloaded, and filled by the export. */
class ConfigFileTest {
    /**
     * Every test in the class uses this one folder, so files written here are seen across tests.
     */
    private static final Path CONFIG = TestServer.ROOT.resolve("config");

    /**
     * Runs once before the tests and writes a legacy table with one diamond ore row for the first
     * start to adopt.
     */
    @BeforeAll
    static void legacyTable() throws IOException {
        Files.createDirectories(CONFIG);
        Files.writeString(CONFIG.resolve("oneblock-droptable.json"),
                "{\"tableName\": \"Legacy\", \"blocks\": [{\"id\": \"minecraft:diamond_ore\", \"weight\": 5}]}");
    }

    private static JsonObject file() throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG.resolve("oneblock.json"))).getAsJsonObject();
    }

    @Test
    void firstUseCreatesTheFileAdoptingTheLegacyTableAndReloadRereadsIt() throws IOException {
        try (TestServer server = TestServer.start(TestServer.newWorld("file"))) {
            server.run("join player1 op");
            JsonObject file = file();
            assertTrue(file.get("readme").getAsString().startsWith("All OneBlock settings in one file."));
            JsonObject table = file.getAsJsonObject("dropTable");
            assertEquals("minecraft:diamond_ore", table.getAsJsonArray("blocks").get(0).getAsJsonObject().get("id").getAsString());
            // Adoption renames the old file with a .migrated suffix instead of leaving it in
            // place.
            assertFalse(Files.exists(CONFIG.resolve("oneblock-droptable.json")));
            assertTrue(Files.exists(CONFIG.resolve("oneblock-droptable.json.migrated")));

            // The file is edited on disk, and clicking slot 22 of the drop table menu then rereads
            // it.
            table.addProperty("tableName", "Edited By Hand");
            Files.writeString(CONFIG.resolve("oneblock.json"), file.toString());
            OneBlockDropTableMenu.open(server.game().getPlayerList().getPlayerByName("player1"));
            String out = server.run("click player1 22", "menu player1");
            assertTrue(out.contains("§7Drop table reloaded: §e"), out);
            assertTrue(out.contains("Table: §fEdited By Hand"), out);
        }
    }

    @Test
    void exportFillsTheTableWithEveryIdAndSnapshotsThePlayers() throws IOException {
        try (TestServer server = TestServer.start(TestServer.newWorld("export"))) {
            server.run("join player1", "break player1 0 64 0");
            OneBlockExporter.Result result = OneBlockExporter.export(server.game());
            JsonObject table = file().getAsJsonObject("dropTable");
            // The table holds one block row for each block the export reports.
            assertEquals(result.blocks(), table.getAsJsonArray("blocks").size());
            String all = table.toString();
            assertTrue(all.contains("{\"id\":\"minecraft:emerald_ore\",\"weight\":10.0}"), all);
            assertFalse(table.getAsJsonArray("blocks").toString().contains("minecraft:oak_sapling"), "only blocks that stand unsupported");
            // Exported items get weight 10 and a count of 1 to 1; mobs get weight 10 and a
            // friendly flag.
            assertTrue(all.contains("{\"id\":\"minecraft:diamond\",\"weight\":10.0,\"minCount\":1,\"maxCount\":1}"), all);
            assertTrue(all.contains("{\"id\":\"minecraft:zombie\",\"weight\":10.0,\"friendly\":false}"), all);
            assertTrue(all.contains("{\"id\":\"minecraft:cow\",\"weight\":10.0,\"friendly\":true}"), all);
            assertFalse(all.contains("minecraft:item\""), "not a living mob");
            JsonObject player = file().getAsJsonArray("players").get(0).getAsJsonObject();
            assertEquals("player1", player.get("name").getAsString());
            assertEquals(1, result.players());
            // The settings section carries the default max wave size of 100.
            assertEquals(100, file().getAsJsonObject("settings").get("maxWaveSize").getAsInt());
        }
    }
}
