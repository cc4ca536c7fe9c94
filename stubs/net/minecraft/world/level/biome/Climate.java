// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    public interface Sampler {}
}
