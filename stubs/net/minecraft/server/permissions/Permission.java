// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.permissions;

/** A permission, granted from the given operator level up. */
public record Permission(int level) {}
