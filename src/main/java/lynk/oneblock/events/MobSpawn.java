package lynk.oneblock.events;

import java.util.List;
import java.util.UUID;

import lynk.oneblock.dialog.OneBlockDialog;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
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

    private MobSpawn() {}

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
            center = new BlockPos(0, 64, 0);
        }

        // The armed check above makes this at least 1.
        int waveSize = Math.max(1, calculateWaveSize(state, uuid));
        long breaks = state.getPlayerBlockBreaks(uuid);
        // The threshold is inclusive: from the 2500th break on, the late roster applies.
        List<EntityType<? extends LivingEntity>> pool = breaks >= 2500 ? LATE_WAVE : EARLY_WAVE;

        // The radius is floored at 2. With radius 2, nextInt(5) - 2 gives offsets -2..2, a 5×5
        // square rather than a disk.
        int radius = Math.max(2, state.getConfig().getHostileMobSpawnRadius());

        // Announce the incoming wave to the player
        ServerPlayer waveTarget = sw.getServer().getPlayerList().getPlayer(uuid);
        if (waveTarget != null) {
            OneBlockDialog.sendWaveIncomingMessage(waveTarget, waveSize);
        }

        for (int i = 0; i < waveSize; i++) {
            EntityType<? extends LivingEntity> type = pool.get(sw.getRandom().nextInt(pool.size()));
            LivingEntity entity = type.create(sw, EntitySpawnReason.EVENT);
            if (entity != null) {
                int dx = sw.getRandom().nextInt(radius * 2 + 1) - radius;
                int dz = sw.getRandom().nextInt(radius * 2 + 1) - radius;
                double x = center.getX() + 0.5 + dx;
                // Mobs spawn one block above the centre, with no check for free space.
                double y = center.getY() + 1;
                double z = center.getZ() + 0.5 + dz;
                entity.setPos(x, y, z);
                // The mob is registered whether or not the level accepted it.
                sw.addFreshEntity(entity);
                // Track this wave mob so WaveTracker can detect when all are dead
                WaveTracker.registerWaveMob(uuid, entity.getUUID(), waveSize);
            }
        }

        // Disarming here makes later calls return early until setMobSpawn arms a new wave.
        state.setMobSpawnSet(uuid, false);
        state.setPendingMobCount(uuid, 0);
        state.setBreaksTillSpawn(uuid, 0);
        state.setDirty();
    }
}
