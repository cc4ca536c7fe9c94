// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.ModMetadata;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.LoaderHooks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Finds each fabric.mod.json on the class path, runs the mods' main entrypoints, and fires Fabric's events. */
public final class FabricLoaderImpl implements FabricLoader, LoaderHooks {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private static final PacketSender NO_NETWORK = new PacketSender() {};

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private boolean launched;

    private FabricLoaderImpl() {}

    /** Mods are initialised once per process, as in the game; later servers reuse them. */
    public static synchronized FabricLoaderImpl launch() {
        if (!INSTANCE.launched) {
            INSTANCE.launched = true;
            INSTANCE.loadMods();
        }
        return INSTANCE;
    }

    private void loadMods() {
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)).getAsJsonObject();
                Path root = Path.of(url.toURI()).getParent();
                String id = json.get("id").getAsString();
                String version = json.get("version").getAsString();
                ModMetadata metadata = new ModMetadata() {
                    @Override public String getId() { return id; }
                    @Override public net.fabricmc.loader.api.Version getVersion() { return () -> version; }
                };
                mods.put(id, new ModContainer() {
                    @Override public ModMetadata getMetadata() { return metadata; }
                    @Override public Optional<Path> findPath(String file) {
                        Path p = root.resolve(file);
                        return Files.exists(p) ? Optional.of(p) : Optional.empty();
                    }
                });
                JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                JsonArray main = entrypoints == null ? null : entrypoints.getAsJsonArray("main");
                // Each mod's main entrypoints run as soon as its own fabric.mod.json is read, so a
                // mod initialised early cannot find mods read later through getModContainer; the
                // real loader reads every mod first and runs entrypoints only after that.
                if (main != null) {
                    for (JsonElement e : main) {
                        ((ModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                    }
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load Fabric mods", e);
        }
    }

    @Override public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    @Override public void addPackFinders(PackRepository repository) { ResourceManagerHelper.builtinPacks().forEach(repository::addPack); }
    // SERVER_STARTING fires before the levels load, as Fabric fires it in the game.
    @Override public void serverAboutToStart(MinecraftServer server) { ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server); }
    @Override public void registerCommands(CommandDispatcher<CommandSourceStack> d, CommandBuildContext c, Commands.CommandSelection s) { CommandRegistrationCallback.EVENT.invoker().register(d, c, s); }
    @Override public void serverStarted(MinecraftServer server) { ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server); }
    @Override public void serverStopping(MinecraftServer server) { ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server); }
    @Override public void serverStopped(MinecraftServer server) { ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server); }
    @Override public void tickEnd(MinecraftServer server) { ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server); }
    /**
     * The join event gets the shared NO_NETWORK sender, which has an empty body, instead of a
     * sender bound to the player's connection as in Fabric.
     */
    @Override public void playerJoin(MinecraftServer server, ServerPlayer player) { ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), NO_NETWORK, server); }
    @Override public boolean beforeBreak(ServerLevel l, ServerPlayer p, BlockPos pos, BlockState s, BlockEntity be) { return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(l, p, pos, s, be); }
    @Override public void afterBreak(ServerLevel l, ServerPlayer p, BlockPos pos, BlockState s, BlockEntity be) { PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(l, p, pos, s, be); }
    /** A placement is a use of the held block on the top face of the block below. */
    @Override public boolean beforePlace(ServerLevel l, ServerPlayer p, BlockPos pos, BlockState s) { return UseBlockCallback.EVENT.invoker().interact(p, l, InteractionHand.MAIN_HAND, new BlockHitResult(pos.below(), Direction.UP, false)) == InteractionResult.PASS; }
    /**
     * The event always gets DamageSource.GENERIC and Float.MAX_VALUE, not the actual damage source
     * and amount that Fabric passes.
     */
    @Override public boolean allowDeath(LivingEntity e) { return !(e instanceof ServerPlayer p) || ServerPlayerEvents.ALLOW_DEATH.invoker().allowDeath(p, DamageSource.GENERIC, Float.MAX_VALUE); }
    /**
     * The alive flag is always false here, whereas Fabric passes true when a player comes back
     * alive from the End.
     */
    @Override public void respawn(ServerPlayer oldPlayer, ServerPlayer newPlayer) { ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, false); }
    @Override public void changedDimension(ServerPlayer p, ServerLevel from, ServerLevel to) { ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(p, from, to); }
}
