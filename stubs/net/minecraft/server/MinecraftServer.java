// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelResource;

/** The game server: its levels, players, commands, packs and tick loop. */
public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final PrintStream out;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final PackRepository packRepository;
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Deque<Runnable> tasks = new ConcurrentLinkedDeque<>();
    private final Thread thread = Thread.currentThread();
    private boolean runningTask;
    private int tickCount;

    public MinecraftServer(Path worldDir, PackRepository packRepository, boolean dedicated, PrintStream out) {
        this.worldDir = worldDir;
        this.packRepository = packRepository;
        this.dedicated = dedicated;
        this.out = out;
        registryAccess.add(Structure.vanilla());
    }

    /** Stand-in output: every message, sound and particle burst is printed. */
    public void print(String line) { out.println(line); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public PackRepository getPackRepository() { return packRepository; }
    public ServerScoreboard getScoreboard() { return scoreboard; }
    public GameRules getGameRules() { return gameRules; }
    public RegistryAccess registryAccess() { return registryAccess; }
    /**
     * Difficulty is always NORMAL in this stub, whatever the world sets; the game returns the
     * difficulty saved with the world.
     */
    public Difficulty getDifficulty() { return Difficulty.NORMAL; }
    public int getTickCount() { return tickCount; }
    public boolean isDedicatedServer() { return dedicated; }
    public boolean isSingleplayer() { return !dedicated; }
    /** The stand-in runs no integrated server, so no player is a singleplayer host. */
    public boolean isSingleplayerOwner(NameAndId player) { return false; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, PermissionSet.ALL); }

    /** Runs the task now, or after the running task when called from one; from another thread, at the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() != thread || runningTask) tasks.add(task); else runTask(task);
    }

    private void runTask(Runnable task) {
        boolean outer = runningTask;
        runningTask = true;
        try { task.run(); } finally { runningTask = outer; }
    }

    /** The packs are read again; the stand-in has nothing to rebuild, so the reload is done at once. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        packRepository.setSelected(selectedIds);
        return CompletableFuture.completedFuture(null);
    }

    /** Folder of a dimension's files, as the game lays them out. */
    public Path levelDir(ResourceKey<Level> key) { return DimensionType.getStorageFolder(key, worldDir); }

    public void addLevel(ResourceKey<Level> key, ChunkGenerator generator) {
        ServerLevel level = new ServerLevel(this, key, generator, levelDir(key).resolve("data"));
        loadBlocks(level);
        levels.put(key, level);
    }

    /** Start, once the levels are loaded: the commands are registered, then the loader's started event. */
    public void start() {
        // The selection is always DEDICATED here, even when the server was built with dedicated
        // false; the game registers the integrated-server command set for a non-dedicated server.
        LoaderHooks.get().registerCommands(commands.getDispatcher(), new CommandBuildContext() {}, Commands.CommandSelection.DEDICATED);
        LoaderHooks.get().serverStarted(this);
    }

    public void tickServer() {
        // Each tick only runs queued tasks, closes or syncs open container menus and fires the end
        // hook; unlike the game, no level, entity, chunk or autosave is ticked.
        tickCount++;
        Runnable task;
        while ((task = tasks.poll()) != null) runTask(task);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            if (player.containerMenu != null) {
                if (!player.containerMenu.stillValid(player)) player.closeContainer();
                else player.containerMenu.broadcastChanges();
            }
        }
        LoaderHooks.get().tickEnd(this);
    }

    /** Stop: players leave, everything is saved. */
    public void stop() {
        LoaderHooks.get().serverStopping(this);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        saveAll();
        LoaderHooks.get().serverStopped(this);
    }

    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().saveAndJoin();
            saveBlocks(level);
        }
    }

    private Path blocksFile(ServerLevel level) { return levelDir(level.dimension()).resolve("blocks.txt"); }

    /** Stand-in block storage: one "x y z block" line per non-air block. */
    private void saveBlocks(ServerLevel level) {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> e : level.getBlocks().entrySet()) {
            BlockPos p = e.getKey();
            lines.add(p.getX() + " " + p.getY() + " " + p.getZ() + " " + BuiltInRegistries.BLOCK.getKey(e.getValue().getBlock()));
        }
        try {
            Files.createDirectories(blocksFile(level).getParent());
            Files.write(blocksFile(level), lines);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save blocks of " + level, e);
        }
    }

    private void loadBlocks(ServerLevel level) {
        Path file = blocksFile(level);
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                String[] f = line.split(" ");
                BuiltInRegistries.BLOCK.getOptional(Identifier.parse(f[3])).ifPresent(b -> level.setBlock(
                        new BlockPos(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])), b.defaultBlockState(), 3));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load blocks of " + level, e);
        }
    }
}
