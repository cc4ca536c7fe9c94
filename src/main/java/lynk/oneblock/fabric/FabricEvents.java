/*
 * Connects the mod's game logic to Fabric server events. Pending dimension resets run before the
 * levels load. Startup refreshes pack controls and state only when the overworld is a OneBlock
 * world, and shutdown clears the dungeon and lock trackers. Breaking is split across two hooks:
 * the cancellable BEFORE hook decides whether a break goes ahead, and with gentle drops enabled it
 * breaks the managed block itself and cancels, while the AFTER hook runs the same onBlockBroken
 * step for breaks that were allowed. Each end of tick drives the per-tick managers, with safety,
 * lock and periodic save work limited to the overworld.
 */
package lynk.oneblock.fabric;

import lynk.oneblock.biome.BiomeVote;
import lynk.oneblock.datapack.MultiplayerPackControl;
import lynk.oneblock.datapack.NoIslandPackControl;
import lynk.oneblock.dialog.OneBlockDialog;
import lynk.oneblock.dungeon.DungeonManager;
import lynk.oneblock.events.OneBlockLock;
import lynk.oneblock.events.WaveTracker;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.server.DimensionResetManager;
import lynk.oneblock.server.GameplayHooks;
import lynk.oneblock.server.OneBlockSafety;
import lynk.oneblock.server.PlayerTabListUpdater;
import lynk.oneblock.server.VoidPackControl;
import lynk.oneblock.util.RandomItemUtil;
import lynk.oneblock.util.VerboseLogger;
import lynk.oneblock.util.WorldTypeValidator;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Registers all Fabric lifecycle, player, and server event callbacks for the OneBlock mod.
 *
 * <ul>
 *   <li>Dimension resets      — {@link ServerLifecycleEvents#SERVER_STARTING}</li>
 *   <li>World/server startup  — {@link ServerLifecycleEvents#SERVER_STARTED}</li>
 *   <li>Server shutdown       — {@link ServerLifecycleEvents#SERVER_STOPPING}</li>
 *   <li>Player join           — {@link ServerPlayConnectionEvents#JOIN}</li>
 *   <li>Block break intercept — {@link PlayerBlockBreakEvents#BEFORE} (cancellable)</li>
 *   <li>Post-break one-block  — {@link PlayerBlockBreakEvents#AFTER}</li>
 *   <li>Block placement       — {@link UseBlockCallback#EVENT} (cancellable)</li>
 *   <li>Player respawn        — {@link ServerPlayerEvents#AFTER_RESPAWN}</li>
 *   <li>Dimension change      — {@link ServerEntityWorldChangeEvents#AFTER_PLAYER_CHANGE_WORLD}</li>
 *   <li>Per-tick work         — {@link ServerTickEvents#END_SERVER_TICK}</li>
 *   <li>KeepInventory rule    — {@link ServerPlayerEvents#ALLOW_DEATH}</li>
 * </ul>
 */
public final class FabricEvents {

    /** Server tick counter that wraps back to zero every 36000 ticks. */
    private static int tickCounter = 0;

    /**
     * Every member is static, so the class is never instantiated.
     */
    private FabricEvents() {}

    /**
     * Subscribes all event listeners. Called once from
     * {@link OneBlockFabric#onInitialize()}.
     */
    public static void register() {
        // ── Server starting (before the levels load) ──────────────────────
        ServerLifecycleEvents.SERVER_STARTING.register(DimensionResetManager::runPending);

        // ── Server started ────────────────────────────────────────────────
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Server-properties overrides apply whatever the world type; everything inside the
            // check below runs only for OneBlock worlds.
            GameplayHooks.applyServerPropertiesOverridesStatic();
            ServerLevel overworld = server.overworld();
            if (overworld != null && WorldTypeValidator.isOneBlockWorld(overworld)) {
                final StateSaverAndLoader serverState = StateSaverAndLoader.getServerState(server);
                MultiplayerPackControl.refresh(server);
                NoIslandPackControl.refresh(server);
                VoidPackControl.refresh(server);
                VerboseLogger.updateState(server);
                serverState.migratePerPlayerIntoGlobalIfNeeded();
                DungeonManager.verifyOnStart(server);
            }
        });

        // ── Server stopping ───────────────────────────────────────────────
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            StateSaverAndLoader.getServerState(server);
            // Both trackers are reached through static calls, so clearing them here keeps their
            // data from carrying over into a later server started in the same process.
            DungeonManager.clear();
            OneBlockLock.clear();
        });

        // ── Player join ───────────────────────────────────────────────────
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            GameplayHooks.onPlayerJoin(server, handler.player)
        );

        // ── Block break (cancellable pre-break) ──────────────────────────
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Returning true lets the break go ahead, so client-side breaks and non-server players
            // pass through unchanged.
            if (!(world instanceof ServerLevel level)) return true;
            if (!(player instanceof ServerPlayer serverPlayer)) return true;

            // Returning false cancels the break outright, so the AFTER hook does not fire and no
            // OneBlock handling runs.
            if (!GameplayHooks.canBreakBlock(level, serverPlayer, pos)) {
                return false;
            }

            // Any block other than the managed one breaks normally with no OneBlock handling,
            // unless "Gentle Drop (Other)" breaks it with gentle drops.
            if (!GameplayHooks.isManagedOneBlock(level, serverPlayer, pos)) {
                // If breakWithGentleDrops reports that it handled the block, the vanilla break is
                // cancelled so the block is not broken twice; otherwise the normal break proceeds.
                return !GameplayHooks.breakWithGentleDrops(level, serverPlayer, pos, state, blockEntity);
            }

            final StateSaverAndLoader serverState = StateSaverAndLoader.getServerState(level.getServer());
            // The state is read again from the level rather than taken from the event's state
            // argument.
            final BlockState brokenState = level.getBlockState(pos);
            final ItemStack heldItem = serverPlayer.getMainHandItem();

            // With gentle drops off, or air at the position, the vanilla break runs and the AFTER
            // hook performs the OneBlock step.
            if (!serverState.getConfig().isGentleItemDropOneBlock() || brokenState.isAir()) {
                return true;
            }

            // The copy is taken before mineBlock runs below, so it reflects the tool as it was
            // when the break started.
            RandomItemUtil.spawnGentleBlockDrops(level, pos, brokenState, blockEntity, serverPlayer, heldItem.copy());
            if (!heldItem.isEmpty()) {
                // The event is cancelled below, which skips the normal break, so the usual mining
                // effect on the tool (such as durability wear) is applied by hand.
                heldItem.mineBlock(level, brokenState, pos, serverPlayer);
            }
            // Called directly because the false return below stops vanilla from breaking the
            // block, and in that case the AFTER hook does not fire.
            GameplayHooks.onBlockBroken(level, serverPlayer, pos);
            return false;
        });

        // ── Block break (post-break) ──────────────────────────────────────
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            // This hook is reached only for breaks the BEFORE hook allowed, including ordinary
            // non-managed blocks.
            if (world instanceof ServerLevel level && player instanceof ServerPlayer serverPlayer) {
                GameplayHooks.onBlockBroken(level, serverPlayer, pos);
            }
        });

        // ── Block placement (refused in the dungeons' clear column) ──────
        // A held block goes to the hit block's neighbour on the hit face; FAIL refuses it.
        UseBlockCallback.EVENT.register((player, world, hand, hit) ->
            world instanceof ServerLevel level && player instanceof ServerPlayer serverPlayer
                    && player.getItemInHand(hand).getItem() instanceof BlockItem
                    && DungeonManager.blocksPlacement(level, serverPlayer, hit.getBlockPos().relative(hit.getDirection()))
                    ? InteractionResult.FAIL : InteractionResult.PASS
        );

        // ── Player respawn ────────────────────────────────────────────────
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Only the new player entity is passed on. Fabric sets alive to true when the respawn
            // follows leaving the End rather than a death.
            GameplayHooks.onPlayerRespawn(newPlayer);
        });

        // ── Dimension change ──────────────────────────────────────────────
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) ->
            GameplayHooks.onPlayerChangedDimension(destination.getServer(), player, destination.dimension())
        );

        // ── Server tick ───────────────────────────────────────────────────
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            PlayerTabListUpdater.tick(server);
            BiomeVote.tick(server);
            OneBlockDialog.tick(server);
            DungeonManager.tick(server);
            for (ServerLevel world : server.getAllLevels()) {
                // Safety checks, lock checks and the periodic save run only in the overworld,
                // while WaveTracker runs in every level.
                if (world.dimension() == Level.OVERWORLD) {
                    OneBlockSafety.tick(world);
                    OneBlockLock.tick(world);
                    // A save of the overworld's data storage is queued every 200 game ticks, for
                    // example at game time 400 and 600, which is about every 10 seconds at 20
                    // ticks per second.
                    if (world.getGameTime() % 200L == 0L) {
                        world.getDataStorage().scheduleSave();
                    }
                }
                WaveTracker.tick(world);
            }
            if (++tickCounter >= 36000) {
                tickCounter = 0;
            }
        });

        // ── KeepInventory on death ────────────────────────────────────────
        ServerPlayerEvents.ALLOW_DEATH.register((player, damageSource, damageAmount) -> {
            // ALLOW_DEATH runs before death is processed, so a rule set here is already in effect
            // when this death drops or keeps items.
            final StateSaverAndLoader serverState =
                    StateSaverAndLoader.getServerState(player.level().getServer());
            if (serverState.getConfig().isKeepInventoryOnDeath()) {
                if (player.level() instanceof ServerLevel serverLevel) {
                    // The rule changes for the whole server, not just this player, and this hook
                    // only ever sets it to true.
                    serverLevel.getGameRules().set(
                        GameRules.KEEP_INVENTORY, true, serverLevel.getServer()
                    );
                }
            }
            // This hook never prevents a death; it only adjusts the rule before the death
            // proceeds.
            return true;
        });
    }
}
