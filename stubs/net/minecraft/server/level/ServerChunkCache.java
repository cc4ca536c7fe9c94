// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class ServerChunkCache {
    private final ChunkGenerator generator;
    private final ChunkGeneratorStructureState generatorState = new ChunkGeneratorStructureState();

    public ServerChunkCache(ChunkGenerator generator) { this.generator = generator; }

    public ChunkGenerator getGenerator() { return generator; }
    public ChunkGeneratorStructureState getGeneratorState() { return generatorState; }
}
