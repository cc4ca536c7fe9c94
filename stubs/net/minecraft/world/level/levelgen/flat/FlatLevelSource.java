// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.levelgen.flat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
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
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/** The flat generator: layers of blocks from the bottom up; with no layers, the usual void. */
public class FlatLevelSource extends ChunkGenerator {
    /** One layer: a block, this many blocks high. */
    public record Layer(String block, int height) {
        static final Codec<Layer> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("block").forGetter(Layer::block),
                Codec.INT.fieldOf("height").forGetter(Layer::height)).apply(i, Layer::new));
    }

    /** The generator's "settings": its biome and its layers. */
    public record Settings(String biome, List<Layer> layers) {
        static final Codec<Settings> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("biome", "minecraft:plains").forGetter(Settings::biome),
                Layer.CODEC.listOf().fieldOf("layers").forGetter(Settings::layers)).apply(i, Settings::new));
    }

    public static final MapCodec<FlatLevelSource> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Settings.CODEC.fieldOf("settings").forGetter(FlatLevelSource::settings)).apply(i, FlatLevelSource::new));

    private final Settings settings;

    public FlatLevelSource(Settings settings) {
        super(new FixedBiomeSource());
        this.settings = settings;
    }

    public Settings settings() { return settings; }

    @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }
    /**
     * Leaves the chunk untouched, where the game fills it with the layers; only getBaseColumn uses
     * them here.
     */
    @Override public CompletableFuture<ChunkAccess> fillFromNoise(Blender b, RandomState r, StructureManager s, ChunkAccess c) { return CompletableFuture.completedFuture(c); }
    @Override public void applyCarvers(WorldGenRegion g, long seed, RandomState r, BiomeManager m, StructureManager s, ChunkAccess c) {}
    @Override public void buildSurface(WorldGenRegion g, StructureManager s, RandomState r, ChunkAccess c) {}
    @Override public void spawnOriginalMobs(WorldGenRegion g) {}
    @Override public int getGenDepth() { return 384; }
    @Override public int getSeaLevel() { return 63; }
    @Override public int getMinY() { return -64; }
    /**
     * Sums every layer, air included, for any heightmap type: heights 1, 2 and 1 give -64 + 4 =
     * -60; the game returns the top of the highest layer that the type counts.
     */
    @Override public int getBaseHeight(int x, int z, Heightmap.Types t, LevelHeightAccessor l, RandomState r) {
        return getMinY() + settings.layers().stream().mapToInt(Layer::height).sum();
    }
    @Override public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor l, RandomState r) {
        BlockState[] column = new BlockState[getGenDepth()];
        Arrays.fill(column, Blocks.AIR.defaultBlockState());
        int y = 0;
        for (Layer layer : settings.layers()) {
            BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(layer.block())).defaultBlockState();
            for (int i = 0; i < layer.height() && y < column.length; i++) column[y++] = state;
        }
        return new NoiseColumn(getMinY(), column);
    }
    @Override public void addDebugScreenInfo(List<String> info, RandomState r, BlockPos pos) {}
}
