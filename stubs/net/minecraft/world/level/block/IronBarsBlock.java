// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.block;

public class IronBarsBlock extends Block {
    public IronBarsBlock() { super(true, false); }
}
