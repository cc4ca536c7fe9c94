package lynk.oneblock.server;

import java.util.UUID;

import lynk.oneblock.datapack.MultiplayerPackControl;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.RandomBlockUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Periodic safety net that restores a missing OneBlock at tracked islands in loaded chunks.
 * Runs every 10 ticks (0.5 s) to be cheap but responsive.
 */
public final class OneBlockSafety {
    private static final int CHECK_INTERVAL_TICKS = 10;
    /**
     * Static counter advanced only by overworld calls, so checks run every 10 overworld ticks.
     */
    private static int tickCounter = 0;

    private OneBlockSafety() {}

    public static void tick(ServerLevel world) {
        if (world == null || world.getServer() == null) return;
        if (world.dimension() != Level.OVERWORLD) return;

        if (++tickCounter < CHECK_INTERVAL_TICKS) return;
        tickCounter = 0;

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(world.getServer());
        if (MultiplayerPackControl.isEnabled()) {
            state.forEachPlayer((uuid, stats) -> ensureOneBlock(world, state, uuid, stats.oneBlockPos));
        } else {
            // Without multiplayer mode, only the single shared island is checked.
            ensureOneBlock(world, state, new UUID(0L, 0L), state.getOneBlockPos(new UUID(0L, 0L)));
        }
    }

    private static void ensureOneBlock(ServerLevel world, StateSaverAndLoader state, UUID uuid, BlockPos pos) {
        if (pos == null) return;
        // Only check chunks that are actually loaded.
        if (!world.isLoaded(pos)) return;

        BlockState current = world.getBlockState(pos);
        if (!current.isAir()) return;

        // Block is gone — place a new random block for this player.
        world.setBlock(pos, RandomBlockUtil.getRandomSolidBlock(world, uuid, world.getRandom(), pos).defaultBlockState(), Block.UPDATE_ALL);
    }
}
