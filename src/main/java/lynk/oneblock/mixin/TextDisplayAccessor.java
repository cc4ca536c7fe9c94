/*
 * Exposes TextDisplay's text setter to outside callers through a Mixin invoker interface.
 */
package lynk.oneblock.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.TextDisplay.class)
public interface TextDisplayAccessor {

    /**
     * Calls forward straight to the target's setText with the given component.
     */
    @Invoker("setText")
    void oneblock$setText(Component text);
}
