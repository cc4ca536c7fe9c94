/*
 * Makes StructureManager report that structures should generate in levels DungeonManager flags,
 * even though world options forbid them. It hooks the start of shouldGenerateStructures and sets
 * the return value to true. This cancels the vanilla body.
 */
package lynk.oneblock.mixin;

import lynk.oneblock.dungeon.DungeonManager;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.WorldOptions;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Report that structures should generate even though the world options forbid them,
 * gated to dungeon dimensions; other levels keep the vanilla result.
 */
@Mixin(StructureManager.class)
public abstract class StructureManagerMixin {
    @Shadow @Final private LevelAccessor level;
    @Shadow @Final private WorldOptions worldOptions;

    @Inject(method = "shouldGenerateStructures()Z", at = @At("HEAD"), cancellable = true)
    private void oneblock$structuresInDungeons(CallbackInfoReturnable<Boolean> cir) {
        // When options allow structures, the vanilla result is kept.
        if (worldOptions.generateStructures()) return;
        // getLevel gives the ServerLevel behind any ServerLevelAccessor. Other LevelAccessor types
        // fall through to the vanilla result.
        if (level instanceof ServerLevelAccessor sla && DungeonManager.forcesStructures(sla.getLevel())) {
            cir.setReturnValue(true);
        }
    }
}
