/*
 * Every tenth call to onTick, in a OneBlock overworld, casts a ray from each online player's eye.
 * When it hits that player's own OneBlock, the player gets an action-bar line with their break
 * count and biome, plus the wave countdown and difficulty while a wave is pending. The tick
 * counter is static and shared across every call.
 */
package lynk.oneblock.server;

import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.RandomBlockUtil;
import lynk.oneblock.util.WorldTypeValidator;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Periodic tick handler that sends a short OneBlock stats line to every online
 * player when they are looking at their OneBlock.
 * <p>
 * Fires every 10 game ticks.
 * <p>
 * Example output (action bar):
 * <pre>
 * [OneBlock] Breaks: 1247 | Next wave: 53 (NORMAL)
 * </pre>
 */
public final class ServerDebugTicker {
    private static final int PERIOD_TICKS = 10;
    private static int tickCounter = 0;

    private ServerDebugTicker() {}

    public static void register() {
    }

    public static void onTick(MinecraftServer server) {
        if (server == null) {
            return;
        }

        tickCounter++;
        // Fires on multiples of 10: calls 10, 20, 30 and so on.
        if (tickCounter % PERIOD_TICKS != 0) {
            return;
        }

        // The counter advances before this check, so the ten-call rhythm continues even in other
        // world types.
        if (!WorldTypeValidator.isOneBlockWorld(server.overworld())) {
            return;
        }

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Raycast up to 6 blocks from the player's eye
            HitResult hit = player.pick(6.0, 1.0F, false);
            if (hit.getType() != HitResult.Type.BLOCK) {
                continue;
            }

            BlockPos lookedAt = ((BlockHitResult) hit).getBlockPos();
            // Looking at another player's OneBlock shows nothing.
            if (!state.isPlayersOneBlock(player.getUUID(), lookedAt)) {
                continue;
            }

            long totalBreaks = state.getPlayerBlockBreaks(player.getUUID());
            long breaksTillSpawn = state.getBreaksTillSpawn(player.getUUID());
            String biomeName = RandomBlockUtil.getCurrentBiomeName(player.level(), player.getUUID());
            // A null or blank biome name leaves the biome segment out entirely.
            String biomeText = (biomeName == null || biomeName.isBlank()) ? "" : " §7| Biome: §a" + biomeName;

            Component msg;
            // The countdown and difficulty appear only while a wave is scheduled for this player.
            if (state.getMobSpawnSet(player.getUUID())) {
                msg = Component.literal(String.format(
                    "§e[OneBlock] §7Breaks: §b%d §7| Next wave: §c%d §7(§f%s§7)%s",
                    totalBreaks, breaksTillSpawn,
                    player.level().getDifficulty().name(),
                    biomeText
                ));
            } else {
                msg = Component.literal(String.format(
                    "§e[OneBlock] §7Breaks: §b%d%s",
                    totalBreaks,
                    biomeText
                ));
            }

            // Send as action bar (overlay = true)
            player.sendSystemMessage(msg, true);
        }
    }
}
