/*
 * Tests the admin panel by scripting a test server. Each run call sends joins, chat commands, slot
 * clicks and queries, and the assertions match text in the returned transcript. The first test
 * edits settings by clicks, then reopens the same world folder to check that a change survives.
 * The second checks that a countdown edit in one world leaves another world's value alone. The
 * third checks the refusal for a player without op.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** /oneblock admin: the codxlib paged admin panel, its controls, and who may use it. */
class AdminMenuTest {

    @Test
    void adminPanelEditsTheSettingsTheGameUsesAndKeepsThem() {
        // The path is kept so the second start below reopens this same save.
        Path world = TestServer.newWorld("admin");
        try (TestServer server = TestServer.start(world)) {
            server.run("join admin1 op", "admin1: /oneblock admin");
            String out = server.run("menu admin1");
            assertTrue(out.contains("[menu admin1] §6§lOneBlock Admin Panel"), out);
            assertTrue(out.contains("2: 1 minecraft:diamond \"§aItem Drops\""), out);
            assertTrue(out.contains("49: 1 minecraft:book \"§6Page 1/5: §fCore Settings\""), out);

            // a click edits a setting; reset puts every setting back, then the redraw shows it
            assertTrue(server.run("click admin1 10", "menu admin1").contains("\"§eEnemy Wave Chance: §f1 in 99\""));
            out = server.run("click admin1 45", "menu admin1");
            assertTrue(out.contains("\"§eEnemy Wave Chance: §f1 in 100\""), out);

            server.run("/oneblock config set itemdropchance 1");
            out = server.run("break admin1 0 64 0", "entities");
            // Splitting with limit -1 and subtracting one counts occurrences: two items means the
            // broken block's own drop plus one bonus drop.
            assertEquals(2, out.split("minecraft:item ", -1).length - 1, "the block's own drop and a bonus item: " + out);
            out = server.run("click admin1 2", "menu admin1");
            // Clicking slot 2 turns item drops off, so the label turns red and the status line
            // reads Disabled.
            assertTrue(out.contains("2: 1 minecraft:diamond \"§cItem Drops\" | §7Bonus items drop from OneBlock |  | §7Status: §cDisabled"), out);
            // Slot 53 closes the panel, so the menu query then reports none.
            assertTrue(server.run("click admin1 53", "menu admin1").contains("[menu admin1] (none)"));
            server.run("stop");
        }
        try (TestServer server = TestServer.start(world)) {
            // Reading itemdropsenabled after the restart shows whether the disabled flag was
            // reloaded from the save.
            String out = server.run("join admin1 op", "/oneblock config get itemdropsenabled");
            // the broken block is grass again, so its own drop is one item
            server.game().overworld().setBlock(new BlockPos(0, 64, 0), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            out += server.run("break admin1 0 64 0", "entities");
            assertTrue(out.contains("itemdropsenabled: §bfalse"), out);
            assertEquals(1, out.split("minecraft:item ", -1).length - 1, "only the block's own drop: " + out);
        }
    }

    @Test
    void aWaveCountdownEditStaysInItsOwnWorld() throws IOException {
        Path first = TestServer.newWorld("tiers-a");
        Path second = TestServer.newWorld("tiers-b");
        // Each world is started once so it writes its state file, and the file is then edited
        // while no server runs.
        for (Path world : List.of(first, second)) {
            try (TestServer server = TestServer.start(world)) {
                server.run("join admin1 op");
            }
            // a save whose config has no waveTiers, so both worlds load the codec's default tiers
            Path file = world.resolve("data/oneblock/oneblock_state.dat");
            CompoundTag root = NbtIo.readCompressed(file);
            ((CompoundTag) ((CompoundTag) root.get("data")).get("config")).keySet().remove("waveTiers");
            NbtIo.writeCompressed(root, file);
        }
        try (TestServer server = TestServer.start(first)) {
            // Slot 51 moves to page 2, and slot 19 lowers tier 0's countdown by one, from the
            // default 12 to 11.
            String out = server.run("join admin1 op", "admin1: /oneblock admin", "click admin1 51", "click admin1 19", "menu admin1");
            assertTrue(out.contains("\"§eTier 0 (0+ breaks): §f11 breaks\""), out);
        }
        try (TestServer server = TestServer.start(second)) {
            String out = server.run("join admin1 op", "admin1: /oneblock admin", "click admin1 51", "menu admin1");
            // Without the click, the second world still shows the default of 12 breaks.
            assertTrue(out.contains("\"§eTier 0 (0+ breaks): §f12 breaks\""), out);
        }
    }

    @Test
    void playersWithoutGamemasterPermissionAreRefused() {
        try (TestServer server = TestServer.start(TestServer.newWorld("admin-refused"))) {
            // bob joins without op, so the panel is refused and no menu opens.
            String out = server.run("join bob", "bob: /oneblock admin", "menu bob");
            assertTrue(out.contains("[to bob] §cYou don't have permission to use this menu."), out);
            assertTrue(out.contains("[menu bob] (none)"), out);
        }
    }
}
