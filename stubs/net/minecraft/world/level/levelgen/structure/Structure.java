// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

/** A structure kind; the stand-in generates none. */
public class Structure {
    /** Stand-in only: the game's structures the mod names, as the game's own data pack registers them. */
    public static Registry<Structure> vanilla() {
        Registry<Structure> registry = new Registry<>(Registries.STRUCTURE);
        for (String id : List.of("village_plains", "desert_pyramid", "jungle_pyramid", "pillager_outpost", "monument", "mansion", "fortress", "stronghold")) {
            Registry.register(registry, Identifier.withDefaultNamespace(id), new Structure());
        }
        return registry;
    }
}
