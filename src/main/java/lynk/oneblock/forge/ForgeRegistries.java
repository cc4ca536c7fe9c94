/*
 * Registers the codecs for the mod's chunk generator, "oneblock:oneblock", and its biome source,
 * "oneblock:oneblock_biomes", so worlds and presets can refer to them by id. The static block
 * queues both entries when the class loads. They become registry entries once register attaches
 * the two deferred registers to the mod bus group.
 */
package lynk.oneblock.forge;

import com.mojang.serialization.MapCodec;

import lynk.oneblock.worldgen.OneBlockBiomeSource;
import lynk.oneblock.worldgen.OneBlockChunkGenerator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.registries.DeferredRegister;

/**
 * DeferredRegister registration for Forge chunk generator and biome source codecs.
 */
public final class ForgeRegistries {

    private static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "oneblock");

    private static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.BIOME_SOURCE, "oneblock");

    static {
        CHUNK_GENERATORS.register("oneblock", () -> OneBlockChunkGenerator.CODEC);
        BIOME_SOURCES.register("oneblock_biomes", () -> OneBlockBiomeSource.CODEC);
    }

    private ForgeRegistries() {}

    public static void register(BusGroup modBusGroup) {
        CHUNK_GENERATORS.register(modBusGroup);
        BIOME_SOURCES.register(modBusGroup);
    }
}
