// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world;

/** PASS lets the game go on with the use; any other result ends it there. */
public enum InteractionResult { PASS, FAIL }
