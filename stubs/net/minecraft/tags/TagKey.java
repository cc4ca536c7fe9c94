// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {}
