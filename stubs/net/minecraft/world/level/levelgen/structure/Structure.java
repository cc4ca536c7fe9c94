// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

/** A structure kind; the stand-in generates none. */
public class Structure {}
