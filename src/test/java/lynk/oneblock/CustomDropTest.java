/*
 * Tests how the custom drop table and the biomes section of the config file decide the blocks
 * placed, the items dropped and the mobs spawned. Before each test a fresh world starts and the
 * file's table and biomes are reset and saved. Helpers add rows, run breaks, read player1's block
 * dictionary and count seeded draws. Rows are gated by disabling, biome, tier and break count, and
 * boosts raise weights; the assertions check the resulting chances and placements.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lynk.oneblock.drops.BiomeConfig;
import lynk.oneblock.drops.DropTableConfig;
import lynk.oneblock.drops.DropTableConfig.BlockEntry;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.RandomBlockUtil;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;

/** The custom drop table and the biomes section reaching the blocks, items and mobs of a break. */
class CustomDropTest {
    private TestServer server;

    /**
     * Resets the shared file's drop table to a new empty config and its biomes to null, then
     * saves, so no test sees another's rows.
     */
    @BeforeEach
    void start() {
        server = TestServer.start(TestServer.newWorld("custom"));
        DropTables.file().dropTable = new DropTableConfig();
        DropTables.file().biomes = null;
        DropTables.save();
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Works on the live table from DropTables.get, turns the custom table on and appends the rows,
     * returning the table so callers can add more before saving.
     */
    private static DropTableConfig table(BlockEntry... blocks) {
        DropTableConfig t = DropTables.get();
        t.customTableEnabled = true;
        t.blocks.addAll(List.of(blocks));
        return t;
    }

    /**
     * A null biome list leaves the row open in every biome, as the emerald row in the biome test
     * shows.
     */
    private static BlockEntry block(String id, double weight, List<String> biomes) {
        BlockEntry e = new BlockEntry(id, weight);
        e.biomes = biomes;
        return e;
    }

    /** The blocks placed by n breaks of player1's OneBlock. */
    private String breaks(int n) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++) out.append(server.run("break player1 0 64 0", "block 0 64 0"));
        return out.toString();
    }

    /**
     * Keys are each block's toString, such as Block{minecraft:diamond_ore}, which is how the tests
     * look up rows.
     */
    private Map<String, RandomBlockUtil.DictEntry> dictionary() {
        ServerPlayer p = server.game().getPlayerList().getPlayerByName("player1");
        return RandomBlockUtil.dictionary(p.level(), p.getUUID()).stream()
                .collect(Collectors.toMap(e -> e.block().toString(), e -> e));
    }

    /** How many of 1000 draws of player1's next block give dirt, with a fixed seed, in the biome mode given. */
    private long dirtDraws(String mode) {
        // A fresh generator with seed 7 on each call gives both modes the same random sequence, so
        // the two counts differ only by mode.
        DropTables.biomes().mode = mode;
        DropTables.save();
        ServerPlayer p = server.game().getPlayerList().getPlayerByName("player1");
        RandomSource random = RandomSource.create(7);
        return Stream.generate(() -> RandomBlockUtil.getRandomSolidBlock(p.level(), p.getUUID(), random)).limit(1000)
                .filter(b -> b == Blocks.DIRT).count();
    }

    /** Waves armed on every break, spawning on the next. */
    private void quickWaves() {
        // With chance 1 every break arms a wave, and a tier 0 countdown of 1 makes it spawn on the
        // following break.
        server.run("/oneblock config set enemywavechance 1");
        StateSaverAndLoader.getServerState(server.game()).getConfig().setWaveCountdown(0, 1);
    }

    @Test
    void theCustomTableSuppliesTheBlocksItemsAndMobs() {
        DropTableConfig t = table(new BlockEntry("minecraft:diamond_ore", 1));
        t.items.add(new DropTableConfig.ItemEntry("minecraft:diamond", 1, 2, 2));
        t.mobs.add(new DropTableConfig.MobEntry("minecraft:husk", 1, false));
        t.mobs.add(new DropTableConfig.MobEntry("minecraft:fox", 1, true));
        DropTables.save();
        // Chance 1 for item drops and friendly mobs makes each break drop an item and try a
        // friendly mob.
        server.run("join player1", "/oneblock config set itemdropchance 1", "/oneblock config set friendlymobchance 1");
        quickWaves();
        String out = breaks(2) + server.run("entities");
        assertTrue(out.contains("[block] 0, 64, 0 minecraft:diamond_ore"), out);
        // The negative lookahead matches any OneBlock line naming a block other than diamond ore,
        // so there must be none.
        assertFalse(out.matches("(?s).*\\[block] 0, 64, 0 minecraft:(?!diamond_ore).*"), out);
        // A minimum and maximum of 2 give a stack of exactly 2 diamonds.
        assertTrue(out.contains("2 minecraft:diamond\n"), out);
        assertTrue(out.contains("minecraft:husk at"), out);
        assertTrue(out.contains("minecraft:fox at"), out);
        // No built-in hostile or farm animal appears, because the table's mobs take their place.
        assertFalse(out.matches("(?s).*minecraft:(zombie|skeleton|spider|chicken|cow|pig|sheep) at.*"), out);
    }

    @Test
    void disabledBlocksAreNeverPlacedAndTheirShareGoesToTheRest() {
        table(new BlockEntry("minecraft:diamond_ore", 1), new BlockEntry("minecraft:emerald_ore", 3));
        server.run("join player1");
        // Weights 1 and 3 give diamond ore a chance of 1 / (1 + 3) = 0.25.
        assertEquals(0.25, dictionary().get("Block{minecraft:diamond_ore}").chance(), 1e-9);
        DropTables.toggleDisabled(Blocks.EMERALD_ORE);
        // With emerald disabled its weight of 3 drops out, leaving diamond at 1 out of 1.
        assertEquals(1.0, dictionary().get("Block{minecraft:diamond_ore}").chance(), 1e-9);
        assertFalse(breaks(20).contains("emerald_ore"));
        // the built-in pools skip a disabled block too
        DropTables.get().customTableEnabled = false;
        DropTables.toggleDisabled(Blocks.OAK_LOG);
        assertFalse(breaks(60).contains("minecraft:oak_log"));
        // A disabled block stays in the dictionary with chance 0 rather than vanishing.
        assertEquals(0.0, dictionary().get("Block{minecraft:oak_log}").chance());
    }

    @Test
    void biomeRowsSpawnOnlyInTheirBiomeUnlessNothingElseCan() {
        table(block("minecraft:diamond_ore", 1, List.of("desert")), block("minecraft:emerald_ore", 1, null));
        BiomeConfig biomes = DropTables.biomes();
        biomes.mode = "FIXED";
        biomes.fixedBiome = "plains";
        DropTables.save();
        server.run("join player1");
        // In fixed plains the desert-only diamond row is skipped, and its lock reason names the
        // biome.
        assertFalse(breaks(20).contains("diamond_ore"));
        assertEquals("Only in Desert", dictionary().get("Block{minecraft:diamond_ore}").lockReason());
        biomes.fixedBiome = "desert";
        DropTables.save();
        // In desert both rows are eligible at weight 1 each, so diamond ore gets 1 / 2 = 0.5.
        assertEquals(0.5, dictionary().get("Block{minecraft:diamond_ore}").chance(), 1e-9);
        // the biome is the softest gate: with nothing else eligible it is ignored
        DropTables.toggleDisabled(Blocks.EMERALD_ORE);
        biomes.fixedBiome = "plains";
        DropTables.save();
        // With emerald disabled and the biome back to plains, diamond ore is the only row left, so
        // it is placed despite its biome.
        assertTrue(breaks(1).contains("[block] 0, 64, 0 minecraft:diamond_ore"));
    }

    @Test
    void friendlyRowsAreGatedByTheBreakersCountAndBiomeOnTheSharedOneBlock() {
        DropTableConfig t = table(new BlockEntry("minecraft:stone", 1));
        DropTableConfig.MobEntry sheep = new DropTableConfig.MobEntry("minecraft:sheep", 1, true);
        sheep.breaks = 40;
        DropTableConfig.MobEntry fox = new DropTableConfig.MobEntry("minecraft:fox", 1, true);
        fox.biomes = List.of("snowy");
        t.mobs.addAll(List.of(sheep, fox));
        BiomeConfig biomes = DropTables.biomes();
        biomes.mode = "FIXED";
        biomes.fixedBiome = "desert";
        DropTables.save();
        // A chance of 1 in 100000 keeps friendly spawns rare during the first 40 breaks, which
        // bring player1 to the sheep row's threshold.
        server.run("join player1", "/oneblock config set friendlymobchance 100000");
        breaks(40);
        // At chance 1 each of the next 3 breaks tries a friendly mob: sheep is now unlocked, while
        // fox stays out because it is snowy-only and the biome is desert.
        server.run("/oneblock config set friendlymobchance 1");
        String out = breaks(3) + server.run("entities");
        assertTrue(out.contains("minecraft:sheep at"), out);
        assertFalse(out.contains("minecraft:fox at"), out);
    }

    @Test
    void theActiveBiomesOwnBlocksAndMobsAreUsed() {
        BiomeConfig biomes = DropTables.biomes();
        biomes.mode = "FIXED";
        biomes.fixedBiome = "desert";
        // Finds the desert entry of the biomes section; orElseThrow fails the test if there is
        // none.
        BiomeConfig.Entry desert = biomes.entries.stream().filter(e -> e.id.equals("desert")).findFirst().orElseThrow();
        desert.blocks.add(new BlockEntry("minecraft:gold_ore", 1));
        desert.mobs.add(new DropTableConfig.MobEntry("minecraft:husk", 1, false));
        DropTables.save();
        server.run("join player1");
        quickWaves();
        String out = breaks(2) + server.run("entities");
        assertFalse(out.matches("(?s).*\\[block] 0, 64, 0 minecraft:(?!gold_ore).*"), out);
        assertTrue(out.contains("minecraft:husk at"), out);
        assertFalse(out.matches("(?s).*minecraft:(zombie|skeleton|spider) at.*"), out);
    }

    @Test
    void theActiveBiomesBoostsRaiseItsBlocksWeights() {
        // The mode is left for dirtDraws to set, so one setup can compare FIXED against OFF.
        BiomeConfig biomes = DropTables.biomes();
        biomes.fixedBiome = "plains";
        biomes.biomeBoost = 4;
        // a non-positive multiplier takes the section's biomeBoost
        biomes.entries.get(0).blockBoosts = List.of(new BiomeConfig.Boost("minecraft:dirt", 0));
        server.run("join player1");
        // within the built-in structural pool: 4 in 13 against 1 in 10
        assertTrue(dirtDraws("FIXED") > 2 * dirtDraws("OFF"));
        // among the custom table's rows: 4 in 5 against 1 in 2
        table(new BlockEntry("minecraft:dirt", 1), new BlockEntry("minecraft:stone", 1));
        // Dirt boosted to 4 against stone at 1 gives 4 / 5 = 0.8 against 0.5, a ratio of 1.6,
        // which is above 1.4.
        assertTrue(dirtDraws("FIXED") > 1.4 * dirtDraws("OFF"));
    }

    @Test
    void tiersAndBreaksGateRows() {
        DropTableConfig t = table();
        // Tier thresholds of 0, 2 and 500 mean tier 1 unlocks at 2 total breaks and tier 2 at 500.
        t.tiers.addAll(List.of(0, 2, 500));
        BlockEntry tiered = new BlockEntry("minecraft:diamond_ore", 1);
        tiered.tier = 1;
        BlockEntry both = new BlockEntry("minecraft:emerald_ore", 1);
        both.tier = 2;
        both.breaks = 200;
        t.blocks.addAll(List.of(new BlockEntry("minecraft:stone", 1), tiered, both));
        DropTables.save();
        // the higher of the two gates wins; a tier missing from the list is ignored
        assertEquals(500, DropTables.unlockBreaks(2, 200, "x"));
        assertEquals(200, DropTables.unlockBreaks(5, 200, "x"));
        server.run("join player1");
        assertEquals("Unlocks at 2 total breaks", dictionary().get("Block{minecraft:diamond_ore}").lockReason());
        assertTrue(breaks(2).endsWith("minecraft:stone\n"));
        // At 2 breaks diamond ore is unlocked and shares weight with stone, 1 / 2 = 0.5, while
        // emerald waits for tier 2's 500 breaks.
        assertEquals(0.5, dictionary().get("Block{minecraft:diamond_ore}").chance(), 1e-9);
        assertFalse(dictionary().get("Block{minecraft:emerald_ore}").unlocked());
    }
}
