/*
 * Registers the one-block chunk generator and biome source codecs under the oneblock namespace, at
 * most once, and passes built-in resource pack registration to the platform service.
 */
package lynk.oneblock.util;

import lynk.oneblock.platform.Services;
import lynk.oneblock.worldgen.OneBlockBiomeSource;
import lynk.oneblock.worldgen.OneBlockChunkGenerator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Registers {
    private static boolean chunkGenRegistered = false;

    public static void RegisterChunkGenerator() {
        // Repeated calls return here, so each codec id is registered only once.
        if (chunkGenRegistered) return;
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, Identifier.fromNamespaceAndPath("oneblock", "oneblock"), OneBlockChunkGenerator.CODEC);
        Registry.register(BuiltInRegistries.BIOME_SOURCE, Identifier.fromNamespaceAndPath("oneblock", "oneblock_biomes"), OneBlockBiomeSource.CODEC);
        // Set only after both registrations return, so if either throws the flag stays false.
        chunkGenRegistered = true;
    }

    public static void RegisterCommands() {
    }

    public static void RegisterDataPacks() {
        Services.PLATFORM.registerBuiltinResourcePacks();
    }
}
