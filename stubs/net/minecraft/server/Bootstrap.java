// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server;

/** Fills the built-in registries once, before any mod or level is loaded. */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        net.minecraft.world.level.block.Blocks.bootstrap();
        net.minecraft.world.item.Items.bootstrap();
        net.minecraft.world.entity.EntityType.bootstrap();
        net.minecraft.world.level.chunk.ChunkGenerator.bootstrap();
    }
}
