// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.packs.repository;

import java.nio.file.Path;

/** A data pack: its id and the folder holding its data/. */
public class Pack {
    private final String id;
    private final Path root;

    public Pack(String id, Path root) { this.id = id; this.root = root; }

    public String getId() { return id; }
    public Path getRoot() { return root; }
}
