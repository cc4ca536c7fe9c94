// Stand-in for NeoForge (the NeoForge mod loader and its events; the event bus is the real net.neoforged:bus): only the members this mod calls.
package net.neoforged.neoforge.event;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

/** Asks mods for their built-in packs when a pack repository is built (a mod bus event). */
public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final Function<String, Path> modRoot;
    private final java.util.function.Consumer<Pack> packs;

    public AddPackFindersEvent(PackType packType, Function<String, Path> modRoot, java.util.function.Consumer<Pack> packs) {
        this.packType = packType;
        this.modRoot = modRoot;
        this.packs = packs;
    }

    public PackType getPackType() { return packType; }

    /** Offers the folder at the location inside the mod named by its namespace, as the pack "mod/<location>". */
    public void addPackFinders(Identifier packLocation, PackType packType, Component title, PackSource source, boolean alwaysActive, Pack.Position position) {
        Path root = modRoot.apply(packLocation.getNamespace());
        Path folder = root == null ? null : root.resolve(packLocation.getPath());
        if (folder != null && Files.exists(folder.resolve("pack.mcmeta"))) packs.accept(new Pack("mod/" + packLocation, folder));
    }
}
