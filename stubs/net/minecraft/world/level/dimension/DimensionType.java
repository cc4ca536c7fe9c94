// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class DimensionType {
    private DimensionType() {}

    /** Folder of a dimension's files in the world: the world itself, DIM-1, DIM1, or dimensions/<ns>/<path>. */
    public static Path getStorageFolder(ResourceKey<Level> key, Path worldDir) {
        if (key == Level.OVERWORLD) return worldDir;
        if (key == Level.NETHER) return worldDir.resolve("DIM-1");
        if (key == Level.END) return worldDir.resolve("DIM1");
        Identifier id = key.location();
        return worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
    }
}
