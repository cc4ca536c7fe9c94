// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

/** The stand-in dedicated server: a world folder, a loader, and the console lines of the README. */
public final class DedicatedServer {
    private static final String PRESET = "/data/oneblock/worldgen/world_preset/oneblock.json";

    /**
     * The game's DedicatedServer is itself a MinecraftServer subclass, while this one only wraps a
     * MinecraftServer and drives it from console lines.
     */
    private final MinecraftServer server;
    private final PrintStream out;
    private final Path levelDat;
    private boolean running = true;

    private DedicatedServer(MinecraftServer server, Path levelDat, PrintStream out) {
        this.server = server;
        this.levelDat = levelDat;
        this.out = out;
    }

    public MinecraftServer server() { return server; }
    public boolean isRunning() { return running; }

    public static DedicatedServer start(String[] args, PrintStream out) throws IOException {
        String loader = "fabric", world = "world", worldType = "oneblock";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--loader" -> loader = args[i + 1];
                case "--world" -> world = args[i + 1];
                case "--world-type" -> worldType = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Bootstrap.bootStrap();
        LoaderHooks.set(ModLoaders.load(loader));

        Path worldDir = Path.of(world);
        Path levelDat = worldDir.resolve("level.dat");
        CompoundTag data = Files.exists(levelDat) ? NbtIo.readCompressed(levelDat) : new CompoundTag();
        // The world type is chosen when the world is created, and kept.
        worldType = data.getString("WorldType").orElse(worldType);
        PackRepository packs = new PackRepository();
        LoaderHooks.get().addPackFinders(packs);
        // A new world starts with the packs server.properties names, as the game's dedicated server does.
        packs.setSelected(List.of(data.getString("EnabledPacks").orElse(initialPacks()).split(",")));

        MinecraftServer server = new MinecraftServer(worldDir, packs, true, out);
        if (data.getBoolean("KeepInventory").orElse(false)) server.getGameRules().set(GameRules.KEEP_INVENTORY, true, server);
        LoaderHooks.get().serverAboutToStart(server);
        Map<ResourceKey<Level>, ChunkGenerator> levels = new LinkedHashMap<>();
        levels.put(Level.OVERWORLD, "normal".equals(worldType) ? new NoiseBasedChunkGenerator() : presetGenerator());
        levels.put(Level.NETHER, new NoiseBasedChunkGenerator());
        levels.put(Level.END, new NoiseBasedChunkGenerator());
        for (Pack pack : packs.getSelectedPacks()) levels.putAll(packDimensions(pack));
        levels.forEach(server::addLevel);
        DedicatedServer dedicated = new DedicatedServer(server, levelDat, out);
        data.putString("WorldType", worldType);
        dedicated.saveLevelDat(data);
        server.start();
        out.println("Done: world " + worldDir + " (" + worldType + "), loader " + loader);
        return dedicated;
    }

    /** The overworld generator of the mod's world preset, built through its registered codec. */
    private static ChunkGenerator presetGenerator() throws IOException {
        try (InputStream in = DedicatedServer.class.getResourceAsStream(PRESET)) {
            if (in == null) throw new IllegalStateException("No world preset " + PRESET + " on the class path");
            JsonElement preset = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            JsonElement generator = preset.getAsJsonObject().getAsJsonObject("dimensions")
                    .getAsJsonObject("minecraft:overworld").get("generator");
            return ChunkGenerator.CODEC.parse(JsonOps.INSTANCE, generator).getOrThrow();
        }
    }

    /** The pack's data/<ns>/dimension/<path>.json files: each defines (or redefines) the level <ns>:<path>. */
    private static Map<ResourceKey<Level>, ChunkGenerator> packDimensions(Pack pack) throws IOException {
        Map<ResourceKey<Level>, ChunkGenerator> levels = new LinkedHashMap<>();
        Path data = pack.getRoot().resolve("data");
        if (!Files.isDirectory(data)) return levels;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(data)) {
            files = walk.map(data::relativize).filter(f -> f.getNameCount() > 2 && f.getName(1).toString().equals("dimension")
                    && f.toString().endsWith(".json")).sorted().toList();
        }
        for (Path f : files) {
            String path = f.subpath(2, f.getNameCount()).toString().replace(java.io.File.separatorChar, '/');
            Identifier id = Identifier.fromNamespaceAndPath(f.getName(0).toString(), path.substring(0, path.length() - ".json".length()));
            JsonElement generator = JsonParser.parseString(Files.readString(data.resolve(f))).getAsJsonObject().get("generator");
            levels.put(ResourceKey.create(Registries.DIMENSION, id), ChunkGenerator.CODEC.parse(JsonOps.INSTANCE, generator).getOrThrow());
        }
        return levels;
    }

    /** server.properties' initial-enabled-packs in the working folder (none without the file). */
    private static String initialPacks() throws IOException {
        Properties properties = new Properties();
        Path file = Path.of("server.properties");
        if (Files.exists(file)) try (InputStream in = Files.newInputStream(file)) { properties.load(in); }
        // Without the property the pack list is empty here, while the game's server.properties
        // defaults initial-enabled-packs to vanilla.
        return properties.getProperty("initial-enabled-packs", "");
    }

    private void saveLevelDat(CompoundTag data) throws IOException {
        // The game's level.dat keeps such values under a Data compound, with packs as Enabled and
        // Disabled string lists and game rules as string values, while here they are flat keys at
        // the root.
        data.putString("EnabledPacks", String.join(",", server.getPackRepository().getSelectedIds()));
        data.putBoolean("KeepInventory", server.getGameRules().get(GameRules.KEEP_INVENTORY));
        Files.createDirectories(levelDat.getParent());
        NbtIo.writeCompressed(data, levelDat);
    }

    /** One console line; errors in a line are printed and the server goes on. */
    public void handleConsoleLine(String raw) {
        String line = raw.strip();
        if (line.isEmpty()) return;
        try {
            handle(line);
        } catch (RuntimeException | IOException e) {
            out.println("[error] " + line + ": " + e);
        }
    }

    private void handle(String line) throws IOException {
        // Only lines that start with a slash run as commands here, while the game's dedicated
        // console runs any line as a command, with or without the slash.
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            return;
        }
        int colon = line.indexOf(": /");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            ServerPlayer player = player(line.substring(0, colon));
            server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player, player.permissions()), line.substring(colon + 2));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "join" -> join(a[1], a.length > 2 && a[2].equals("op"));
            case "leave" -> server.getPlayerList().remove(player(a[1]));
            case "look" -> player(a[1]).lookAt(pos(a, 2));
            case "break" -> breakBlock(player(a[1]), pos(a, 2));
            case "place" -> place(player(a[1]), pos(a, 2), BuiltInRegistries.BLOCK.getOptional(Identifier.parse(a[5]))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown block " + a[5])));
            case "click" -> click(player(a[1]), Integer.parseInt(a[2]), List.of(a).contains("right"), List.of(a).contains("shift"));
            case "menu" -> printMenu(player(a[1]));
            case "inv" -> printInventory(player(a[1]));
            case "block" -> {
                BlockPos p = pos(a, 1);
                out.println("[block] " + p.toShortString() + " " + level(a.length > 4 ? a[4] : "overworld").getBlockState(p));
            }
            case "entities" -> printEntities(level(a.length > 1 ? a[1] : "overworld"));
            case "kill" -> kill(a[1]);
            case "respawn" -> respawn(player(a[1]));
            case "go" -> {
                ServerLevel to = level(a[2]);
                BlockPos spawn = to.getRespawnData().pos();
                player(a[1]).teleportTo(to, spawn.getX() + 0.5, spawn.getY() + 1, spawn.getZ() + 0.5, Set.of(), 0, 0, false);
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) server.tickServer();
            }
            case "stop" -> stop();
            default -> out.println("[error] Unknown console line: " + line);
        }
    }

    public void stop() throws IOException {
        if (!running) return;
        running = false;
        server.stop();
        CompoundTag data = NbtIo.readCompressed(levelDat);
        saveLevelDat(data);
        out.println("Stopped");
    }

    private void join(String name, boolean op) {
        ServerLevel overworld = server.overworld();
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, overworld, name, uuid, op ? PermissionSet.ALL : PermissionSet.NONE);
        BlockPos spawn = overworld.getRespawnData().pos();
        player.setPos(spawn.getX() + 0.5, spawn.getY() + 1, spawn.getZ() + 0.5);
        out.println(name + " joined the game");
        server.getPlayerList().placeNewPlayer(player);
    }

    /** A player breaks a block as the game does: the loader may cancel it, then the block drops its loot. */
    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = (ServerLevel) player.level();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (state.isAir()) return;
        if (!LoaderHooks.get().beforeBreak(level, player, pos, state, blockEntity)) return;
        ItemStack tool = player.getMainHandItem();
        level.removeBlock(pos, false);
        ItemStack toolCopy = tool.copy();
        tool.mineBlock(level, state, pos, player);
        // Loot drops whatever the tool here, while the game first calls playerWillDestroy and
        // calls playerDestroy only when the player has the correct tool for drops and is not in
        // creative mode.
        state.getBlock().playerDestroy(level, player, pos, state, blockEntity, toolCopy);
        LoaderHooks.get().afterBreak(level, player, pos, state, blockEntity);
    }

    /** A player, holding the block, places it as the game does: the loader may refuse it, and the block there stays. */
    private void place(ServerPlayer player, BlockPos pos, Block block) {
        ServerLevel level = (ServerLevel) player.level();
        ItemStack held = player.getMainHandItem();
        player.getInventory().setItem(0, new ItemStack(block));
        boolean allowed = LoaderHooks.get().beforePlace(level, player, pos, block.defaultBlockState());
        player.getInventory().setItem(0, held);
        if (allowed) level.setBlockAndUpdate(pos, block.defaultBlockState());
    }

    private void click(ServerPlayer player, int slot, boolean right, boolean shift) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) {
            out.println("[error] " + player.getScoreboardName() + " has no open menu");
            return;
        }
        if (!menu.stillValid(player)) {
            player.closeContainer();
            return;
        }
        menu.clicked(slot, right ? 1 : 0, shift ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, player);
    }

    private void printMenu(ServerPlayer player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) {
            out.println("[menu " + player.getScoreboardName() + "] (none)");
            return;
        }
        out.println("[menu " + player.getScoreboardName() + "] " + menu.getTitle().getString());
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.slots.get(i).container == player.getInventory()) continue;
            ItemStack stack = menu.slots.get(i).getItem();
            if (!stack.isEmpty()) out.println("  " + i + ": " + describe(stack));
        }
    }

    private void printInventory(ServerPlayer player) {
        out.println("[inv " + player.getScoreboardName() + "]");
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) out.println("  " + i + ": " + describe(stack));
        }
    }

    private static String describe(ItemStack stack) {
        StringBuilder sb = new StringBuilder(stack.toString()).append(" \"").append(stack.getHoverName().getString()).append('"');
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) for (Component c : lore.lines()) sb.append(" | ").append(c.getString());
        if (Boolean.TRUE.equals(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE))) sb.append(" (glint)");
        if (stack.getDamageValue() > 0) sb.append(" (damage ").append(stack.getDamageValue()).append(')');
        return sb.toString();
    }

    private void printEntities(ServerLevel level) {
        out.println("[entities " + level.dimension().location() + "]");
        for (Entity e : level.getAllEntities()) {
            String text = e instanceof Display.TextDisplay d ? " \"" + d.getText().getString() + "\"" : "";
            String item = e instanceof net.minecraft.world.entity.item.ItemEntity ie ? " " + ie.getItem() : "";
            out.println(String.format(Locale.ROOT, "  %d %s at %.1f, %.1f, %.1f%s%s", e.getId(), e.getType(), e.getX(), e.getY(), e.getZ(), item, text));
        }
    }

    private void kill(String what) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                if (what.equals("hostile") ? e instanceof Enemy : what.equals(String.valueOf(e.getId()))) die(e);
            }
        }
    }

    /** An entity dies: a living one through the loader's death events. */
    private void die(Entity e) {
        if (e instanceof LivingEntity living) {
            if (!LoaderHooks.get().allowDeath(living)) return;
            living.setHealth(0);
            LoaderHooks.get().livingDeath(living);
        }
        e.discard();
    }

    /** The player dies and comes back as a new player object, at its respawn point or the world spawn. */
    private void respawn(ServerPlayer old) {
        if (!LoaderHooks.get().allowDeath(old)) return;
        old.setHealth(0);
        LoaderHooks.get().livingDeath(old);
        old.closeContainer();
        ServerPlayer.RespawnConfig config = old.getRespawnConfig();
        // Without beds in the stand-in, a respawn point is usable only where a player fits; otherwise
        // it is forgotten and the player comes back at the world spawn, as in the game.
        if (config != null) {
            ServerLevel at = server.getLevel(config.respawnData().dimension());
            BlockPos p = config.respawnData().pos();
            if (at == null || at.getBlockState(p).blocksMotion() || at.getBlockState(p.above()).blocksMotion()) config = null;
        }
        ServerLevel level = config != null ? server.getLevel(config.respawnData().dimension()) : server.overworld();
        BlockPos pos = config != null ? config.respawnData().pos() : server.overworld().getRespawnData().pos();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getScoreboardName(), old.getUUID(), old.permissions());
        fresh.setRespawnPosition(config, false);
        if (server.getGameRules().get(GameRules.KEEP_INVENTORY)) {
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) fresh.getInventory().setItem(i, old.getInventory().getItem(i));
        }
        fresh.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        players.set(players.indexOf(old), fresh);
        old.discard();
        LoaderHooks.get().respawn(old, fresh);
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player " + name);
        return p;
    }

    private ServerLevel level(String name) {
        Identifier id = Identifier.parse(name);
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (level == null) throw new IllegalArgumentException("No dimension " + name);
        return level;
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }
}
