package lynk.oneblock.events;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lynk.oneblock.dialog.OneBlockDialog;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Tracks active mob waves per player and fires a completion event when the last mob is gone.
 *
 * Usage:
 *   - Call {@link #registerWaveMob(UUID, UUID, int)} when spawning each wave mob.
 *   - Call {@link #onWaveMobDeath(ServerLevel, LivingEntity, UUID)} when a wave mob dies.
 *   - Call {@link #tick(ServerLevel)} periodically to drop dead or removed entities.
 */
public class WaveTracker {

    /** playerUUID → set of entity UUIDs belonging to the active wave */
    private static final Map<UUID, Set<UUID>> activeWaveMobs = new ConcurrentHashMap<>();

    /** playerUUID → wave size (last registered value, kept until wave clears) */
    private static final Map<UUID, Integer> waveSizes = new ConcurrentHashMap<>();

    /**
     * Record a mob that is part of the current wave.
     *
     * @param playerUuid    the player whose OneBlock triggered the wave
     * @param mobUuid       the spawned entity's UUID
     * @param totalWaveSize the total size of the wave (reported when the wave is cleared)
     */
    public static void registerWaveMob(UUID playerUuid, UUID mobUuid, int totalWaveSize) {
        // The first mob of a wave creates the set. Later mobs for the same player join it.
        activeWaveMobs.computeIfAbsent(playerUuid, k -> ConcurrentHashMap.newKeySet()).add(mobUuid);
        // This is overwritten on every registration. The spawner passes the same size for every
        // mob of one wave.
        waveSizes.put(playerUuid, totalWaveSize);
    }

    /**
     * Call when a mob dies.
     * If the mob was part of a wave, this checks if the entire wave is now clear.
     *
     * @param world      the current server level
     * @param mob        the entity that just died
     * @param playerUuid the player associated with the wave
     */
    public static void onWaveMobDeath(ServerLevel world, LivingEntity mob, UUID playerUuid) {
        Set<UUID> waveMobs = activeWaveMobs.get(playerUuid);
        // A player with no tracked wave is a no-op.
        if (waveMobs == null) return;

        waveMobs.remove(mob.getUUID());

        // A UUID that is not in the set removes nothing, yet still triggers completion if the set
        // is already empty.
        if (waveMobs.isEmpty()) {
            onWaveCompleted(world, playerUuid);
        }
    }

    private static void onWaveCompleted(ServerLevel world, UUID playerUuid) {
        // Tracking is removed before the config and online checks, so the wave clears even when no
        // feedback is sent.
        activeWaveMobs.remove(playerUuid);
        Integer waveSize = waveSizes.remove(playerUuid);
        // OneBlocks are in the overworld, whichever level saw the wave clear.
        OneBlockLock.unlock(world.getServer().overworld(), playerUuid);

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(world.getServer());
        if (!state.getConfig().isWaveCompletionFeedback()) return;

        ServerPlayer player = world.getServer().getPlayerList().getPlayer(playerUuid);
        if (player == null) return;

        // Send wave-cleared notification
        OneBlockDialog.sendWaveClearedMessage(player, waveSize != null ? waveSize : 0);

        // Play a distinctive completion sound + particle burst if visual effects are enabled
        if (state.getConfig().isVisualEffectsEnabled()) {
            world.playSound(null, player.blockPosition(),
                    SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.0f);

            // Celebratory particle burst above the player
            world.sendParticles(
                    ParticleTypes.TOTEM_OF_UNDYING,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    30, 0.5, 0.5, 0.5, 0.1);
        }
    }

    /**
     * Manually clear wave tracking for a player.
     */
    public static void clearWave(UUID playerUuid) {
        activeWaveMobs.remove(playerUuid);
        waveSizes.remove(playerUuid);
    }

    /**
     * Periodic cleanup: remove entity UUIDs that are no longer alive in the world.
     * Handles mobs that despawn rather than die.
     */
    public static void tick(ServerLevel world) {
        // Entities are looked up in every level of the server, since this runs once per level. A
        // mob found in none of them counts as gone and is dropped.
        activeWaveMobs.forEach((playerUuid, mobUuids) -> {
            mobUuids.removeIf(mobUuid -> {
                Entity entity = null;
                for (ServerLevel level : world.getServer().getAllLevels()) {
                    if (entity == null) entity = level.getEntity(mobUuid);
                }
                return entity == null || !entity.isAlive();
            });

            if (mobUuids.isEmpty()) {
                // Completion removes the entry from the map while iterating it, which
                // ConcurrentHashMap iteration tolerates.
                onWaveCompleted(world, playerUuid);
            }
        });
    }
}
