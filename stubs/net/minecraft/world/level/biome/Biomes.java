// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public final class Biomes {
    public static final Holder<Biome> PLAINS = Holder.direct(new Biome());

    private Biomes() {}
}
