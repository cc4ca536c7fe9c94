/*
 * Gives read access to StructureManager's private worldOptions field, so mixins can test whether
 * structure generation is on.
 */
package lynk.oneblock.mixin;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.WorldOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(StructureManager.class)
public interface StructureManagerAccessor {
    @Accessor("worldOptions")
    WorldOptions oneblock$worldOptions();
}
