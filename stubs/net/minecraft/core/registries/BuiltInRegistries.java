// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Holds only five of the game's many built-in registries, so a lookup of any other registry finds
 * nothing here.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = new Registry<>(Registries.CHUNK_GENERATOR);
    public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = new Registry<>(Registries.BIOME_SOURCE);

    private BuiltInRegistries() {}

    public static Registry<?> byKey(ResourceKey<?> key) {
        for (Registry<?> r : List.of(BLOCK, ITEM, ENTITY_TYPE, CHUNK_GENERATOR, BIOME_SOURCE)) {
            if (r.key() == key) return r;
        }
        return null;
    }
}
