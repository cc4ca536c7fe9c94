// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.levelgen;

/** The options a world was created with; the stand-in keeps the structures switch. */
public class WorldOptions {
    private final boolean generateStructures;

    public WorldOptions(boolean generateStructures) { this.generateStructures = generateStructures; }

    public boolean generateStructures() { return generateStructures; }
}
