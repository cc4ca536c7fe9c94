// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.WorldOptions;

/** A level's structure access; the stand-in generates no structures, it keeps the world's switch for them. */
public class StructureManager {
    private final LevelAccessor level;
    private final WorldOptions worldOptions;

    public StructureManager(LevelAccessor level, WorldOptions worldOptions) {
        this.level = level;
        this.worldOptions = worldOptions;
    }

    public boolean shouldGenerateStructures() { return worldOptions.generateStructures(); }
}
