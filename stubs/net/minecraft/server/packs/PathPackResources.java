// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.packs;

import java.nio.file.Path;
import net.minecraft.server.packs.repository.Pack;

public final class PathPackResources {
    private PathPackResources() {}

    /** Supplies a pack's files from a folder. */
    public record PathResourcesSupplier(Path root) implements Pack.ResourcesSupplier {}
}
