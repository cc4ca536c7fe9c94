// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

/** Saved fields being read into an entity. */
public interface ValueInput {
    Optional<String> getString(String key);
    <T> Optional<T> read(String key, Codec<T> codec);
}
