// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The registries a level can see: the built-in ones, plus those its server loads from data packs. */
public class RegistryAccess implements HolderLookup.Provider {
    private final java.util.Map<ResourceKey<?>, Registry<?>> extra = new java.util.HashMap<>();

    public <T> void add(Registry<T> registry) { extra.put(registry.key(), registry); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = extra.get(key);
        if (r == null) r = BuiltInRegistries.byKey(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) r;
    }
}
