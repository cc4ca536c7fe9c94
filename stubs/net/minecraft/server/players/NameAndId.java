// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.players;

import java.util.UUID;

/** A player's profile id and name. */
public record NameAndId(UUID id, String name) {}
