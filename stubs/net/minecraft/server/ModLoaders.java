// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server;

/** Stand-in only: starts the chosen mod loader, which loads the mods it finds on the class path. */
final class ModLoaders {
    private ModLoaders() {}

    static LoaderHooks load(String loader) {
        return switch (loader) {
            case "fabric" -> net.fabricmc.loader.impl.FabricLoaderImpl.launch();
            case "forge" -> net.minecraftforge.fml.loading.FMLLoader.launch();
            case "neoforge" -> throw new IllegalArgumentException("Loader " + loader + " is not available yet");
            default -> throw new IllegalArgumentException("Unknown loader " + loader);
        };
    }
}
