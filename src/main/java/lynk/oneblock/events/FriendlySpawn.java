/*
 * Spawns a wave of passive visitors around a OneBlock and announces the count to every player on
 * the server. A 3×3 water check on the layer under the block decides whether fish and other water
 * mobs can join, and the land and water counts are split from one random total of one to six. Land
 * mobs come from a pool that repeats each type by its configured category weight, or from the
 * custom friendly table when that is active, which also leaves no water mobs. Land spots are
 * sampled inside a circle on the OneBlock's layer, and water spots on the pond's surface plane.
 */
package lynk.oneblock.events;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lynk.oneblock.biome.BiomeEngine;
import lynk.oneblock.config.OneBlockConfig;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Spawns passive mobs around a OneBlock, with aquatic mobs added when the block sits over a 3×3 pond.
 */
public final class FriendlySpawn {

    /** Maximum number of mobs per friendly spawn (land and aquatic combined). */
    private static final int MAX_PASSIVE_SIZE = 6;

    /** A land visitor with its Animal Spawn Control weight and category. */
    public record PassiveEntry(EntityType<?> type, int weight, String category) {}

    private FriendlySpawn() {}

    /**
     * Does nothing outside a server level. Config and break counts are read from the server's
     * saved state, so the owner's progress only matters for the custom table's draws.
     */
    public static void spawn(Level world, BlockPos oneBlockPos, UUID owner) {
        if (!(world instanceof ServerLevel sw)) {
            return;
        }
        // The pond is checked and water mobs are placed on the layer directly below the OneBlock,
        // while land mobs use the OneBlock's own layer.
        BlockPos surfaceCenter = oneBlockPos.below();

        RandomSource rnd = sw.getRandom();
        boolean hasWaterPool = hasWaterPool3x3(sw, surfaceCenter);

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(sw.getServer());
        OneBlockConfig config = state.getConfig();
        List<EntityType<?>> landPool = getPassivePool(config);
        List<EntityType<?>> aquaticPool = hasWaterPool ? getAquaticPool() : List.of();
        if (DropTables.customFriendlyMobsActive()) {
            // The custom table replaces both pools: one weighted draw per possible visitor.
            long breaks = state.getPlayerBlockBreaks(owner);
            landPool = new ArrayList<>();
            aquaticPool = List.of();
            // Each draw adds one entry, so later picks favour repeated draws: cow, cow, pig gives
            // cow a 2 in 3 chance. Null draws are dropped, and if all six are null the land pool
            // stays empty and no land mob spawns.
            for (int i = 0; i < MAX_PASSIVE_SIZE; i++) {
                EntityType<?> type = DropTables.pickCustomMob(DropTables.customFriendlyMobs(), rnd, breaks, BiomeEngine.activeId(sw, owner));
                if (type != null) landPool.add(type);
            }
        } else if (hasWaterPool) {
            // Disabled mobs are left out, as in the land pool.
            aquaticPool.removeIf(DropTables::isMobDisabled);
        }

        int total = 1 + rnd.nextInt(MAX_PASSIVE_SIZE); // 1–6
        int waterCount = 0;
        int landCount = total;
        if (hasWaterPool && !aquaticPool.isEmpty()) {
            // At least one aquatic mob; roughly half of the total go to the water
            waterCount = Math.max(1, total / 2);
            // Example: total 5 gives water 2 and land 3; total 1 gives water 1 and land 0, so the
            // land wave is skipped.
            landCount = total - waterCount;
        }

        int spawnRadius = config.getFriendlyMobSpawnRadius();
        int spawned = 0;
        // An empty pool is skipped because picking an index needs a positive size.
        if (landCount > 0 && !landPool.isEmpty()) {
            spawned += spawnWave(sw, oneBlockPos, landPool, landCount, spawnRadius, 10);
        }
        // Only positive when the aquatic pool was non-empty, so the aquatic wave always has types
        // to pick.
        if (waterCount > 0) {
            spawned += spawnAquaticWave(sw, surfaceCenter, aquaticPool, waterCount, 3, 20, rnd);
        }

        // The wording depends only on the pond check, and the message goes to every online player.
        if (spawned > 0) {
            String msg = hasWaterPool
                    ? "§b[OneBlock] Aquatic & friendly visitors: §e" + spawned + "§7 entities."
                    : "§a[OneBlock] Friendly wave: §e" + spawned + "§7 entities.";
            sw.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal(msg), false);
        }
    }

    /**
     * Each type appears in the list "weight" times, so a uniform index pick gives probability
     * weight / list size. Example: farm weight 3 and every other weight 1 gives 12 + 18 = 30
     * entries, so chicken has a 3 in 30 chance. Disabled mobs are left out.
     */
    private static List<EntityType<?>> getPassivePool(OneBlockConfig config) {
        List<EntityType<?>> pool = new ArrayList<>();
        for (PassiveEntry e : passiveEntries(config)) {
            if (!DropTables.isMobDisabled(e.type())) addWeighted(pool, e.type(), e.weight());
        }
        return pool;
    }

    /** The land visitors with their category weights. */
    public static List<PassiveEntry> passiveEntries(OneBlockConfig config) {
        // Every entry is listed, disabled mobs included; filtering happens in getPassivePool.
        List<PassiveEntry> pool = new ArrayList<>();
        
        // Farm Animals - food sources
        pool.add(new PassiveEntry(EntityType.CHICKEN, config.getFarmAnimalWeight(), "Farm Animals"));
        pool.add(new PassiveEntry(EntityType.SHEEP, config.getFarmAnimalWeight(), "Farm Animals"));
        pool.add(new PassiveEntry(EntityType.COW, config.getFarmAnimalWeight(), "Farm Animals"));
        pool.add(new PassiveEntry(EntityType.PIG, config.getFarmAnimalWeight(), "Farm Animals"));
        
        // Resource Animals - For materials
        pool.add(new PassiveEntry(EntityType.MOOSHROOM, config.getResourceAnimalWeight(), "Resource Animals"));
        pool.add(new PassiveEntry(EntityType.BEE, config.getResourceAnimalWeight(), "Resource Animals"));
        pool.add(new PassiveEntry(EntityType.GOAT, config.getResourceAnimalWeight(), "Resource Animals"));
        
        // Mounts
        pool.add(new PassiveEntry(EntityType.HORSE, config.getMountAnimalWeight(), "Mount Animals"));
        pool.add(new PassiveEntry(EntityType.DONKEY, config.getMountAnimalWeight(), "Mount Animals"));
        pool.add(new PassiveEntry(EntityType.CAMEL, config.getMountAnimalWeight(), "Mount Animals"));
        pool.add(new PassiveEntry(EntityType.LLAMA, config.getMountAnimalWeight(), "Mount Animals"));
        pool.add(new PassiveEntry(EntityType.MULE, config.getMountAnimalWeight(), "Mount Animals"));
        
        // Pets and Domestic
        pool.add(new PassiveEntry(EntityType.CAT, config.getPetAnimalWeight(), "Pet Animals"));
        pool.add(new PassiveEntry(EntityType.WOLF, config.getPetAnimalWeight(), "Pet Animals"));
        pool.add(new PassiveEntry(EntityType.PARROT, config.getPetAnimalWeight(), "Pet Animals"));
        
        // Utility Mobs
        pool.add(new PassiveEntry(EntityType.ALLAY, config.getUtilityAnimalWeight(), "Utility Animals"));
        pool.add(new PassiveEntry(EntityType.IRON_GOLEM, config.getUtilityAnimalWeight(), "Utility Animals"));
        pool.add(new PassiveEntry(EntityType.SNOW_GOLEM, config.getUtilityAnimalWeight(), "Utility Animals"));
        
        // Rare Animals
        pool.add(new PassiveEntry(EntityType.FOX, config.getRareAnimalWeight(), "Rare Animals"));
        pool.add(new PassiveEntry(EntityType.PANDA, config.getRareAnimalWeight(), "Rare Animals"));
        pool.add(new PassiveEntry(EntityType.TURTLE, config.getRareAnimalWeight(), "Rare Animals"));
        pool.add(new PassiveEntry(EntityType.RABBIT, config.getRareAnimalWeight(), "Rare Animals"));
        
        return pool;
    }
    
    private static void addWeighted(List<EntityType<?>> pool, EntityType<?> type, int weight) {
        // A weight of zero or less adds nothing, so that type can never be picked.
        for (int i = 0; i < weight; i++) {
            pool.add(type);
        }
    }

    /** The aquatic visitors. */
    public static List<EntityType<?>> aquaticTypes() {
        // Returns a new list on each call, without removing disabled mobs.
        return getAquaticPool();
    }

    /** Water mobs used when a pond surrounds the OneBlock. */
    private static List<EntityType<?>> getAquaticPool() {
        // Built as a new mutable list each time so the removeIf in spawn never changes a shared
        // list.
        return new ArrayList<>(List.of(
                EntityType.COD,
                EntityType.SALMON,
                EntityType.TROPICAL_FISH,
                EntityType.PUFFERFISH,
                EntityType.SQUID,
                EntityType.GLOW_SQUID,
                EntityType.AXOLOTL,
                EntityType.TADPOLE,
                EntityType.DOLPHIN,
                EntityType.FROG));
    }

    /** True if the full 3×3 footprint at {@code center} height is water (source or flowing). */
    private static boolean hasWaterPool3x3(ServerLevel world, BlockPos center) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = new BlockPos(center.getX() + dx, center.getY(), center.getZ() + dz);
                // Any cell whose fluid is not water, such as air or a solid block, ends the check
                // early with false.
                if (!world.getBlockState(p).getFluidState().is(FluidTags.WATER)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int spawnWave(ServerLevel sw, BlockPos center, List<EntityType<?>> pool,
            int count, int radius, int tries) {
        RandomSource rnd = sw.getRandom();
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // Uniform index over the weighted list, so repeated entries raise a type's chance.
            EntityType<?> type = pool.get(rnd.nextInt(pool.size()));
            // pickSurface falls back to the centre itself, so a position is always available here.
            BlockPos pos = pickSurface(sw, center, radius, tries, rnd);
            if (pos == null) {
                pos = center;
            }
            // A type the level cannot create is skipped and not counted.
            Entity e = type.create(sw, EntitySpawnReason.EVENT);
            if (e != null) {
                // Centred on the block in X and Z with feet at the block's base.
                e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                // Only entities the level accepted are counted toward the broadcast total.
                if (sw.addFreshEntity(e)) {
                    spawned++;
                }
            }
        }
        return spawned;
    }

    /** Spawns in water cells on the pond surface plane, picking a random X/Z on each attempt. */
    private static int spawnAquaticWave(ServerLevel sw, BlockPos surfaceCenter,
            List<EntityType<?>> pool, int count, int halfExtent, int maxTries, RandomSource rnd) {
        int spawned = 0;
        // Every attempt stays on the pond's plane; only X and Z vary.
        int y = surfaceCenter.getY();
        for (int i = 0; i < count; i++) {
            EntityType<?> type = pool.get(rnd.nextInt(pool.size()));
            BlockPos waterPos = null;
            // With a half-extent of 3 the search covers a 7×7 square around the pond centre, up to
            // 20 random tries per mob.
            for (int t = 0; t < maxTries; t++) {
                int x = surfaceCenter.getX() + rnd.nextIntBetweenInclusive(-halfExtent, halfExtent);
                int z = surfaceCenter.getZ() + rnd.nextIntBetweenInclusive(-halfExtent, halfExtent);
                BlockPos p = new BlockPos(x, y, z);
                if (sw.getBlockState(p).getFluidState().is(FluidTags.WATER)) {
                    waterPos = p;
                    break;
                }
            }
            // The pond centre was confirmed as water before any water mob is requested, so it
            // serves as the fallback.
            if (waterPos == null) {
                waterPos = surfaceCenter;
            }
            Entity e = type.create(sw, EntitySpawnReason.EVENT);
            if (e != null) {
                // Raised slightly above the block base of the water cell.
                e.setPos(waterPos.getX() + 0.5, waterPos.getY() + 0.2, waterPos.getZ() + 0.5);
                if (sw.addFreshEntity(e)) {
                    spawned++;
                }
            }
        }
        return spawned;
    }

    private static BlockPos pickSurface(ServerLevel world, BlockPos center, int radius, int tries, RandomSource rnd) {
        // Samples the bounding square and rejects points outside the circle; rejected samples
        // still use up a try.
        for (int t = 0; t < tries; t++) {
            int dx = rnd.nextIntBetweenInclusive(-radius, radius);
            int dz = rnd.nextIntBetweenInclusive(-radius, radius);
            // Example with radius 3: offset (2, 2) gives 8 ≤ 9 and is kept, while (3, 1) gives 10
            // and is rejected.
            if (dx * dx + dz * dz <= radius * radius) {
                BlockPos p = center.offset(dx, 0, dz);
                // An air cell on the OneBlock's layer is used as it is.
                if (world.isEmptyBlock(p)) {
                    return p;
                }
                // Otherwise the cell one block higher is tried, so a mob can stand on a solid
                // block at that layer.
                if (world.isEmptyBlock(p.above())) {
                    return p.above();
                }
            }
        }
        // After all tries fail, the OneBlock's own position is returned.
        return center;
    }
}
