// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public record HolderSet<T>(List<Holder<T>> contents) {
    @SafeVarargs
    public static <T> HolderSet<T> direct(Holder<T>... holders) { return new HolderSet<>(List.of(holders)); }
    public Stream<Holder<T>> stream() { return contents.stream(); }
    public int size() { return contents.size(); }
}
