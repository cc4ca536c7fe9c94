/*
 * Forwards every call unchanged to the VoidPackControl in the server package, so code here can
 * refresh, read and set the void nether and void end flags through this name.
 */
package lynk.oneblock.datapack;

import net.minecraft.server.MinecraftServer;

public final class VoidPackControl {
    private VoidPackControl() {}

    public static void refresh(MinecraftServer server) {
        // Holds no state of its own; all flags live in the target class.
        lynk.oneblock.server.VoidPackControl.refresh(server);
    }

    public static boolean isVoidNetherEnabled() {
        return lynk.oneblock.server.VoidPackControl.isVoidNetherEnabled();
    }

    public static boolean isVoidEndEnabled() {
        return lynk.oneblock.server.VoidPackControl.isVoidEndEnabled();
    }

    public static void setVoidNetherEnabled(boolean enabled) {
        lynk.oneblock.server.VoidPackControl.setVoidNetherEnabled(enabled);
    }

    public static void setVoidEndEnabled(boolean enabled) {
        lynk.oneblock.server.VoidPackControl.setVoidEndEnabled(enabled);
    }
}
