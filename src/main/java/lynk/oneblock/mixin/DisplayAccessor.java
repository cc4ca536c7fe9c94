/*
 * Exposes Display's billboard-constraint setter to outside callers through a Mixin invoker
 * interface.
 */
package lynk.oneblock.mixin;

import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.class)
public interface DisplayAccessor {

    /**
     * Callers cast a Display instance to this interface to reach it.
     */
    @Invoker("setBillboardConstraints")
    void oneblock$setBillboardConstraints(Display.BillboardConstraints billboardConstraints);
}
