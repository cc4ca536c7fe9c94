// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction direction;
    private final boolean miss;

    public BlockHitResult(BlockPos pos, boolean miss) { this(pos, null, miss); }
    /** A hit on the given face of the block. */
    public BlockHitResult(BlockPos pos, Direction direction, boolean miss) { this.pos = pos; this.direction = direction; this.miss = miss; }

    public BlockPos getBlockPos() { return pos; }
    public Direction getDirection() { return direction; }
    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
