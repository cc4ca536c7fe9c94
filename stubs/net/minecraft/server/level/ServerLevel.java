// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final SavedDataStorage dataStorage;
    private final WorldBorder worldBorder = new WorldBorder();
    // Structures are on, as in a world created with the game's default options.
    private final StructureManager structureManager = new StructureManager(this, new WorldOptions(true));
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private LevelData.RespawnData respawnData;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, java.nio.file.Path dataDir) {
        super(dimension);
        this.server = server;
        this.chunkSource = new ServerChunkCache(generator);
        this.dataStorage = new SavedDataStorage(dataDir);
        this.respawnData = LevelData.RespawnData.of(dimension, new BlockPos(0, 64, 0), 0, 0);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    /**
     * Game time is this server's tick count since start, so it restarts at zero on each run,
     * unlike the game, which keeps it in the level's saved data.
     */
    @Override public long getGameTime() { return server.getTickCount(); }
    @Override public Difficulty getDifficulty() { return server.getDifficulty(); }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public SavedDataStorage getDataStorage() { return dataStorage; }
    public GameRules getGameRules() { return server.getGameRules(); }
    public RegistryAccess registryAccess() { return server.registryAccess(); }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public StructureManager structureManager() { return structureManager; }
    public StructureTemplateManager getStructureTemplateManager() { return structureTemplateManager; }
    /** A new chunk's structure starts are known; the stand-in generates no chunks, so it is never called. */
    public void onStructureStartsAvailable(ChunkAccess chunk) {}
    public LevelData.RespawnData getRespawnData() { return respawnData; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) out.add(p);
        return out;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid)) return e;
        for (ServerPlayer p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && box.contains(e.getX(), e.getY(), e.getZ())) out.add(type.cast(e));
        return out;
    }

    /** The block above the highest non-air block of the column. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored, and a column with no blocks gives y -64; the game keeps a
        // separate heightmap per type.
        int top = -64;
        for (BlockPos p : blocks.keySet()) if (p.getX() == pos.getX() && p.getZ() == pos.getZ()) top = Math.max(top, p.getY() + 1);
        return new BlockPos(pos.getX(), top, pos.getZ());
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        server.print("[sound] " + sound.id() + " at " + pos.toShortString());
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        server.print(String.format(Locale.ROOT, "[particles] %s x%d at %.1f, %.1f, %.1f", particle.id(), count, x, y, z));
        return count;
    }

    @Override public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
