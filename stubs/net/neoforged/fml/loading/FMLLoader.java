// Stand-in for NeoForge (the NeoForge mod loader and its events; the event bus is the real net.neoforged:bus): only the members this mod calls.
package net.neoforged.fml.loading;

import com.mojang.brigadier.CommandDispatcher;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.LoaderHooks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ModLoaders;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Reads each META-INF/neoforge.mods.toml on the class path, constructs the mod's {@code @Mod} class
 * with its own mod bus, and posts NeoForge's events at the game's moments.
 */
public final class FMLLoader implements LoaderHooks {
    private static final FMLLoader INSTANCE = new FMLLoader();
    private final Map<String, Path> modRoots = new HashMap<>();
    private final List<IEventBus> modBuses = new ArrayList<>();
    private boolean launched;

    private FMLLoader() {}

    /** Mods are constructed once per process, as in the game. */
    public static synchronized FMLLoader launch() {
        if (!INSTANCE.launched) {
            INSTANCE.launched = true;
            INSTANCE.loadMods();
        }
        return INSTANCE;
    }

    private void loadMods() {
        ModLoaders.forEachMod("META-INF/neoforge.mods.toml", Mod.class, Mod::value, (modId, root, modClasses) -> {
            modRoots.put(modId, root);
            for (Class<?> type : modClasses) {
                IEventBus modBus = BusBuilder.builder().build();
                modBuses.add(modBus);
                // Only a constructor taking exactly one IEventBus is looked up, whereas NeoForge
                // also accepts mod constructors with other injected parameters, such as the mod
                // container.
                type.getDeclaredConstructor(IEventBus.class).newInstance(modBus);
                // One empty RegisterEvent is posted per mod class; NeoForge posts it once for each
                // registry, naming that registry's key.
                modBus.post(new RegisterEvent());
            }
        });
    }

    @Override
    public void addPackFinders(PackRepository repository) {
        for (IEventBus modBus : modBuses) modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA, modRoots::get, repository::addPack));
    }

    @Override public void serverAboutToStart(MinecraftServer server) { NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server)); }
    @Override public void registerCommands(CommandDispatcher<CommandSourceStack> d, CommandBuildContext c, Commands.CommandSelection s) { NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(d, s, c)); }
    @Override public void serverStarted(MinecraftServer server) { NeoForge.EVENT_BUS.post(new ServerStartedEvent(server)); }
    @Override public void serverStopping(MinecraftServer server) { NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server)); }
    @Override public void serverStopped(MinecraftServer server) { NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server)); }
    @Override public void tickEnd(MinecraftServer server) { NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server)); }
    @Override public void playerJoin(MinecraftServer server, ServerPlayer player) { NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player)); }
    /**
     * The cause is fixed to DamageSource.GENERIC; in NeoForge the event carries the actual damage
     * source.
     */
    @Override public void livingDeath(LivingEntity entity) { NeoForge.EVENT_BUS.post(new LivingDeathEvent(entity, DamageSource.GENERIC)); }
    @Override public void respawn(ServerPlayer oldPlayer, ServerPlayer newPlayer) { NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(newPlayer)); }

    @Override
    public boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        return !NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled();
    }

    @Override
    public boolean beforePlace(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        // The placed block state is dropped here; NeoForge's place event carries the placed block.
        return !NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, player)).isCanceled();
    }

    @Override
    public void changedDimension(ServerPlayer player, ServerLevel from, ServerLevel to) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.dimension(), to.dimension()));
    }
}
