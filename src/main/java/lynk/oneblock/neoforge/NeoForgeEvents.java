/*
 * Connects the OneBlock game logic to NeoForge's server, player, block and tick events, and
 * contributes the mod's built-in packs when pack repositories are built. Each listener narrows the
 * event to server-side players and levels, then hands off to the GameplayHooks, DungeonManager,
 * pack-control and tick helpers. Block breaking is the one flow handled in depth: a OneBlock break
 * is done here by hand and the vanilla break is cancelled. Per-tick work runs after each server
 * tick, with some overworld-only steps and one per-level step.
 */
package lynk.oneblock.neoforge;

import java.util.function.UnaryOperator;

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

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class NeoForgeEvents {
    /**
     * Pack ids under the oneblock namespace; each one is registered from the folder
     * resourcepacks/<id>.
     */
    private static final String[] BUILTIN_PACK_IDS = {
        "oneblock_void_nether",
        "oneblock_void_end",
        "oneblock_multiplayer",
        "oneblock_no_island",
        "oneblock_dungeons"
    };

    /**
     * The identity decorator leaves pack names as they are, and false means these packs are not
     * added automatically to new worlds.
     */
    private static final PackSource ONEBLOCK_PACK_SOURCE = PackSource.create(UnaryOperator.identity(), false);

    /**
     * Counts server ticks and wraps back to zero on reaching 36000.
     */
    private static int tickCounter = 0;

    private NeoForgeEvents() {
    }

    /**
     * Subscribes every listener below except onAddPackFinders, which is not added here.
     */
    public static void register(IEventBus bus) {
        bus.addListener(NeoForgeEvents::onServerAboutToStart);
        bus.addListener(NeoForgeEvents::onServerStarted);
        bus.addListener(NeoForgeEvents::onServerStopping);
        bus.addListener(NeoForgeEvents::onPlayerLoggedIn);
        bus.addListener(NeoForgeEvents::onPlayerRespawn);
        bus.addListener(NeoForgeEvents::onPlayerChangedDimension);
        bus.addListener(NeoForgeEvents::onBlockBreak);
        bus.addListener(NeoForgeEvents::onBlockPlace);
        bus.addListener(NeoForgeEvents::onServerTick);
        bus.addListener(NeoForgeEvents::onLivingDeath);
    }

    /**
     * For example, "oneblock_void_end" gives the translation key
     * "pack.oneblock.oneblock_void_end".
     */
    private static Component packTitle(String packId) {
        return Component.translatable("pack.oneblock." + packId);
    }

    /**
     * Runs for every pack type, but only server data and client resources get packs, and each pack
     * is added under the same type the event was fired for.
     */
    public static void onAddPackFinders(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.SERVER_DATA && event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }

        System.out.println("[OneBlock] NeoForge AddPackFindersEvent for " + event.getPackType());
        for (String packId : BUILTIN_PACK_IDS) {
            System.out.println("[OneBlock] Registering built-in pack: oneblock:" + packId);
            // The false argument means the pack is not always active, and Pack.Position.TOP puts
            // it at the top of the pack list.
            event.addPackFinders(
                Identifier.fromNamespaceAndPath("oneblock", "resourcepacks/" + packId),
                event.getPackType(),
                packTitle(packId),
                ONEBLOCK_PACK_SOURCE,
                false,
                Pack.Position.TOP
            );
        }
    }

    private static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Pending dimension resets run before the levels load.
        DimensionResetManager.runPending(event.getServer());
    }

    private static void onServerStarted(ServerStartedEvent event) {
        // Runs on every server start, before the check that limits the rest of this method to
        // OneBlock worlds.
        GameplayHooks.applyServerPropertiesOverridesStatic();

        ServerLevel overworld = event.getServer().overworld();
        if (overworld == null) {
            return;
        }

        // Non-OneBlock worlds stop here, so no saved state is loaded and no packs or dungeons are
        // touched.
        if (!WorldTypeValidator.isOneBlockWorld(overworld)) {
            return;
        }

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(event.getServer());
        MultiplayerPackControl.refresh(event.getServer());
        NoIslandPackControl.refresh(event.getServer());
        VoidPackControl.refresh(event.getServer());
        VerboseLogger.updateState(event.getServer());
        // Runs after the pack refreshes and logger update, using the state loaded at the top of
        // this block.
        state.migratePerPlayerIntoGlobalIfNeeded();
        DungeonManager.verifyOnStart(event.getServer());
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        StateSaverAndLoader.getServerState(event.getServer());
        DungeonManager.clear();
        OneBlockLock.clear();
    }

    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // The server is reached through the player's level, so a player whose level isn't a
        // ServerLevel is skipped.
        if (!(serverPlayer.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        GameplayHooks.onPlayerJoin(serverLevel.getServer(), serverPlayer);
    }

    private static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        GameplayHooks.onPlayerRespawn(serverPlayer);
    }

    private static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (!(serverPlayer.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        GameplayHooks.onPlayerChangedDimension(serverLevel.getServer(), serverPlayer, event.getTo());
    }

    private static void onBlockBreak(BreakBlockEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }

        // A refused break is cancelled before anything else runs, so the block stays and nothing
        // drops.
        if (!GameplayHooks.canBreakBlock(serverLevel, serverPlayer, event.getPos())) {
            event.setCanceled(true);
            return;
        }

        // Blocks that pass the break check but aren't the managed one block fall through to normal
        // vanilla breaking, unless "Gentle Drop (Other)" broke them with gentle drops.
        if (!GameplayHooks.isManagedOneBlock(serverLevel, serverPlayer, event.getPos())) {
            // Cancelling after a gentle-drop break keeps vanilla from breaking the same block a
            // second time; if that call returns false, vanilla breaking goes ahead.
            if (GameplayHooks.breakWithGentleDrops(serverLevel, serverPlayer, event.getPos(), event.getState(),
                    serverLevel.getBlockEntity(event.getPos()))) {
                event.setCanceled(true);
            }
            return;
        }

        // A managed OneBlock break is done here by hand, and the vanilla break is always cancelled
        // below.
        BlockState brokenState = serverLevel.getBlockState(event.getPos());
        ItemStack heldItem = serverPlayer.getMainHandItem();
        // An air state skips drops and tool use, but the event is still cancelled and
        // onBlockBroken still runs.
        if (!brokenState.isAir()) {
            if (StateSaverAndLoader.getServerState(serverLevel.getServer())
                .getConfig()
                .isGentleItemDropOneBlock()) {
                // The config picks between gentle drops and vanilla playerDestroy drops; both
                // receive a copy of the held item rather than the stack itself.
                RandomItemUtil.spawnGentleBlockDrops(
                    serverLevel,
                    event.getPos(),
                    brokenState,
                    serverLevel.getBlockEntity(event.getPos()),
                    serverPlayer,
                    heldItem.copy()
                );
            } else {
                brokenState.getBlock().playerDestroy(
                    serverLevel,
                    serverPlayer,
                    event.getPos(),
                    brokenState,
                    serverLevel.getBlockEntity(event.getPos()),
                    heldItem.copy()
                );
            }
            // Tool effects from mining the block are applied to the real held stack, not the copy
            // used for drops.
            if (!heldItem.isEmpty()) {
                heldItem.mineBlock(serverLevel, brokenState, event.getPos(), serverPlayer);
            }
        }

        // Cancelling means vanilla does not remove the block or drop items, so the drops above are
        // the only ones.
        event.setCanceled(true);
        GameplayHooks.onBlockBroken(serverLevel, serverPlayer, event.getPos());
    }

    private static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Refused in the column Structure Dungeons keep clear above a OneBlock.
        if (DungeonManager.blocksPlacement(serverLevel, serverPlayer, event.getPos())) {
            event.setCanceled(true);
        }
    }

    /**
     * Listens to the Post phase, so this work runs after the rest of each server tick.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        PlayerTabListUpdater.tick(event.getServer());
        BiomeVote.tick(event.getServer());
        OneBlockDialog.tick(event.getServer());
        DungeonManager.tick(event.getServer());

        // Safety, lock and save steps run only in the overworld, while WaveTracker ticks in every
        // loaded level.
        for (ServerLevel world : event.getServer().getAllLevels()) {
            if (world.dimension() == Level.OVERWORLD) {
                OneBlockSafety.tick(world);
                OneBlockLock.tick(world);
                // With a period of 200 game ticks, a save is scheduled at game times 0, 200, 400
                // and so on.
                if (world.getGameTime() % 200L == 0L) {
                    world.getDataStorage().scheduleSave();
                }
            }
            WaveTracker.tick(world);
        }

        if (++tickCounter >= 36000) {
            tickCounter = 0;
        }
    }

    private static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(serverLevel.getServer());
        // Only ever switches the rule on; while the config option is off, the rule keeps whatever
        // value it already has.
        if (state.getConfig().isKeepInventoryOnDeath()) {
            serverLevel.getGameRules().set(
                GameRules.KEEP_INVENTORY,
                true,
                serverLevel.getServer()
            );
        }
    }
}
