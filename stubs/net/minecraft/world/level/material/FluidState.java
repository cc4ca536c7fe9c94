// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** No fluids flow in the stand-in: every block holds the empty fluid. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {}

    public boolean isEmpty() { return true; }
    public boolean is(TagKey<?> tag) { return false; }
}
