// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public abstract class BiomeSource {
    /** A biome source written with its "type", the id its codec is registered under. */
    public static final Codec<BiomeSource> CODEC = Registry.dispatch(BuiltInRegistries.BIOME_SOURCE, BiomeSource::codec);

    protected abstract MapCodec<? extends BiomeSource> codec();
    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
