/*
 * Supplies a biome source that answers plains for every coordinate and lists plains as its only
 * possible biome, so anything that reads biomes from this source sees just one.
 */
package lynk.oneblock.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;

/**
 * The OneBlock world's biome source: plains everywhere.
 */
public class OneBlockBiomeSource extends BiomeSource {

    /**
     * MapCodec.unit has no fields, so this writes nothing and decodes to a fresh instance.
     */
    public static final MapCodec<OneBlockBiomeSource> CODEC = MapCodec.unit(OneBlockBiomeSource::new);

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return Stream.of(Biomes.PLAINS);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return Biomes.PLAINS;
    }
}
