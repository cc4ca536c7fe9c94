/*
 * Registers the OneBlock chunk generator and biome source codecs through deferred registers. The
 * static block queues their suppliers under the ids oneblock:oneblock and
 * oneblock:oneblock_biomes. register must be called with the mod event bus so that NeoForge adds
 * the entries while registries are built.
 */
package lynk.oneblock.neoforge;

import com.mojang.serialization.MapCodec;

import lynk.oneblock.worldgen.OneBlockBiomeSource;
import lynk.oneblock.worldgen.OneBlockChunkGenerator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NeoForgeRegistries {
    private static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
        DeferredRegister.create(Registries.CHUNK_GENERATOR, "oneblock");

    private static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
        DeferredRegister.create(Registries.BIOME_SOURCE, "oneblock");

    static {
        // The supplier defers reading CODEC until NeoForge fills the chunk generator registry.
        CHUNK_GENERATORS.register(
            "oneblock",
            () -> OneBlockChunkGenerator.CODEC
        );

        BIOME_SOURCES.register(
            "oneblock_biomes",
            () -> OneBlockBiomeSource.CODEC
        );
    }

    private NeoForgeRegistries() {
    }

    /**
     * Both deferred registers must be attached to the mod bus, not the game event bus.
     */
    public static void register(IEventBus modEventBus) {
        CHUNK_GENERATORS.register(modEventBus);
        BIOME_SOURCES.register(modEventBus);
    }
}
