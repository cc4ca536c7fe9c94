// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public interface ModContainer {
    ModMetadata getMetadata();
    /** A file inside the mod, when it exists. */
    Optional<Path> findPath(String file);
}
