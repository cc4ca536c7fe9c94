/*
 * Defines a chunk generator that leaves every chunk empty. Noise filling hands the chunk back
 * untouched, while carving, surface building and mob spawning do nothing. Height and column
 * queries report only air from the world's bottom. The biome source is the one value the codec
 * saves and restores. The fixed OneBlock position is exposed through getSpawnBlockPos.
 */
package lynk.oneblock.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * The OneBlock world generator: every chunk is void. No terrain, surface, carvers or generated mobs;
 * the OneBlock and its island are placed by the mod when a player joins.
 */
public class OneBlockChunkGenerator extends ChunkGenerator {

    /**
     * Encodes the generator as a single biome_source field; decoding passes that source to the
     * constructor.
     */
    public static final MapCodec<OneBlockChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(gen -> gen.biomeSource)
            ).apply(instance, OneBlockChunkGenerator::new)
    );

    /** Where the shared OneBlock stands. */
    private static final BlockPos SPAWN_BLOCK_POS = new BlockPos(0, StateSaverAndLoader.ONEBLOCK_Y, 0);

    public OneBlockChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    public static BlockPos getSpawnBlockPos() {
        return SPAWN_BLOCK_POS;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Returns an already completed future holding the same chunk, so generation moves on at once
     * with nothing placed.
     */
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk) {
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    /**
     * Depth 384 from a minimum of -64 spans Y -64 up to 319.
     */
    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getSeaLevel() {
        return 63;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    /**
     * Every column and heightmap type gets the world's minimum, -64, because no column ever holds
     * a solid block.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return getMinY();
    }

    /**
     * Builds one air state per unit of depth, 384 of them, starting at -64, so a column sampled at
     * any x and z is air from -64 to 319.
     */
    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        BlockState[] states = new BlockState[getGenDepth()];
        for (int i = 0; i < states.length; i++) {
            states[i] = Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(getMinY(), states);
    }

    @Override
    public void addDebugScreenInfo(List<String> text, RandomState randomState, BlockPos pos) {
        text.add("OneBlock Generator: void");
    }
}
