// Stand-in for brigadier (the game's command library): only the members this mod and the game stand-in call.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    /** Keeps one of each suggestion, sorted case-insensitively. */
    public Suggestions(Collection<Suggestion> suggestions) {
        this.list = suggestions.stream().distinct()
                .sorted((a, b) -> a.getText().compareToIgnoreCase(b.getText())).toList();
    }

    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    @Override
    public String toString() { return list.toString(); }
}
