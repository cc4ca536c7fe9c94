package lynk.oneblock.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lynk.oneblock.biome.BiomeEngine;
import lynk.oneblock.dialog.OneBlockDialog;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Spawns hostile mob waves for a player once a wave has been armed.
 * Pool differs by progress after 2500 breaks.
 */
public final class MobSpawn {

    /** Hostile pool until 2500 breaks: simple mobs. */
    private static final List<EntityType<? extends LivingEntity>> EARLY_WAVE = List.of(
            EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER);

    /** After 2500 breaks: wider roster (includes creeper). */
    private static final List<EntityType<? extends LivingEntity>> LATE_WAVE = List.of(
            EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER,
            EntityType.CREEPER, EntityType.HUSK, EntityType.STRAY);

    /** The wave WaveEngine chose when it was armed, per player, until it spawns. */
    private static final Map<UUID, WaveEngine.Selected> ARMED = new ConcurrentHashMap<>();

    private MobSpawn() {}

    /** The built-in hostile pool at this break count. */
    public static List<EntityType<?>> defaultPoolFor(long breaks) {
        // The threshold is inclusive: from the 2500th break on, the late roster applies.
        return List.copyOf(breaks >= 2500 ? LATE_WAVE : EARLY_WAVE);
    }

    /** Picks the wave being armed and keeps it until it spawns; null means the built-in pools. */
    public static WaveEngine.Selected selectWave(ServerLevel sw, UUID uuid, long breaks) {
        WaveEngine.Selected wave = WaveEngine.select(sw.getServer(), uuid, breaks, sw.getRandom());
        if (wave == null) ARMED.remove(uuid);
        else ARMED.put(uuid, wave);
        return wave;
    }

    /**
     * Arms a one-mob wave for the player and sets the break countdown to five.
     */
    public static void setMobSpawn(Level world, UUID uuid) {
        // Calls on the client level are ignored.
        if (world instanceof ServerLevel serverLevel) {
            StateSaverAndLoader state = StateSaverAndLoader.getServerState(serverLevel.getServer());
            state.setMobSpawnSet(uuid, true);
            state.setBreaksTillSpawn(uuid, 5);
            state.setPendingMobCount(uuid, 1);
            state.setDirty();
        }
    }

    /** Pending mob count (at least one) when a wave is armed, otherwise zero. */
    public static int calculateWaveSize(StateSaverAndLoader state, UUID uuid) {
        // An armed wave whose stored count is zero or negative still yields one mob.
        return state.getMobSpawnSet(uuid) ? Math.max(1, state.getPendingMobCount(uuid)) : 0;
    }

    public static void spawnWaveNow(ServerLevel sw, UUID uuid) {
        spawnWaveNow(sw, uuid, null);
    }

    /**
     * Spawns the armed wave near {@code centerOneBlockPos} when provided.
     * If null, falls back to the stored OneBlock location, and to (0, 64, 0) if none is stored.
     * On PEACEFUL the wave is disarmed without spawning.
     */
    public static void spawnWaveNow(ServerLevel sw, UUID uuid, BlockPos centerOneBlockPos) {
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(sw.getServer());
        if (!state.getMobSpawnSet(uuid)) {
            return;
        }
        // The wave is cleared exactly as after a spawn, so it does not stay armed while the
        // difficulty is peaceful.
        if (sw.getDifficulty() == Difficulty.PEACEFUL) {
            state.setMobSpawnSet(uuid, false);
            state.setPendingMobCount(uuid, 0);
            state.setBreaksTillSpawn(uuid, 0);
            state.setDirty();
            return;
        }

        // Prefer the given position; else the stored OneBlock position
        BlockPos center = centerOneBlockPos != null ? centerOneBlockPos : state.getOneBlockPos(uuid);
        if (center == null) {
            center = new BlockPos(0, StateSaverAndLoader.ONEBLOCK_Y, 0);
        }

        // The armed check above makes this at least 1.
        int waveSize = Math.max(1, calculateWaveSize(state, uuid));
        long breaks = state.getPlayerBlockBreaks(uuid);
        WaveEngine.Selected wave = ARMED.remove(uuid);
        // Disabled mobs never come.
        List<EntityType<?>> pool = new ArrayList<>(defaultPoolFor(breaks));
        pool.removeIf(DropTables::isMobDisabled);

        // The radius is floored at 2. With radius 2, nextInt(5) - 2 gives offsets -2..2, a 5×5
        // square rather than a disk.
        int radius = Math.max(2, state.getConfig().getHostileMobSpawnRadius());

        // Announce the incoming wave to the player
        ServerPlayer waveTarget = sw.getServer().getPlayerList().getPlayer(uuid);
        if (waveTarget != null) {
            OneBlockDialog.sendWaveIncomingMessage(waveTarget, waveSize);
        }

        int tracked = 0;
        for (int i = 0; i < waveSize; ) {
            // The armed wave's pool first, then the custom table's, then the built-in one.
            WaveEngine.Pick pick = wave == null ? null : WaveEngine.pick(wave.hostile(), sw.getRandom());
            EntityType<?> type = pick != null ? pick.type() : null;
            if (type == null && DropTables.customHostileMobsActive()) {
                type = DropTables.pickCustomMob(DropTables.customHostileMobs(), sw.getRandom(), breaks, BiomeEngine.activeId(sw, uuid));
            }
            if (type == null && !pool.isEmpty()) type = pool.get(sw.getRandom().nextInt(pool.size()));
            if (type == null) break;
            for (int n = pick == null ? 1 : WaveEngine.count(pick, sw.getRandom()); n > 0 && i < waveSize; n--, i++) {
                Entity entity = spawnNear(sw, type, center, radius);
                if (entity != null) {
                    // Track this wave mob so WaveTracker can detect when all are dead
                    WaveTracker.registerWaveMob(uuid, entity.getUUID(), waveSize);
                    tracked++;
                }
            }
        }
        // The armed wave's friendly mobs come along and are not part of what must be cleared.
        WaveEngine.Pick friend = wave == null ? null : WaveEngine.pick(wave.friendly(), sw.getRandom());
        for (int n = friend == null ? 0 : WaveEngine.count(friend, sw.getRandom()); n > 0; n--) {
            spawnNear(sw, friend.type(), center, radius);
        }
        // The OneBlock is shielded while the wave runs (when the lock is on).
        if (tracked > 0) OneBlockLock.lock(sw, uuid, center, WaveEngine.lockSeconds(wave));

        // Disarming here makes later calls return early until setMobSpawn arms a new wave.
        state.setMobSpawnSet(uuid, false);
        state.setPendingMobCount(uuid, 0);
        state.setBreaksTillSpawn(uuid, 0);
        state.setDirty();
    }

    /** A mob of the type at a random spot within the radius, one block above the centre; null if none was made. */
    private static Entity spawnNear(ServerLevel sw, EntityType<?> type, BlockPos center, int radius) {
        Entity entity = type.create(sw, EntitySpawnReason.EVENT);
        if (entity != null) {
            int dx = sw.getRandom().nextInt(radius * 2 + 1) - radius;
            int dz = sw.getRandom().nextInt(radius * 2 + 1) - radius;
            double x = center.getX() + 0.5 + dx;
            // Mobs spawn one block above the centre, with no check for free space.
            double y = center.getY() + 1;
            double z = center.getZ() + 0.5 + dz;
            entity.setPos(x, y, z);
            // The caller registers the mob whether or not the level accepted it.
            sw.addFreshEntity(entity);
        }
        return entity;
    }
}
