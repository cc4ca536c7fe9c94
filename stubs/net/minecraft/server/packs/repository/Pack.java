// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server.packs.repository;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

/** A data pack: its id and the folder holding its data/. */
public class Pack {
    private final String id;
    private final Path root;

    public Pack(String id, Path root) { this.id = id; this.root = root; }

    public String getId() { return id; }
    public Path getRoot() { return root; }

    /** A pack whose folder holds a pack.mcmeta; null when it has none, as an unreadable pack is skipped. */
    public static Pack readMetaAndCreate(PackLocationInfo info, ResourcesSupplier supplier, PackType type, PackSelectionConfig config) {
        Path root = ((PathPackResources.PathResourcesSupplier) supplier).root();
        return root != null && Files.exists(root.resolve("pack.mcmeta")) ? new Pack(info.id(), root) : null;
    }

    public enum Position { TOP, BOTTOM }

    /** Opens a pack's files. */
    public interface ResourcesSupplier {}
}
