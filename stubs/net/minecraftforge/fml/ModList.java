// Stand-in for Forge (the Forge mod loader, its event bus and events): only the members this mod calls.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** The loaded mods' files. */
public final class ModList {
    private static final Map<String, ModFileInfo> FILES = new HashMap<>();

    private ModList() {}

    public static ModFileInfo getModFileById(String modId) { return FILES.get(modId); }

    /** Stand-in only: the loader records each mod's root folder. */
    public static void add(String modId, Path root) { FILES.put(modId, new ModFileInfo(new ModFile(root))); }

    public record ModFileInfo(ModFile getFile) {}

    public record ModFile(Path root) {
        public Path findResource(String... path) { return root.resolve(String.join("/", path)); }
    }
}
