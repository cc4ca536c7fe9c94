// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.loader.api;

import java.util.Optional;

public interface FabricLoader {
    static FabricLoader getInstance() { return net.fabricmc.loader.impl.FabricLoaderImpl.INSTANCE; }

    Optional<ModContainer> getModContainer(String id);
}
