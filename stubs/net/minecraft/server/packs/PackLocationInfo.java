// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.packs;

import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackSource;

/** The last field is the known-pack info of vanilla packs; the mod's packs have none. */
public record PackLocationInfo(String id, Component title, PackSource source, Optional<?> knownPackInfo) {}
