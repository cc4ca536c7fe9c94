/*
 * Holds the static server-side entry points for player join, OneBlock breaks, gentle block drops,
 * respawn, dimension changes and deleting a player's island. Most of them return early outside a
 * OneBlock world, and all of them read or write per-player data through StateSaverAndLoader. Join
 * allocates the player's OneBlock position, may build the island, makes sure a block is there and
 * sets a respawn point. A break updates the counter, swaps in the next block and then runs the
 * dialog, wave, drop, friendly-mob and portal-frame rolls. A per-owner cache holds the next
 * replacement block: it is filled after each placement and used up on the following break.
 */
package lynk.oneblock.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lynk.oneblock.config.OneBlockConfig;
import lynk.oneblock.datapack.MultiplayerPackControl;
import lynk.oneblock.dialog.OneBlockDialog;
import lynk.oneblock.dungeon.DungeonManager;
import lynk.oneblock.events.FriendlySpawn;
import lynk.oneblock.events.MobSpawn;
import lynk.oneblock.events.OneBlockLock;
import lynk.oneblock.events.WaveEngine;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.GuidebookUtil;
import lynk.oneblock.util.IslandBuilder;
import lynk.oneblock.util.MiscUtil;
import lynk.oneblock.util.RandomBlockUtil;
import lynk.oneblock.util.RandomItemUtil;
import lynk.oneblock.util.WorldTypeValidator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;

/**
 * Loader-agnostic gameplay logic for joins, block breaks, respawns and dimension changes.
 */
public final class GameplayHooks {
    /**
     * Keyed by the OneBlock owner's UUID. precomputeNextBlock puts an entry, replacing any earlier
     * one. consumeOrComputeNextBlock or deletePlayerOneBlock removes it.
     */
    private static final Map<UUID, Block> NEXT_ONEBLOCK_CACHE = new ConcurrentHashMap<>();

    /**
     * Per-thread flag that starts as false; each server thread sees and sets only its own copy.
     */
    public static final ThreadLocal<Boolean> GENTLE_DROP_ACTIVE = ThreadLocal.withInitial(() -> false);

    private GameplayHooks() {}

    /**
     * The entry is removed before it is validated. A cached block that canUseAsOneBlockAt rejects
     * is therefore thrown away, and a fresh random block is drawn for this position instead of
     * retrying the old one.
     */
    private static Block consumeOrComputeNextBlock(ServerLevel world, UUID targetUuid, BlockPos oneBlockPos) {
        Block cached = NEXT_ONEBLOCK_CACHE.remove(targetUuid);
        if (cached != null && RandomBlockUtil.canUseAsOneBlockAt(world, oneBlockPos, cached)) {
            return cached;
        }
        return RandomBlockUtil.getRandomSolidBlock(world, targetUuid, world.getRandom(), oneBlockPos);
    }

    /**
     * Called right after a block is placed, so the next break can take its replacement from the
     * cache.
     */
    private static void precomputeNextBlock(ServerLevel world, UUID targetUuid, BlockPos oneBlockPos) {
        NEXT_ONEBLOCK_CACHE.put(targetUuid, RandomBlockUtil.getRandomSolidBlock(world, targetUuid, world.getRandom(), oneBlockPos));
    }

    /**
     * OneBlock-only: optionally override island spacing from server.properties.
     * Safe no-op on servers without this property.
     */
    public static void applyServerPropertiesOverridesStatic() {
        // The relative path resolves against the process working directory. With no such file, no
        // spacing override is set.
        Path serverPropertiesPath = Path.of("server.properties");
        if (!Files.exists(serverPropertiesPath)) {
            return;
        }

        Properties properties = new Properties();
        try (InputStream inputStream = Files.newInputStream(serverPropertiesPath)) {
            properties.load(inputStream);
        } catch (IOException exception) {
            // A read failure is logged and no override is applied.
            System.out.println("[OneBlock] Failed to read server.properties overrides: " + exception.getMessage());
            return;
        }

        // A missing or blank key leaves the spacing untouched.
        String spacingRaw = properties.getProperty("oneblock.multiplayerIslandSpacing");
        if (spacingRaw == null || spacingRaw.isBlank()) {
            return;
        }

        try {
            // Surrounding spaces are trimmed, so " 512 " gives 512. A value such as "abc" is only
            // logged, and no override is stored.
            int spacing = Integer.parseInt(spacingRaw.trim());
            StateSaverAndLoader.setServerPropertiesSpacingOverride(spacing);
        } catch (NumberFormatException exception) {
            System.out.println("[OneBlock] Invalid oneblock.multiplayerIslandSpacing in server.properties: " + spacingRaw);
        }
    }

    /**
     * Steps run in this order: record the name, allocate the position, maybe build the island,
     * restore the block, precompute the next block, set the respawn point, handle first-join
     * extras, then notify DungeonManager.
     */
    public static void onPlayerJoin(MinecraftServer server, ServerPlayer player) {
        if (server == null || player == null) {
            return;
        }

        ServerLevel overworld = server.overworld();
        if (overworld == null || !WorldTypeValidator.isOneBlockWorld(overworld)) {
            return;
        }

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
        state.setPlayerName(player.getUUID(), player.getName().getString());
        state.announceLegacyImport(server);
        // Returns the existing position for a returning player, so calling this on every join does
        // not move islands.
        BlockPos oneBlockPos = state.allocateOneBlockIfAbsent(player.getUUID());

        if (!state.isIslandGenerated(player.getUUID())) {
            if (IslandBuilder.shouldBuildIslands(overworld)) {
                // The island is built only for a player with zero breaks. It is still marked as
                // generated when breaks already exist, so a later join never builds over progress.
                if (state.getPlayerBlockBreaks(player.getUUID()) == 0L) {
                    IslandBuilder.build(overworld, oneBlockPos);
                }
                state.markIslandGenerated(player.getUUID());
            }
        }

        // An air block here means the OneBlock is missing, so grass is placed to restore it.
        if (overworld.getBlockState(oneBlockPos).isAir()) {
            overworld.setBlock(oneBlockPos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Fills the cache so the player's first break can use a block chosen ahead of time.
        precomputeNextBlock(overworld, player.getUUID(), oneBlockPos);

        // Only a player with no respawn point gets one at their OneBlock in the overworld; an
        // existing respawn point is kept.
        if (player.getRespawnConfig() == null) {
            LevelData.RespawnData respawnData = LevelData.RespawnData.of(Level.OVERWORLD, oneBlockPos, 0.0F, 0.0F);
            player.setRespawnPosition(new ServerPlayer.RespawnConfig(respawnData, true), false);
        }

        // "First join" is judged by a break count of zero. A player who joined before but never
        // broke a block is teleported and greeted again.
        boolean isFirstJoin = state.getPlayerBlockBreaks(player.getUUID()) == 0L;

        // Move first-time players in the overworld onto their island.
        if (isFirstJoin && player.level().dimension() == Level.OVERWORLD) {
            // +0.5 centers the player on the block and +1 stands them on top: a OneBlock at (100,
            // 64, -20) gives (100.5, 65, -19.5).
            player.teleportTo(
                    overworld,
                    oneBlockPos.getX() + 0.5,
                    oneBlockPos.getY() + 1,
                    oneBlockPos.getZ() + 0.5,
                    Set.of(),
                    0.0f,
                    0.0f,
                    false
            );
        }

        if (isFirstJoin) {
            player.sendSystemMessage(Component.literal(
                    String.format("§e[OneBlock] §7Your island is at §b(%d, %d, %d) §7— use §b/oneblock locate §7to return anytime.",
                            oneBlockPos.getX(), oneBlockPos.getY(), oneBlockPos.getZ())
            ));
            OneBlockDialog.sendWelcomeMessage(player);
            GuidebookUtil.giveGuidebook(player);
        }
        // Runs on every join, not only the first.
        DungeonManager.onPlayerJoin(player);
    }

    /**
     * Returns true, meaning the break is allowed, for null arguments or any non-OneBlock world.
     * The lock check comes before ownership, so a locked block refuses even its owner. A position
     * with no registered owner is always breakable.
     */
    public static boolean canBreakBlock(ServerLevel world, ServerPlayer player, BlockPos pos) {
        if (world == null || player == null || pos == null || !WorldTypeValidator.isOneBlockWorld(world)) {
            return true;
        }

        if (OneBlockLock.isAnyLockAt(pos)) {
            player.sendSystemMessage(Component.literal("§cThis OneBlock is locked until the wave is over."));
            return false;
        }

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(world.getServer());
        Optional<UUID> owner = state.findOwnerByOneBlockPos(pos);
        if (owner.isPresent() && !owner.get().equals(player.getUUID())) {
            if (!state.getConfig().isAllowBreakingOtherPlayersBlocks()) {
                player.sendSystemMessage(Component.literal("§cYou can only break your own OneBlock."));
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the same membership test as onBlockBroken: the player's own OneBlock, or any position
     * that has a registered owner.
     */
    public static boolean isManagedOneBlock(ServerLevel world, ServerPlayer player, BlockPos pos) {
        if (world == null || player == null || pos == null || !WorldTypeValidator.isOneBlockWorld(world)) {
            return false;
        }

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(world.getServer());
        Optional<UUID> owner = state.findOwnerByOneBlockPos(pos);
        return state.isPlayersOneBlock(player.getUUID(), pos) || owner.isPresent();
    }

    /**
     * Core OneBlock break logic: replaces the block, counts breaks and triggers
     * dialog, mob wave, item drop, friendly mob and end portal frame systems as configured.
     */
    public static void onBlockBroken(ServerLevel world, ServerPlayer player, BlockPos pos) {
        if (world == null || player == null || pos == null || !WorldTypeValidator.isOneBlockWorld(world)) {
            return;
        }

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(world.getServer());
        Optional<UUID> owner = state.findOwnerByOneBlockPos(pos);
        boolean isOneBlock = state.isPlayersOneBlock(player.getUUID(), pos) || owner.isPresent();
        if (!isOneBlock) {
            return;
        }

        // Falls back to the breaker when the position matched only through isPlayersOneBlock. This
        // UUID decides the replacement block, the item drops and the friendly mobs.
        UUID targetUuid = owner.orElse(player.getUUID());
        // The breaker is credited unless the block belongs to someone else and the config credits
        // the original owner. Example: A breaks B's block with that option on, so B's count rises
        // and B's wave state advances.
        UUID counterUuid = owner.isPresent() && !owner.get().equals(player.getUUID()) && state.getConfig().isCountBreaksForOriginalOwner()
                ? targetUuid
                : player.getUUID();

        // The increment happens before the read, so totalBreaks includes this break, and a
        // player's first break yields 1.
        state.incrementBreaks(counterUuid);
        long totalBreaks = state.getPlayerBlockBreaks(counterUuid);

        // Dialog (milestone / random) — gated by oneBlockDialogEnabled
        if (state.getConfig().isOneBlockDialogEnabled()) {
            // Every 100th break sends the milestone message instead of the random roll. At 200 the
            // milestone is sent; at 201 there is a 10% chance of random dialog.
            if (totalBreaks > 0L && totalBreaks % 100L == 0L) {
                OneBlockDialog.sendMilestoneMessage(player, totalBreaks);
            } else if (world.getRandom().nextFloat() < 0.1f) {
                OneBlockDialog.sendRandomDialog(player);
            }
        }

        // The block is replaced before any other system runs, and the cache is refilled at once
        // for the next break at this position.
        Block replacementBlock = consumeOrComputeNextBlock(world, targetUuid, pos);
        world.setBlock(pos, replacementBlock.defaultBlockState(), Block.UPDATE_ALL);
        precomputeNextBlock(world, targetUuid, pos);
        // DungeonManager receives the count that already includes this break.
        DungeonManager.maybeOpen(world, player, pos, totalBreaks);

        OneBlockConfig config = state.getConfig();

        // Particles on every break, and a level-up sound on every 100th, with "Visual Effects" on.
        if (config.isVisualEffectsEnabled()) {
            world.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 10, 0.3, 0.3, 0.3, 0.05);
            if (totalBreaks % 100L == 0L) {
                world.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5F, 1.0F);
            }
        }

        // --- Mob wave system ---
        if (config.areMobWavesEnabled()) {
            // Each break either tries to schedule a wave or counts down an already scheduled one.
            // The break that schedules a wave does not also count it down.
            if (!state.getMobSpawnSet(counterUuid)) {
                if (MiscUtil.AmILucky(world.getRandom(), config.getEnemyWaveChance(), world.getDifficulty(), true)) {
                    long breaks = state.getPlayerBlockBreaks(counterUuid);
                    // A wave definition matching the breaks and biome may set the countdown and size.
                    WaveEngine.Selected wave = MobSpawn.selectWave(world, counterUuid, breaks);
                    // The break count is clamped to int before the configured default countdown is
                    // looked up.
                    int countdown = WaveEngine.countdown(wave, config.getWaveCountdown((int) Math.min(Integer.MAX_VALUE, breaks)));
                    // The fallback size is breaks divided by the divisor (treated as at least 1),
                    // raised to at least 1, capped at the max wave size, then raised to at least 1
                    // again. Example: 1247 breaks, divisor 100, max 8 gives 12, capped to 8. With
                    // 50 breaks it gives 0, raised to 1.
                    int pendingMobs = WaveEngine.size(wave, breaks, Math.max(1, (int) Math.min(
                            config.getMaxWaveSize(), Math.max(1L, breaks / Math.max(1, config.getWaveSizeDivisor())))), world.getRandom());
                    state.setMobSpawnSet(counterUuid, true);
                    state.setBreaksTillSpawn(counterUuid, countdown);
                    state.setPendingMobCount(counterUuid, pendingMobs);
                }
            } else {
                // With a wave pending, each break lowers the countdown. At zero or below, the wave
                // spawns at this OneBlock.
                state.decrementBreaksTillSpawn(counterUuid);
                if (state.getBreaksTillSpawn(counterUuid) <= 0L) {
                    MobSpawn.spawnWaveNow(world, counterUuid, pos);
                }
            }
        }

        // --- Item drops (with optional message) ---
        if (config.areItemDropsEnabled()) {
            boolean droppedAnyItem = false;
            // At least one roll happens even if the configured count is 0 or negative. Each roll
            // is independent, so several items can drop from one break.
            for (int i = 0; i < Math.max(1, config.getItemDropCount()); i++) {
                if (MiscUtil.AmILucky(world.getRandom(), config.getItemDropChance(), world.getDifficulty(), false)) {
                    RandomItemUtil.SpawnItem(world, pos, targetUuid);
                    droppedAnyItem = true;
                }
            }
            // At most one message and one sound per break, however many items dropped.
            if (droppedAnyItem && config.isOneBlockDialogEnabled()) {
                OneBlockDialog.sendItemDropMessage(player);
            }
            if (droppedAnyItem && config.isVisualEffectsEnabled()) {
                world.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3F, 1.2F);
            }
        }

        // --- Friendly mobs (with optional message) ---
        if (config.areFriendlyMobsEnabled() && MiscUtil.AmILucky(world.getRandom(), config.getFriendlyMobChance(), world.getDifficulty(), false)) {
            FriendlySpawn.spawn(world, pos, targetUuid);
            if (config.isOneBlockDialogEnabled()) {
                OneBlockDialog.sendFriendlySpawnMessage(player);
            }
        }

        // --- End portal frames ---
        if (config.isEndPortalFrameEnabled() && totalBreaks > config.getEndPortalFrameRequirement() && MiscUtil.AmILucky(world.getRandom(), config.getEndPortalFrameChance(), world.getDifficulty(), false)) {
            MiscUtil.SpawnBlock(world, pos, Blocks.END_PORTAL_FRAME);
        }
    }

    /**
     * "Gentle Drop (Other)": in a OneBlock world an ordinary block's loot appears at rest on top of
     * it, the tool wears as in a vanilla break, and the block is removed. As in a vanilla break, a
     * creative break or one without the block's required tool drops nothing. Returns true when the
     * block was broken this way, so the caller cancels the vanilla break.
     */
    public static boolean breakWithGentleDrops(ServerLevel world, ServerPlayer player, BlockPos pos, BlockState blockState, BlockEntity blockEntity) {
        // Returning false lets the vanilla break proceed. The config is read only after the world
        // check passes, because of short-circuit evaluation.
        if (blockState.isAir() || !WorldTypeValidator.isOneBlockWorld(world)
                || !StateSaverAndLoader.getServerState(world.getServer()).getConfig().isGentleItemDropAll()) {
            return false;
        }
        // This is the stack in the player's hand. The drop spawner gets a copy taken before
        // mineBlock applies wear, so loot is computed against the tool as it was.
        ItemStack tool = player.getMainHandItem();
        if (!player.isCreative() && player.hasCorrectToolForDrops(blockState)) {
            RandomItemUtil.spawnGentleBlockDrops(world, pos, blockState, blockEntity, player, tool.copy());
        }
        // Runs whether or not loot spawned, including creative breaks.
        tool.mineBlock(world, blockState, pos, player);
        world.removeBlock(pos, false);
        return true;
    }

    /**
     * Called on player respawn — resets dialog, ensures the OneBlock still exists and
     * teleports players without a respawn point to their island.
     */
    public static void onPlayerRespawn(ServerPlayer player) {
        // Dialog is cleared before the world checks, so it is reset on every respawn in any world.
        if (player == null) {
            return;
        }

        // Reset dialog state for the respawning player
        OneBlockDialog.clearDialog(player.getUUID());

        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!WorldTypeValidator.isOneBlockWorld(serverLevel)) {
            return;
        }

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(serverLevel.getServer());
        // Creates a new position when the player has none, for example after deletePlayerOneBlock.
        BlockPos oneBlockPos = state.allocateOneBlockIfAbsent(player.getUUID());
        if (serverLevel.getBlockState(oneBlockPos).isAir()) {
            serverLevel.setBlock(oneBlockPos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Refreshes the cached replacement for this player's OneBlock.
        precomputeNextBlock(serverLevel, player.getUUID(), oneBlockPos);

        // Only players without a respawn point are sent to their island.
        if (player.getRespawnConfig() == null) {
            // Teleport through the server executor; skip if the player has been removed by then.
            ServerLevel overworld = serverLevel.getServer().overworld();
            if (overworld != null) {
                // The teleport is queued on the server executor to run as a later task. isRemoved
                // covers a player who disconnected before it runs.
                serverLevel.getServer().execute(() -> {
                    if (player.isRemoved()) {
                        return;
                    }
                    player.teleportTo(overworld, oneBlockPos.getX() + 0.5, oneBlockPos.getY() + 1, oneBlockPos.getZ() + 0.5,
                            Set.of(), 0.0f, 0.0f, false);
                    player.sendSystemMessage(Component.literal("§e[OneBlock] §7You respawned at your island."));
                });
            }
        }
    }

    /**
     * Called whenever a player changes dimension.
     * Tracks Nether / End first-visit and sends or broadcasts messages.
     */
    public static void onPlayerChangedDimension(MinecraftServer server, ServerPlayer player, ResourceKey<Level> destination) {
        // Each player's first visit to the Nether and to the End is recorded once; later visits
        // send nothing. In multiplayer mode only that player is told; otherwise the whole server
        // gets a broadcast.
        if (server == null || player == null || destination == null) {
            return;
        }

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
        boolean multiplayerMode = MultiplayerPackControl.isEnabled();

        if (destination.equals(Level.NETHER) && !state.hasVisitedNether(player.getUUID())) {
            state.markVisitedNether(player.getUUID());
            if (multiplayerMode) {
                player.sendSystemMessage(Component.literal("§7 [OneBlock] §cYou entered the Nether. Nether content can now appear."));
            } else {
                server.getPlayerList().broadcastSystemMessage(Component.literal("§7 [OneBlock] §cThe Nether has been visited! Nether content can now appear."), false);
            }
        }

        if (destination.equals(Level.END) && !state.hasVisitedEnd(player.getUUID())) {
            state.markVisitedEnd(player.getUUID());
            if (multiplayerMode) {
                player.sendSystemMessage(Component.literal("§7 [OneBlock] §5You entered the End. End content can now appear."));
            } else {
                server.getPlayerList().broadcastSystemMessage(Component.literal("§7 [OneBlock] §5The End has been visited! End content can now appear."), false);
            }
        }
    }

    /**
     * Removes the player's saved OneBlock data, so the block stops respawning and loses its
     * protection, and clears the block if its area is loaded; they get a fresh island if they
     * rejoin. Returns the removed position, or null when the player had none.
     */
    public static BlockPos deletePlayerOneBlock(MinecraftServer server, UUID playerId) {
        // forgetPlayer returns the removed stats, or null when the player had none.
        StateSaverAndLoader.PlayerStats removed = StateSaverAndLoader.getServerState(server).forgetPlayer(playerId);
        // Dropping the cache entry keeps a stale block from being used if the same UUID later gets
        // a new island.
        NEXT_ONEBLOCK_CACHE.remove(playerId);
        BlockPos pos = removed != null ? removed.oneBlockPos : null;
        // Only a loaded area is cleared. In an unloaded area the block stays, now with no owner.
        if (pos != null && server.overworld().isLoaded(pos)) {
            server.overworld().setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        return pos;
    }
}
