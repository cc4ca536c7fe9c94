/*
 * Registers bundled resource packs with Fabric, but only when a mod container with id "oneblock"
 * is loaded. Each listed id becomes a "oneblock" identifier with display name key
 * "pack.oneblock.<id>".
 */
package lynk.oneblock.fabric.platform;

import lynk.oneblock.platform.IPlatformHelper;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class FabricPlatformHelper implements IPlatformHelper {

    /**
     * Each entry is both the pack path and its translation-key suffix, so renaming one also
     * changes the key.
     */
    private static final String[] BUILTIN_PACK_IDS = {
        "oneblock_void_nether",
        "oneblock_void_end",
        "oneblock_multiplayer",
        "oneblock_no_island",
        "oneblock_dungeons"
    };

    @Override
    public void registerBuiltinResourcePacks() {
        FabricLoader.getInstance().getModContainer("oneblock").ifPresent(mod -> {
            for (String packId : BUILTIN_PACK_IDS) {
                ResourceManagerHelper.registerBuiltinResourcePack(
                    Identifier.fromNamespaceAndPath("oneblock", packId),
                    mod,
                    Component.translatable("pack.oneblock." + packId),
                    ResourcePackActivationType.NORMAL
                );
            }
        });
    }
}
