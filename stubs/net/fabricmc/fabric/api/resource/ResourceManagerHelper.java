// Stand-in for the Fabric loader and Fabric API: only the members this mod calls.
package net.fabricmc.fabric.api.resource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;

public final class ResourceManagerHelper {
    private static final List<Pack> BUILTIN = new ArrayList<>();

    private ResourceManagerHelper() {}

    /** Offers the mod's resourcepacks/<path>/ folder as a data pack named "<namespace>:<path>". */
    public static boolean registerBuiltinResourcePack(Identifier id, ModContainer mod, Component displayName, ResourcePackActivationType type) {
        Path root = mod.findPath("resourcepacks/" + id.getPath()).orElse(null);
        if (root == null || !Files.isDirectory(root)) return false;
        BUILTIN.add(new Pack(id.toString(), root));
        return true;
    }

    /** Stand-in only: the packs the loader offers to the server's repository. */
    public static List<Pack> builtinPacks() { return BUILTIN; }
}
