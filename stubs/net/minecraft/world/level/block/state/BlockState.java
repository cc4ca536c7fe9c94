// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean blocksMotion() { return block.solid; }
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return block.conductor; }
    /** Hardness from the stand-in's plain flags: -1 for the unbreakable, 0 without collision, else stone's 1.5. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block == Blocks.BEDROCK || block == Blocks.BARRIER ? -1.0F : block.solid ? 1.5F : 0.0F;
    }
    public FluidState getFluidState() { return FluidState.EMPTY; }
    @Override public String toString() { return BuiltInRegistries.BLOCK.getKey(block).toString(); }
}
