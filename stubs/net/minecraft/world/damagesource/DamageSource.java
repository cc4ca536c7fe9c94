// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.damagesource;

/** What killed an entity; the stand-in's deaths come from the console. */
public record DamageSource(String type) {
    public static final DamageSource GENERIC = new DamageSource("generic");
}
