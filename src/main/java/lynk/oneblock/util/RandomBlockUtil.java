package lynk.oneblock.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lynk.oneblock.biome.BiomeEngine;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Utility for generating random blocks to spawn on the OneBlock.
 *
 * The selection system weights categories based on the number of blocks the
 * current player has broken. Some block families (plants, cobblestone, ores)
 * are introduced at different thresholds, a biome‑specific palette can be
 * forced globally, and dimension visits unlock nether/end palettes.
 */
public final class RandomBlockUtil {

    /**
     * The default forces "plains" everywhere, so per-player cycling starts only after the forced
     * biome is reset to blank. The field is shared by all worlds and players, and it is volatile
     * so a change is seen across threads.
     */
    private static volatile String forcedBiome = "plains";

    // --- Block tables ------------------------------------------------------

    /** Structural / early-game blocks. */
    private static final List<Block> STRUCTURAL_BLOCKS = List.of(
        Blocks.STONE, Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.SAND,
        Blocks.GRAVEL, Blocks.CLAY,
        Blocks.DIORITE, Blocks.ANDESITE, Blocks.GRANITE,
        Blocks.DEEPSLATE
    );

    /** Midgame structural variety. */
    private static final List<Block> MIDGAME_STRUCTURAL_BLOCKS = List.of(
        Blocks.COBBLESTONE
    );

    /** Natural logs. */
    private static final List<Block> LOG_BLOCKS = List.of(
        Blocks.OAK_LOG, Blocks.BIRCH_LOG, Blocks.SPRUCE_LOG,
        Blocks.JUNGLE_LOG, Blocks.ACACIA_LOG, Blocks.CHERRY_LOG
    );

    private static final List<Block> PLANK_BLOCKS = List.of(
        Blocks.OAK_PLANKS, Blocks.BIRCH_PLANKS, Blocks.SPRUCE_PLANKS,
        Blocks.JUNGLE_PLANKS, Blocks.ACACIA_PLANKS, Blocks.CHERRY_PLANKS
    );

    /** Common ores (unlock after 150 breaks, scaled by the progression cap). */
    private static final List<Block> ORE_BLOCKS = List.of(
        Blocks.COAL_ORE, Blocks.IRON_ORE, Blocks.COPPER_ORE,
        Blocks.GOLD_ORE, Blocks.REDSTONE_ORE, Blocks.LAPIS_ORE
    );

    /** Rare ores (unlock after 1200 breaks, scaled by the progression cap). */
    private static final List<Block> RARE_ORE_BLOCKS = List.of(
        Blocks.DIAMOND_ORE, Blocks.EMERALD_ORE, Blocks.ANCIENT_DEBRIS
    );

    private static final List<Block> WOOL_BLOCKS = List.of(
        Blocks.WHITE_WOOL, Blocks.LIGHT_GRAY_WOOL, Blocks.GRAY_WOOL,
        Blocks.BROWN_WOOL, Blocks.RED_WOOL, Blocks.BLUE_WOOL, Blocks.GREEN_WOOL
    );

    private static final List<Block> LEAF_BLOCKS = List.of(
        Blocks.OAK_LEAVES, Blocks.BIRCH_LEAVES, Blocks.SPRUCE_LEAVES,
        Blocks.JUNGLE_LEAVES, Blocks.ACACIA_LEAVES, Blocks.CHERRY_LEAVES
    );

    /** Common plants (unlock after 30 breaks, scaled by the progression cap). */
    private static final List<Block> PLANT_BLOCKS = List.of(
        Blocks.SHORT_GRASS, Blocks.FERN, Blocks.DANDELION, Blocks.POPPY,
        Blocks.OAK_SAPLING, Blocks.BIRCH_SAPLING
    );

    /** Nether‑themed blocks used after anyone visits the Nether. */
    private static final List<Block> NETHER_BLOCKS = List.of(
        Blocks.NETHERRACK, Blocks.SOUL_SAND, Blocks.BASALT,
        Blocks.BLACKSTONE, Blocks.NETHER_QUARTZ_ORE,
        Blocks.NETHER_GOLD_ORE, Blocks.NETHER_BRICKS
    );

    /** End‑themed blocks used after anyone visits the End. */
    private static final List<Block> END_BLOCKS = List.of(
        Blocks.END_STONE, Blocks.PURPUR_BLOCK, Blocks.OBSIDIAN,
        Blocks.END_STONE_BRICKS
    );

    /** Mapping of biome names to curated block palettes. */
    private static final Map<String, List<Block>> BIOME_BLOCKS = createBiomeBlocks();

    /**
     * Only static methods; no instances are made.
     */
    private RandomBlockUtil() {
    }

    // --- Public API --------------------------------------------------------

    /**
     * Returns a random solid block for the given world.
     *
     * If the world is a {@link ServerLevel}, the method respects the player's
     * break count, visited dimensions, and the current biome (if cycling is
     * enabled). {@link FallingBlock}s are skipped unless falling block drops
     * are enabled in the config.
     */
    public static Block getRandomSolidBlock(Level world, UUID uuid, RandomSource random) {
        return getRandomSolidBlock(world, uuid, random, null);
    }

    /**
     * Returns a random block that is safe to place at the given OneBlock
     * position. If the selected material needs support and there is no support
     * under the OneBlock, another candidate is selected.
     */
    public static Block getRandomSolidBlock(Level world, UUID uuid, RandomSource random, BlockPos oneBlockPos) {
        if (random == null) return Blocks.STONE;

        // Outside a server world, breaks stay 0, every weight is 10, the cap is 10000, and plants
        // are on. No dimension or biome pools are added.
        StateSaverAndLoader state = world instanceof ServerLevel serverLevel && serverLevel.getServer() != null
                ? StateSaverAndLoader.getServerState(serverLevel.getServer()) : null;
        long breaks = state != null ? state.getPlayerBlockBreaks(uuid) : 0;

        // The active biome's own blocks, or the custom table's while it is on, replace the pools.
        String biome = BiomeEngine.activeId(world, uuid);
        // The active biome's block boosts multiply those blocks' weights in both draws below.
        Map<String, Double> boosts = BiomeEngine.boosts(biome);
        List<DropTables.ResolvedBlock> custom = customPool(biome).stream().map(e -> new DropTables.ResolvedBlock(
                e.block(), e.weight() * boost(boosts, e.block()), e.minBreaks(), e.biomes())).toList();
        for (int attempt = 0; attempt < 64 && !custom.isEmpty(); attempt++) {
            Block candidate = DropTables.pickCustomBlock(custom, random, breaks, biome);
            // No row is eligible yet at this break count: the pools below are used.
            if (candidate == null) break;
            if (canUseAsOneBlockAt(world, oneBlockPos, candidate)) {
                return candidate;
            }
        }

        List<WeightedPool> pools = pools(world, uuid, state, breaks);
        pools.removeIf(pool -> pool.lockReason() != null);

        // The WeightedPool constructor never lets a weight drop below 0, so the total is 0 only
        // when every pool weight is 0.
        int totalWeight = pools.stream().mapToInt(WeightedPool::weight).sum();
        if (totalWeight <= 0) {
            return Blocks.STONE;
        }

        boolean allowFallingBlocks = state != null && state.getConfig().areFallingBlockDropsEnabled();

        // Rejected candidates are redrawn up to 64 times before falling back to stone. Stone is
        // not a FallingBlock and blocks motion, so it passes the support check at any position.
        for (int attempt = 0; attempt < 64; attempt++) {
            Block candidate = pickFromPools(pools, totalWeight, random, boosts);
            // Falling blocks are rejected even when there is support below, unless the config
            // allows them. Without server state they are always rejected.
            if (!allowFallingBlocks && candidate instanceof FallingBlock) {
                continue;
            }
            if (canUseAsOneBlockAt(world, oneBlockPos, candidate)) {
                return candidate;
            }
        }

        return Blocks.STONE;
    }

    /**
     * Every category pool with its weight at the player's progress. Pools not reached yet are kept
     * with the reason they are locked, and the break count that unlocks them (-1 when breaks alone
     * do not).
     */
    private static List<WeightedPool> pools(Level world, UUID uuid, StateSaverAndLoader state, long breaks) {
        boolean netherVisited = state != null && state.anyoneVisitedNether();
        boolean endVisited = state != null && state.anyoneVisitedEnd();

        List<WeightedPool> pools = new ArrayList<>();

        int structuralWeight = state != null ? state.getConfig().getStructuralWeight() : 10;
        int logWeight = state != null ? state.getConfig().getLogWeight() : 10;
        int plankWeight = state != null ? state.getConfig().getPlankWeight() : 10;
        int oreWeight = state != null ? state.getConfig().getOreWeight() : 10;
        int rareOreWeight = state != null ? state.getConfig().getRareOreWeight() : 10;
        int woolWeight = state != null ? state.getConfig().getWoolWeight() : 10;
        int leafWeight = state != null ? state.getConfig().getLeavesWeight() : 10;
        int plantWeight = state != null ? state.getConfig().getPlantWeight() : 10;
        boolean plantsEnabled = state == null || state.getConfig().arePlantsEnabled();
        int progressionCap = state != null ? state.getConfig().getProgressionCap() : 10000;
        // A non-positive cap becomes 1, giving a scale of 0.0001. Every threshold then rounds to
        // 0, so all break-gated pools are active from the first break.
        if (progressionCap <= 0) {
            progressionCap = 1;
        }
        // Thresholds scale linearly with the cap, where 10000 keeps the documented values. For
        // example, a cap of 5000 gives a scale of 0.5, so plants unlock at 15 breaks, cobblestone
        // at 50, ores at 75 and rare ores at 600.
        double progressScale = progressionCap / 10000.0;

        long plantsAt = Math.round(30.0 * progressScale);
        long midgameAt = Math.round(100.0 * progressScale);
        long oresAt = Math.round(150.0 * progressScale);
        long rareOresAt = Math.round(1200.0 * progressScale);

        pools.add(new WeightedPool(STRUCTURAL_BLOCKS, structuralWeight, "Structural", 0, null));
        pools.add(new WeightedPool(LOG_BLOCKS, logWeight, "Logs", 0, null));
        pools.add(new WeightedPool(PLANK_BLOCKS, plankWeight, "Planks", 0, null));
        pools.add(new WeightedPool(WOOL_BLOCKS, woolWeight, "Wool", 0, null));
        pools.add(new WeightedPool(LEAF_BLOCKS, leafWeight, "Leaves", 0, null));

        pools.add(new WeightedPool(PLANT_BLOCKS, plantWeight, "Plants", plantsEnabled ? plantsAt : -1,
                plantsEnabled ? lockedUntil(breaks, plantsAt) : "Plants are turned off"));
        // Cobblestone gets a third of the structural weight, at least 1. A weight of 10 gives 3.
        pools.add(new WeightedPool(MIDGAME_STRUCTURAL_BLOCKS, Math.max(1, structuralWeight / 3), "Midgame",
                midgameAt, lockedUntil(breaks, midgameAt)));
        pools.add(new WeightedPool(ORE_BLOCKS, oreWeight, "Ores", oresAt, lockedUntil(breaks, oresAt)));
        pools.add(new WeightedPool(RARE_ORE_BLOCKS, rareOreWeight, "Rare Ores", rareOresAt, lockedUntil(breaks, rareOresAt)));
        // The dimension and biome pools each get half the structural weight, at least 1. A
        // weight of 10 gives 5.
        pools.add(new WeightedPool(NETHER_BLOCKS, Math.max(1, structuralWeight / 2), "Nether", -1,
                netherVisited ? null : "Unlocks with a Nether visit"));
        pools.add(new WeightedPool(END_BLOCKS, Math.max(1, structuralWeight / 2), "End", -1,
                endVisited ? null : "Unlocks with an End visit"));
        if (state != null && state.getConfig().isBiomeCyclingEnabled()) {
            String biome = getCurrentBiomeName(world, uuid);
            // A forced biome name that is not in the table falls back to the structural palette.
            List<Block> biomePool = BIOME_BLOCKS.getOrDefault(biome, STRUCTURAL_BLOCKS);
            pools.add(new WeightedPool(biomePool, Math.max(1, structuralWeight / 2), "Biome", 0, null));
        }
        return pools;
    }

    /**
     * Returns true when the given candidate should be accepted for a specific
     * OneBlock position. Disabled blocks never are, so their share goes to the rest.
     */
    public static boolean canUseAsOneBlockAt(Level world, BlockPos oneBlockPos, Block candidate) {
        if (candidate == null || DropTables.isDisabled(candidate)) return false;
        // Without a position there is no support check. The three-argument overload always passes
        // null.
        if (oneBlockPos == null) return true;
        // Any non-air block below counts as support, whether or not it is solid.
        boolean hasSupportBelow = !world.getBlockState(oneBlockPos.below()).isAir();
        if (hasSupportBelow) {
            return true;
        }
        return !isUnsafeWithoutSupport(candidate);
    }

    /**
     * Gravity-affected or otherwise unsafe blocks for an unsupported OneBlock
     * placement.
     */
    private static boolean isUnsafeWithoutSupport(Block block) {
        if (block instanceof FallingBlock) return true;
        // Blocks that do not block motion, such as plants and vines, need support as well.
        return !block.defaultBlockState().blocksMotion();
    }

    private static Block pickFromPools(List<WeightedPool> pools, int totalWeight, RandomSource random, Map<String, Double> boosts) {
        // The roll is in [0, totalWeight). Subtracting weights in list order picks the pool whose
        // range holds it. With weights 10, 10, 10 and a roll of 15, the first pool leaves 5 and
        // the second drives it to -5, so the second pool is chosen. Zero-weight pools can never be
        // chosen.
        int roll = random.nextInt(totalWeight);
        for (WeightedPool pool : pools) {
            roll -= pool.weight();
            if (roll < 0) {
                return pool.randomBlock(random, boosts);
            }
        }
        // This is reached only if totalWeight is larger than the sum of the pool weights.
        return STRUCTURAL_BLOCKS.get(random.nextInt(STRUCTURAL_BLOCKS.size()));
    }

    // --- Helpers for special handling (plants, gravity) --------------------

    /** Returns true if the block is a generic plant / grass block. */
    public static boolean isPlantBlock(Block block) {
        // This set differs from PLANT_BLOCKS: it includes tall grass but not ferns or saplings.
        return block == Blocks.SHORT_GRASS
            || block == Blocks.TALL_GRASS
            || block == Blocks.DANDELION
            || block == Blocks.POPPY;
    }

    /** Returns true for simple gravity blocks (sand, red sand, gravel). */
    public static boolean isGravityBlock(Block block) {
        return block == Blocks.SAND
            || block == Blocks.RED_SAND
            || block == Blocks.GRAVEL;
    }

    // --- Biome controls ----------------------------------------------------

    /**
     * Returns the active biome name for the world/player, or null when biome
     * cycling is disabled.
     * If a forced biome is set, it is always returned — across all worlds
     * and players.
     * Otherwise, biome cycling works per‑player based on break count.
     */
    public static String getCurrentBiomeName(Level world, UUID uuid) {
        if (world instanceof ServerLevel serverLevel && serverLevel.getServer() != null) {
            StateSaverAndLoader state = StateSaverAndLoader.getServerState(serverLevel.getServer());
            // Disabled cycling returns null before the forced biome is consulted, so a forced
            // biome has no effect then. Outside a server world the config is not read, so a forced
            // biome is still returned.
            if (!state.getConfig().isBiomeCyclingEnabled()) {
                return null;
            }
        }

        if (forcedBiome != null && !forcedBiome.isBlank()) {
            return forcedBiome;
        }

        if (world instanceof ServerLevel serverLevel && serverLevel.getServer() != null) {
            StateSaverAndLoader state = StateSaverAndLoader.getServerState(serverLevel.getServer());
            int interval = Math.max(1, state.getConfig().getBiomeSwitchInterval());
            long breaks = state.getPlayerBlockBreaks(uuid);
            List<String> biomes = getAvailableBiomes();
            // The biome advances once per interval of breaks and wraps around the list. With an
            // interval of 50 and 130 breaks, 130 / 50 = 2, which selects "desert".
            int index = (int) ((breaks / interval) % biomes.size());
            return biomes.get(index);
        }

        return null;
    }

    /** Forces a specific biome palette immediately. Pass null/empty/blank to reset. */
    public static void setForcedBiome(String biome) {
        if (biome == null || biome.isBlank()) {
            // The check in getCurrentBiomeName treats blank as unset.
            forcedBiome = "";
        } else {
            // Names are stored lowercase to match the keys of the biome table.
            forcedBiome = biome.toLowerCase();
        }
    }

    /** List of supported biome names. */
    public static List<String> getAvailableBiomes() {
        return List.of(
            "plains", "forest", "desert", "jungle",
            "taiga", "swamp", "savanna", "snowy"
        );
    }

    // --- Biome table -------------------------------------------------------

    private static Map<String, List<Block>> createBiomeBlocks() {
        Map<String, List<Block>> map = new HashMap<>();
        map.put("plains", List.of(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.OAK_LOG, Blocks.DANDELION, Blocks.POPPY));
        map.put("forest", List.of(Blocks.OAK_LOG, Blocks.BIRCH_LOG, Blocks.OAK_LEAVES, Blocks.BIRCH_LEAVES, Blocks.PODZOL));
        map.put("desert", List.of(Blocks.SAND, Blocks.SANDSTONE, Blocks.RED_SAND, Blocks.CACTUS, Blocks.DEAD_BUSH));
        map.put("jungle", List.of(Blocks.JUNGLE_LOG, Blocks.JUNGLE_LEAVES, Blocks.BAMBOO, Blocks.VINE, Blocks.MELON));
        map.put("taiga", List.of(Blocks.SPRUCE_LOG, Blocks.SPRUCE_LEAVES, Blocks.PODZOL, Blocks.SNOW_BLOCK, Blocks.SWEET_BERRY_BUSH));
        map.put("swamp", List.of(Blocks.MANGROVE_LOG, Blocks.MANGROVE_ROOTS, Blocks.MUD, Blocks.LILY_PAD, Blocks.VINE));
        map.put("savanna", List.of(Blocks.ACACIA_LOG, Blocks.ACACIA_LEAVES, Blocks.COARSE_DIRT, Blocks.GRASS_BLOCK, Blocks.HAY_BLOCK));
        map.put("snowy", List.of(Blocks.SNOW_BLOCK, Blocks.ICE, Blocks.PACKED_ICE, Blocks.SPRUCE_LOG, Blocks.GRAVEL));
        return map;
    }

    // --- Custom pool and dictionary ------------------------------------------

    /** One block of the dictionary: the player's live chance of it, or why it is locked. */
    public record DictEntry(Block block, double chance, long unlockBreaks, boolean unlocked, boolean disabled,
                            String category, float hardness, String lockReason) {}

    /** Whether the custom table's blocks replace the built-in pools. */
    public static boolean isCustomPoolActive() {
        return DropTables.customBlocksActive();
    }

    /** The state a chosen block is placed in. */
    public static BlockState placementState(Block block) {
        return block.defaultBlockState();
    }

    /** Whether the block can stand as the OneBlock without support below. */
    public static boolean isSpawnableBlock(Block block) {
        return !isUnsafeWithoutSupport(block);
    }

    /**
     * Every block the player's pool can produce with their live chance: the custom pool's rows, or
     * the built-in pools with the locked ones at 0%. A block in several pools sums its chances.
     */
    public static List<DictEntry> dictionary(Level world, UUID uuid) {
        StateSaverAndLoader state = world instanceof ServerLevel serverLevel && serverLevel.getServer() != null
                ? StateSaverAndLoader.getServerState(serverLevel.getServer()) : null;
        long breaks = state != null ? state.getPlayerBlockBreaks(uuid) : 0;
        String biome = BiomeEngine.activeId(world, uuid);
        Map<Block, DictEntry> out = new LinkedHashMap<>();
        List<DropTables.ResolvedBlock> custom = customPool(biome);
        if (!custom.isEmpty()) {
            List<DropTables.ResolvedBlock> live = DropTables.spawnableBlocks(custom, breaks, biome);
            double total = live.stream().mapToDouble(DropTables.ResolvedBlock::weight).sum();
            for (DropTables.ResolvedBlock e : custom) {
                boolean on = live.contains(e);
                String reason = on || DropTables.isDisabled(e.block()) ? null
                        : e.minBreaks() > breaks ? lockedUntil(breaks, e.minBreaks()) : "Only in " + BiomeEngine.names(e.biomes());
                put(out, new DictEntry(e.block(), on ? e.weight() / total : 0, e.minBreaks(), on,
                        DropTables.isDisabled(e.block()), "Custom table", hardness(e.block()), reason));
            }
            return new ArrayList<>(out.values());
        }
        // Disabled and (unless allowed) falling blocks are redrawn, so their share goes to the rest.
        boolean allowFalling = state != null && state.getConfig().areFallingBlockDropsEnabled();
        List<WeightedPool> pools = pools(world, uuid, state, breaks);
        double total = 0;
        for (WeightedPool pool : pools) {
            for (Block b : pool.blocks()) {
                if (pool.lockReason() == null && spawns(b, allowFalling)) total += (double) pool.weight() / pool.blocks().size();
            }
        }
        for (WeightedPool pool : pools) {
            for (Block b : pool.blocks()) {
                boolean on = pool.lockReason() == null && spawns(b, allowFalling) && total > 0;
                String reason = pool.lockReason() != null || allowFalling || !(b instanceof FallingBlock)
                        ? pool.lockReason() : "Falling blocks are turned off";
                put(out, new DictEntry(b, on ? (double) pool.weight() / pool.blocks().size() / total : 0, pool.unlockAt(),
                        reason == null, DropTables.isDisabled(b), pool.category(), hardness(b), reason));
            }
        }
        return new ArrayList<>(out.values());
    }

    /** The active biome's own blocks, else the custom table's while it is on; empty for the built-in pools. */
    private static List<DropTables.ResolvedBlock> customPool(String biome) {
        List<DropTables.ResolvedBlock> own = DropTables.resolveBlocks(BiomeEngine.blockOverride(biome));
        if (!own.isEmpty()) return own;
        return DropTables.customBlocksActive() ? DropTables.customBlocks() : List.of();
    }

    /** The block's boost in the active biome, 1 when it has none. */
    private static double boost(Map<String, Double> boosts, Block block) {
        return boosts.getOrDefault(BuiltInRegistries.BLOCK.getKey(block).toString(), 1.0);
    }

    /** Null once the breaks reach the threshold, else the reason the pool is locked. */
    static String lockedUntil(long breaks, long at) {
        return breaks >= at ? null : "Unlocks at " + String.format("%,d", at) + " total breaks";
    }

    private static boolean spawns(Block block, boolean allowFalling) {
        return !DropTables.isDisabled(block) && (allowFalling || !(block instanceof FallingBlock));
    }

    private static float hardness(Block block) {
        return block.defaultBlockState().getDestroySpeed(null, null);
    }

    /** A block listed twice sums its chances and shows the first entry it is reachable from. */
    private static void put(Map<Block, DictEntry> out, DictEntry e) {
        out.merge(e.block(), e, (a, b) -> {
            DictEntry keep = a.unlocked() || !b.unlocked() ? a : b;
            return new DictEntry(keep.block(), a.chance() + b.chance(), keep.unlockBreaks(), keep.unlocked(),
                    keep.disabled(), keep.category(), keep.hardness(), keep.lockReason());
        });
    }

    // --- Weighted pool -----------------------------------------------------

    /**
     * A category of blocks with its weight; lockReason is null while the pool is reached, and
     * unlockAt is the break count that reaches it (-1 when breaks alone do not).
     */
    private record WeightedPool(List<Block> blocks, int weight, String category, long unlockAt, String lockReason) {
        /**
         * An empty or null list becomes stone, so randomBlock never calls nextInt with 0. A
         * negative weight becomes 0, so it cannot lower the total.
         */
        private WeightedPool {
            if (blocks == null || blocks.isEmpty()) {
                blocks = List.of(Blocks.STONE);
            }
            if (weight < 0) {
                weight = 0;
            }
        }

        /** Each block weighs its boost (1 unboosted); without boosts the draw is uniform. */
        private Block randomBlock(RandomSource random, Map<String, Double> boosts) {
            if (boosts.isEmpty()) return blocks.get(random.nextInt(blocks.size()));
            double roll = random.nextDouble() * blocks.stream().mapToDouble(b -> boost(boosts, b)).sum();
            for (Block b : blocks) {
                roll -= boost(boosts, b);
                if (roll < 0) return b;
            }
            return blocks.get(blocks.size() - 1);
        }
    }
}
