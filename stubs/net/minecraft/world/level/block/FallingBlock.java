// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.block;

/** Sand and gravel: they fall when nothing holds them (the stand-in has no physics). */
public class FallingBlock extends Block {
    public FallingBlock() { super(true, true); }
}
