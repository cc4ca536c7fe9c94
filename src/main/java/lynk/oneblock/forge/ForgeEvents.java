/*
 * Connects the mod to Forge. During pack discovery it offers five bundled folders as both data
 * packs and resource packs. On the main event bus it routes server lifecycle, player, block, tick
 * and death events to the game classes, and most handlers first narrow to ServerPlayer and
 * ServerLevel. A break of a managed block is done by hand here: the drops and tool wear happen
 * first, then the vanilla break is denied and GameplayHooks.onBlockBroken is called.
 */
package lynk.oneblock.forge;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModList;

/**
 * Forge event wiring for oneblock.
 *
 * <p>Listens to {@link AddPackFindersEvent} to add the built-in packs to the pack
 * repository, and registers on {@link MinecraftForge#EVENT_BUS} for game and server events.</p>
 */
public final class ForgeEvents {

    /**
     * Folder names under resourcepacks in the mod file. Each name becomes a pack with id
     * "oneblock:<name>" and title key "pack.oneblock.<name>".
     */
    private static final String[] BUILTIN_PACK_IDS = {
            "oneblock_void_nether",
            "oneblock_void_end",
            "oneblock_multiplayer",
            "oneblock_no_island",
            "oneblock_dungeons"
    };

    /**
     * One source shared by every bundled pack. The identity decorator leaves pack names unchanged,
     * and false means the packs are not added automatically.
     */
    private static final PackSource ONEBLOCK_PACK_SOURCE = PackSource.create(UnaryOperator.identity(), false);

    private ForgeEvents() {}

    /**
     * Hooks the annotated static handlers onto the game bus and the pack finder onto its own bus;
     * without this call no handler in this class runs.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(ForgeEvents.class);
        AddPackFindersEvent.BUS.addListener(ForgeEvents::onAddPackFinders);
    }

    /**
     * For example, "oneblock_dungeons" gives the key "pack.oneblock.oneblock_dungeons".
     */
    private static Component packTitle(String packId) {
        return Component.translatable("pack.oneblock." + packId);
    }

    // --- Pack Finder ---
    // Registers each built-in pack as a RepositorySource for both data packs (SERVER_DATA)
    // and resource packs (CLIENT_RESOURCES).

    @SubscribeEvent
    private static void onAddPackFinders(AddPackFindersEvent event) {
        // Any other pack type gets no sources from this mod.
        if (event.getPackType() != PackType.SERVER_DATA && event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }
        for (String packId : BUILTIN_PACK_IDS) {
            // The same folder is used for both pack types, so one folder can hold both data and
            // assets.
            Path path = ModList.getModFileById("oneblock").getFile().findResource("resourcepacks", packId);
            var locationInfo = new PackLocationInfo(
                    "oneblock:" + packId,
                    packTitle(packId),
                    ONEBLOCK_PACK_SOURCE,
                    Optional.empty()
            );
            var supplier = new PathPackResources.PathResourcesSupplier(path);
            // The arguments are required = false, Pack.Position.TOP and fixed position = false, so
            // the pack is optional, starts at the top and can be moved.
            var selectionConfig = new PackSelectionConfig(false, Pack.Position.TOP, false);
            event.addRepositorySource(new RepositorySource() {
                @Override
                public void loadPacks(Consumer<Pack> consumer) {
                    // The pack metadata is read each time the repository asks for packs. A null
                    // result is skipped instead of being handed to the consumer.
                    Pack pack = Pack.readMetaAndCreate(locationInfo, supplier, event.getPackType(), selectionConfig);
                    if (pack != null) consumer.accept(pack);
                }
            });
        }
    }

    // --- Server Lifecycle ---

    @SubscribeEvent
    private static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Pending dimension resets run before the levels load.
        DimensionResetManager.runPending(event.getServer());
    }

    @SubscribeEvent
    private static void onServerStarted(ServerStartedEvent event) {
        // Runs on every server, before the OneBlock world check.
        GameplayHooks.applyServerPropertiesOverridesStatic();
        ServerLevel overworld = event.getServer().overworld();
        // Stops for a missing overworld or a world that is not a OneBlock world, so the pack
        // refreshes, the migration and the dungeon check only touch OneBlock saves.
        if (overworld == null || !WorldTypeValidator.isOneBlockWorld(overworld)) return;
        // Fetched once and used below for the migration after the pack and logger refreshes.
        var state = StateSaverAndLoader.getServerState(event.getServer());
        MultiplayerPackControl.refresh(event.getServer());
        NoIslandPackControl.refresh(event.getServer());
        VoidPackControl.refresh(event.getServer());
        VerboseLogger.updateState(event.getServer());
        state.migratePerPlayerIntoGlobalIfNeeded();
        DungeonManager.verifyOnStart(event.getServer());
    }

    @SubscribeEvent
    private static void onServerStopping(ServerStoppingEvent event) {
        // The returned state is not kept; the call only fetches the server state before the
        // dungeon and lock data are cleared.
        StateSaverAndLoader.getServerState(event.getServer());
        // Clears the data these managers hold between ticks, so a later server started in the same
        // process begins empty.
        DungeonManager.clear();
        OneBlockLock.clear();
    }

    // --- Player Join/Respawn/Dimension ---

    @SubscribeEvent
    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players go on to the join hook.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel world)) return;
        GameplayHooks.onPlayerJoin(world.getServer(), player);
    }

    @SubscribeEvent
    private static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        GameplayHooks.onPlayerRespawn(player);
    }

    @SubscribeEvent
    private static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // event.getTo() is the destination dimension, passed on together with the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel world)) return;
        GameplayHooks.onPlayerChangedDimension(world.getServer(), player, event.getTo());
    }

    // --- Block Interception ---

    @SubscribeEvent
    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel world)) return;

        // Checked first: a refused break denies the vanilla break and returns before any drop code
        // or onBlockBroken runs.
        if (!GameplayHooks.canBreakBlock(world, player, event.getPos())) {
            event.setResult(Result.DENY);
            return;
        }
        // Blocks that are not managed keep the vanilla break with no result set, unless "Gentle
        // Drop (Other)" broke them with gentle drops.
        if (!GameplayHooks.isManagedOneBlock(world, player, event.getPos())) {
            // A true result means the block was already broken with gentle drops, so DENY stops
            // the vanilla break from running again.
            if (GameplayHooks.breakWithGentleDrops(world, player, event.getPos(), event.getState(), world.getBlockEntity(event.getPos()))) {
                event.setResult(Result.DENY);
            }
            return;
        }

        // Drop the managed block's items and damage the tool here, then deny the vanilla break.
        final var brokenState = world.getBlockState(event.getPos());
        // The drop code gets copies of this stack, and mineBlock below wears the stack actually
        // held.
        ItemStack tool = player.getMainHandItem();
        // For air there are no drops and no wear, but the break is still denied and onBlockBroken
        // still runs.
        if (!brokenState.isAir()) {
            if (StateSaverAndLoader.getServerState(world.getServer())
                    .getConfig().isGentleItemDropOneBlock()) {
                RandomItemUtil.spawnGentleBlockDrops(world, event.getPos(), brokenState,
                        world.getBlockEntity(event.getPos()), player, tool.copy());
            } else {
                brokenState.getBlock().playerDestroy(world, player, event.getPos(), brokenState,
                        world.getBlockEntity(event.getPos()), tool.copy());
            }
            // An empty hand has nothing to wear down.
            if (!tool.isEmpty()) {
                tool.mineBlock(world, brokenState, event.getPos(), player);
            }
        }

        // Denying stops vanilla from removing the managed block. onBlockBroken then runs for the
        // position after the drops.
        event.setResult(Result.DENY);
        GameplayHooks.onBlockBroken(world, player, event.getPos());
    }

    @SubscribeEvent
    private static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only placements by server players in a server level are checked.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel world)) return;
        // Refused in the column Structure Dungeons keep clear above a OneBlock.
        if (DungeonManager.blocksPlacement(world, player, event.getPos())) event.setCanceled(true);
    }

    // --- Server Tick (periodic save) ---

    private static int tickCounter = 0;

    @SubscribeEvent
    private static void onServerTick(TickEvent.ServerTickEvent.Post event) {
        // These four run once per server tick, before the per-level loop.
        PlayerTabListUpdater.tick(event.server());
        BiomeVote.tick(event.server());
        OneBlockDialog.tick(event.server());
        DungeonManager.tick(event.server());

        // Safety, lock and periodic save run for the overworld only, while WaveTracker ticks every
        // level.
        for (ServerLevel world : event.server().getAllLevels()) {
            if (world.dimension() == Level.OVERWORLD) {
                OneBlockSafety.tick(world);
                OneBlockLock.tick(world);
                // Periodic save every 10 seconds (200 game ticks)
                if (world.getGameTime() % 200 == 0) {
                    // Only marks the overworld's saved data for writing. The test uses the level's
                    // game time, so it fires at 200, 400, 600 and so on.
                    world.getDataStorage().scheduleSave();
                }
            }
            WaveTracker.tick(world);
        }
        tickCounter++;
        if (tickCounter >= 36000) {
            tickCounter = 0;
        }
    }

    // --- Keep Inventory On Death ---

    @SubscribeEvent
    private static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel world)) return;
        var state = StateSaverAndLoader.getServerState(world.getServer());
        // The rule is only ever set to true here. With the option off, the rule keeps whatever
        // value it already has.
        if (state.getConfig().isKeepInventoryOnDeath()) {
            world.getGameRules().set(GameRules.KEEP_INVENTORY, true, world.getServer());
        }
    }
}
