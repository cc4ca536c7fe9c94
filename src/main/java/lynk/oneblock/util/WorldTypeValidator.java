package lynk.oneblock.util;

import lynk.oneblock.worldgen.OneBlockChunkGenerator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class WorldTypeValidator {

    private WorldTypeValidator() {
    }

    /**
     * Checks if the given world is a OneBlock world
     */
    public static boolean isOneBlockWorld(Level world) {
        // Client-side levels always report false.
        if (world instanceof ServerLevel serverWorld) {
            return isOneBlockWorld(serverWorld);
        }
        return false;
    }

    /**
     * Checks if the given ServerLevel is a OneBlock world
     */
    public static boolean isOneBlockWorld(ServerLevel serverWorld) {
        // Detection relies only on the generator type, so any dimension using
        // OneBlockChunkGenerator counts.
        if (serverWorld == null) {
            return false;
        }

        // Check the chunk generator
        return serverWorld.getChunkSource().getGenerator() instanceof OneBlockChunkGenerator;
    }
}
