// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {}
