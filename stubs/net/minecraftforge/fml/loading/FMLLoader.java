// Stand-in for Forge (the Forge mod loader, its event bus and events): only the members this mod calls.
package net.minecraftforge.fml.loading;

import com.mojang.brigadier.CommandDispatcher;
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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Reads each META-INF/mods.toml on the class path, constructs the mod's {@code @Mod} class found in
 * the same folder, and posts Forge's events at the game's moments.
 */
public final class FMLLoader implements LoaderHooks {
    private static final FMLLoader INSTANCE = new FMLLoader();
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
        ModLoaders.forEachMod("META-INF/mods.toml", Mod.class, Mod::value, (modId, root, modClasses) -> {
            ModList.add(modId, root);
            for (Class<?> type : modClasses) {
                FMLJavaModLoadingContext context = FMLJavaModLoadingContext.begin();
                type.getDeclaredConstructor().newInstance();
                context.getModBusGroup().fireRegistration();
            }
        });
    }

    @Override
    public void addPackFinders(PackRepository repository) {
        AddPackFindersEvent.BUS.post(new AddPackFindersEvent(PackType.SERVER_DATA, source -> source.loadPacks(repository::addPack)));
    }

    @Override public void serverAboutToStart(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server)); }
    @Override public void registerCommands(CommandDispatcher<CommandSourceStack> d, CommandBuildContext c, Commands.CommandSelection s) { MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(d, s, c)); }
    @Override public void serverStarted(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server)); }
    @Override public void serverStopping(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server)); }
    @Override public void serverStopped(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server)); }
    @Override public void tickEnd(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Post(server)); }
    @Override public void playerJoin(MinecraftServer server, ServerPlayer player) { MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player)); }
    /**
     * Every death is posted with DamageSource.GENERIC, so listeners never see what killed the
     * entity; in Forge the event carries the damage source that caused the death.
     */
    @Override public void livingDeath(LivingEntity entity) { MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, DamageSource.GENERIC)); }
    /**
     * Only the new player is passed on and the old one is ignored; Forge's respawn event also
     * reports whether the player is returning from the End, which this stub does not carry.
     */
    @Override public void respawn(ServerPlayer oldPlayer, ServerPlayer newPlayer) { MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(newPlayer)); }

    @Override
    public boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)) instanceof BlockEvent.BreakEvent e
                && e.getResult() != Result.DENY;
    }

    @Override
    public boolean beforePlace(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)) instanceof BlockEvent.EntityPlaceEvent e
                && !e.isCanceled();
    }

    @Override
    public void changedDimension(ServerPlayer player, ServerLevel from, ServerLevel to) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.dimension(), to.dimension()));
    }
}
