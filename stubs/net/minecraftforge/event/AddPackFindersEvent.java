// Stand-in for Forge (the Forge mod loader, its event bus and events): only the members this mod calls.
package net.minecraftforge.event;

import java.util.function.Consumer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Asks mods for pack sources when a pack repository is built; it has its own bus. */
public class AddPackFindersEvent {
    public static final EventBus<AddPackFindersEvent> BUS = new EventBus<>();

    private final PackType packType;
    private final Consumer<RepositorySource> sources;

    public AddPackFindersEvent(PackType packType, Consumer<RepositorySource> sources) {
        this.packType = packType;
        this.sources = sources;
    }

    public PackType getPackType() { return packType; }
    public void addRepositorySource(RepositorySource source) { sources.accept(source); }
}
