// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/** The plain generator of a normal world (the stand-in generates no terrain). */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    /**
     * Decodes to a new generator whatever the input holds, unlike the game's codec, which reads a
     * biome source and noise settings.
     */
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = MapCodec.unit(NoiseBasedChunkGenerator::new);

    public NoiseBasedChunkGenerator() { super(new FixedBiomeSource()); }

    @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }
    @Override public CompletableFuture<ChunkAccess> fillFromNoise(Blender b, RandomState r, StructureManager s, ChunkAccess c) { return CompletableFuture.completedFuture(c); }
    @Override public void applyCarvers(WorldGenRegion g, long seed, RandomState r, BiomeManager m, StructureManager s, ChunkAccess c) {}
    @Override public void buildSurface(WorldGenRegion g, StructureManager s, RandomState r, ChunkAccess c) {}
    @Override public void spawnOriginalMobs(WorldGenRegion g) {}
    /**
     * Fixed numbers here; the game takes them from its noise settings.
     */
    @Override public int getGenDepth() { return 384; }
    @Override public int getSeaLevel() { return 63; }
    @Override public int getMinY() { return -64; }
    @Override public int getBaseHeight(int x, int z, Heightmap.Types t, LevelHeightAccessor l, RandomState r) { return 64; }
    @Override public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor l, RandomState r) {
        BlockState[] column = new BlockState[getGenDepth()];
        java.util.Arrays.fill(column, Blocks.AIR.defaultBlockState());
        return new NoiseColumn(getMinY(), column);
    }
    @Override public void addDebugScreenInfo(List<String> info, RandomState r, BlockPos pos) {}
}
