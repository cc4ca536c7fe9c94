// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.chunk.status;

/** A chunk's generation step; the stand-in generates no chunks, so only the first step is named. */
public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus();
}
