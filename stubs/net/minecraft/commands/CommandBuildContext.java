// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.commands;

/** The registries commands may look up while they are built. */
public interface CommandBuildContext {}
