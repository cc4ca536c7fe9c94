// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A dimension's generator. The stand-in generates no terrain: it only keeps the generator's type. */
public abstract class ChunkGenerator {
    /** A generator written with its "type", the id its codec is registered under. */
    public static final Codec<ChunkGenerator> CODEC = Registry.dispatch(BuiltInRegistries.CHUNK_GENERATOR, ChunkGenerator::codec);

    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    /**
     * Registers only two generator types and one biome source type; the game also registers the
     * debug generator and the multi_noise, checkerboard and the_end biome sources, so those ids
     * have no codec in this stub.
     */
    public static void bootstrap() {
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, Identifier.withDefaultNamespace("noise"), net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator.CODEC);
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, Identifier.withDefaultNamespace("flat"), net.minecraft.world.level.levelgen.flat.FlatLevelSource.CODEC);
        Registry.register(BuiltInRegistries.BIOME_SOURCE, Identifier.withDefaultNamespace("fixed"), net.minecraft.world.level.biome.FixedBiomeSource.CODEC);
    }

    public BiomeSource getBiomeSource() { return biomeSource; }

    protected abstract MapCodec<? extends ChunkGenerator> codec();
    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk);
    public abstract void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk);
    public abstract void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk);
    public abstract void spawnOriginalMobs(WorldGenRegion region);
    public abstract int getGenDepth();
    public abstract int getSeaLevel();
    public abstract int getMinY();
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);
    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState);
    public abstract void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos);
    /** The nearest of the structures around pos; the stand-in generates no structures, so there is none. */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
                                                                     BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        return null;
    }
    /** Creates the structure starts of a new chunk; the stand-in generates no structures, so there are none. */
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager,
                                 ChunkAccess chunk, StructureTemplateManager templateManager, ResourceKey<Level> level) {}
}
