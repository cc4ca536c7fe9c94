/*
 * When world options turn structure generation off, adds structure starts to newly generated
 * chunks in levels that DungeonManager flags as forcing structures. It hooks the start of
 * ServerLevel's structure-starts callback, reads the hidden world options through
 * StructureManagerAccessor, and asks the chunk generator to create the starts.
 */
package lynk.oneblock.mixin;

import lynk.oneblock.dungeon.DungeonManager;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Creates structure starts for freshly generated chunks in dungeon dimensions when the
 * world options disable structure generation.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    @Inject(method = "onStructureStartsAvailable(Lnet/minecraft/world/level/chunk/ChunkAccess;)V", at = @At("HEAD"))
    private void oneblock$structuresInDungeons(ChunkAccess chunk, CallbackInfo ci) {
        ServerLevel self = (ServerLevel)(Object)this;
        StructureManager structures = self.structureManager();
        // If the world options already generate structures, vanilla handling is enough and nothing
        // is added.
        if (((StructureManagerAccessor)structures).oneblock$worldOptions().generateStructures()) return;
        // Only chunks still at EMPTY status get starts, so chunks already past that stage are left
        // alone.
        if (chunk.getPersistedStatus() != ChunkStatus.EMPTY) return; // no longer being generated
        if (!DungeonManager.forcesStructures(self)) return;
        ServerChunkCache chunks = self.getChunkSource();
        chunks.getGenerator().createStructures(self.registryAccess(), chunks.getGeneratorState(),
            structures, chunk, self.getStructureTemplateManager(), self.dimension());
    }
}
