// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Only named by chunk generator methods; the stand-in generates no terrain. */
public class ChunkAccess {
    private final ChunkStatus persistedStatus = ChunkStatus.EMPTY;

    public ChunkStatus getPersistedStatus() { return persistedStatus; }
}
