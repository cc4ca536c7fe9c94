package lynk.oneblock.events;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.WaveConfig;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.server.ServerReference;
import lynk.oneblock.util.RandomBlockUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Per-player block lock shield: during a wave, the player's OneBlock is replaced by the
 * configured lock block, either for a number of seconds or until the wave is cleared.
 * When the lock ends the block is restored to a fresh random block.
 */
public final class OneBlockLock {
    private OneBlockLock() {}

    /**
     * A shielded block: {@code expiresAtGameTime} for a timed shield or
     * {@link Long#MAX_VALUE}/{@code untilCleared} for a "lock until the wave
     * is defeated" shield that only ends via {@link #unlock}. The expiry comparison in
     * {@link #tick} never fires for the until-cleared case.
     */
    private record Lock(BlockPos pos, long expiresAtGameTime, boolean untilCleared) {}

    /** player uuid -> active lock. One entry per player at most. */
    private static final Map<UUID, Lock> ACTIVE = new ConcurrentHashMap<>();

    /** The configured lock block (resolved from {@code Lock.block}), or bedrock if unset or invalid. */
    public static Block lockBlock() {
        WaveConfig.Lock cfg = DropTables.waves().lock;
        Block b = cfg == null ? null : DropTables.lookupBlock(cfg.block);
        return b == null ? Blocks.BEDROCK : b;
    }

    /** {@code true} iff {@code block} is the configured shield block. */
    public static boolean isLockBlock(Block block) {
        // This compares against the currently configured block, so changing the config changes
        // what counts as a lock block.
        return block != null && block == lockBlock();
    }

    /** {@code true} when the lock-shield feature is enabled in config. */
    public static boolean enabled() {
        WaveConfig.Lock cfg = DropTables.waves().lock;
        return cfg != null && cfg.enabled;
    }

    /** {@code true} while {@code uuid}'s block is currently shielded. */
    public static boolean isLocked(UUID uuid) {
        return uuid != null && ACTIVE.containsKey(uuid);
    }

    /**
     * Shield {@code uuid}'s block at {@code pos} — swap it to {@link #lockBlock()} for
     * {@code seconds}, or until it is explicitly unlocked when {@code seconds <= 0}.
     * A no-op if the feature is disabled or the player is already shielded.
     */
    public static void lock(ServerLevel world, UUID uuid, BlockPos pos, int seconds) {
        if (world == null || uuid == null || pos == null || !enabled()) return;
        // There is at most one lock per player. A second call while shielded is ignored and keeps
        // the first position and expiry.
        if (ACTIVE.containsKey(uuid)) return;

        boolean untilCleared = seconds <= 0;
        // Game time advances 20 ticks per second, and the 20L keeps the product in long
        // arithmetic. For example, 30 seconds at game time 1000 gives an expiry of 1600.
        // Until-cleared locks use Long.MAX_VALUE so no game time ever reaches them.
        long expiry = untilCleared ? Long.MAX_VALUE : world.getGameTime() + seconds * 20L;
        // The entry is recorded before the block is swapped, so isLocked and isAnyLockAt already
        // report true when the lock block is placed.
        ACTIVE.put(uuid, new Lock(pos.immutable(), expiry, untilCleared));
        world.setBlock(pos, lockBlock().defaultBlockState(), Block.UPDATE_ALL);

        WaveConfig.Lock cfg = DropTables.waves().lock;
        if (cfg != null && cfg.message) {
            ServerPlayer player = world.getServer().getPlayerList().getPlayer(uuid);
            if (player != null) {
                player.sendSystemMessage(Component.literal(untilCleared
                        ? "§e[OneBlock] §7Your block is locked until the wave is cleared."
                        : "§e[OneBlock] §7Your block is locked for §c" + seconds + "s§7 — survive the wave!"));
            }
        }
    }

    /**
     * End {@code uuid}'s shield early and restore the block now rather than waiting
     * for the timed expiry. A no-op if the player isn't shielded.
     */
    public static void unlock(ServerLevel world, UUID uuid) {
        // Removing first ends the lock even when world is null. In that case the block is not
        // restored.
        Lock lock = ACTIVE.remove(uuid);
        if (lock == null || world == null) return;
        restore(world, uuid, lock.pos());
        WaveConfig.Lock cfg = DropTables.waves().lock;
        if (cfg != null && cfg.message) {
            ServerPlayer player = world.getServer().getPlayerList().getPlayer(uuid);
            if (player != null) player.sendSystemMessage(Component.literal("§a[OneBlock] §7Your block is unlocked."));
        }
    }

    /** Expire due timed locks and restore their blocks in {@code world}. */
    public static void tick(ServerLevel world) {
        if (ACTIVE.isEmpty() || world == null || world.getServer() == null) return;
        long now = world.getGameTime();
        // ConcurrentHashMap iterators tolerate the removal below, so entries can be dropped
        // mid-loop without a ConcurrentModificationException.
        for (var e : ACTIVE.entrySet()) {
            Lock lock = e.getValue();
            // Until-cleared locks are skipped here. Only unlock ends them. An expired lock whose
            // block is unloaded is kept until the block is loaded again and can be restored.
            if (lock.untilCleared() || now < lock.expiresAtGameTime() || !world.isLoaded(lock.pos())) continue;
            ACTIVE.remove(e.getKey());
            restore(world, e.getKey(), lock.pos());
            WaveConfig.Lock cfg = DropTables.waves().lock;
            if (cfg != null && cfg.message) {
                ServerPlayer player = world.getServer().getPlayerList().getPlayer(e.getKey());
                if (player != null) player.sendSystemMessage(Component.literal("§a[OneBlock] §7Your block is unlocked."));
            }
        }
    }

    /** Clear all active locks, restoring their blocks. */
    public static void clear() {
        MinecraftServer server = ServerReference.get();
        // OneBlocks are in the overworld. Without a running server the entries are only dropped.
        for (UUID uuid : ACTIVE.keySet()) unlock(server == null ? null : server.overworld(), uuid);
    }

    /** Swap the shield block back to a fresh random block (only if it's still there). */
    private static void restore(ServerLevel world, UUID uuid, BlockPos pos) {
        // Unloaded positions are skipped. Callers have already removed the entry by then, so the
        // lock block stays as it is.
        if (!world.isLoaded(pos)) return;
        // Only the configured lock block is replaced. If something else already changed the block,
        // it is left alone.
        if (!isLockBlock(world.getBlockState(pos).getBlock())) return; // already transformed / reset
        Block next = RandomBlockUtil.getRandomSolidBlock(world, uuid, world.getRandom(), pos);
        world.setBlock(pos, RandomBlockUtil.placementState(next), Block.UPDATE_ALL);
    }

    /**
     * Lock duration for a wave: the wave's own {@code Definition.lockSeconds} override
     * when set, else the global {@code Lock.seconds} default. A {@code 0} (either here
     * or in the config) means "lock until the wave is cleared". Negative inputs clamp
     * to {@code 0}.
     */
    public static int secondsFor(Integer definitionOverride) {
        WaveConfig.Lock cfg = DropTables.waves().lock;
        // A per-wave override wins even when it is 0, which means "until cleared". Negative values
        // clamp to 0.
        if (definitionOverride != null) return Math.max(0, definitionOverride);
        // Without any lock config, the default is 30 seconds.
        return cfg == null ? 30 : Math.max(0, cfg.seconds);
    }

    /** Is {@code uuid}'s active lock at {@code pos}? */
    public static boolean isLockedAt(UUID uuid, BlockPos pos) {
        Lock lock = ACTIVE.get(uuid);
        return lock != null && pos != null && lock.pos().equals(pos);
    }

    /** Is {@code pos} holding any active lock, regardless of owner? */
    public static boolean isAnyLockAt(BlockPos pos) {
        if (pos == null) return false;
        for (Lock lock : ACTIVE.values()) {
            if (lock.pos().equals(pos)) return true;
        }
        return false;
    }

    /** The player's OneBlock position from {@code state}, or {@code null} when state is missing. */
    public static BlockPos oneBlockOf(StateSaverAndLoader state, UUID uuid) {
        return state == null ? null : state.getOneBlockPos(uuid);
    }
}
