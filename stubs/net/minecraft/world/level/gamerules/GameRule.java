// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String id, T defaultValue) {}
