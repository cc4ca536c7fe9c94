// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.core;

/** A block face, as the step to the neighbour on that side. */
public enum Direction {
    UP(0, 1, 0);

    final int x, y, z;

    Direction(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
}
