// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
