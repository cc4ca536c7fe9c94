// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.inventory;

/** How a slot was clicked. */
public enum ContainerInput { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
