// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
