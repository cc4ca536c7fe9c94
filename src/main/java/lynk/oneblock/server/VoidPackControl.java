package lynk.oneblock.server;

import java.util.Locale;

import net.minecraft.server.MinecraftServer;

/**
 * Tracks whether the void-nether and void-end datapacks are active,
 * based on the server's selected pack ids.
 */
public final class VoidPackControl {
    /**
     * Volatile so writes from one thread are seen by readers on other threads.
     */
    private static volatile boolean voidNetherEnabled = false;
    private static volatile boolean voidEndEnabled = false;

    private VoidPackControl() {}

    /**
     * Scan the server's selected pack IDs to determine which void packs are active.
     */
    public static void refresh(MinecraftServer server) {
        if (server == null) {
            voidNetherEnabled = false;
            voidEndEnabled = false;
            return;
        }

        // Both flags are reset before scanning, so packs no longer selected turn off.
        voidNetherEnabled = false;
        voidEndEnabled = false;

        for (String id : server.getPackRepository().getSelectedIds()) {
            // Case-insensitive substring match, so any selected id containing the name counts,
            // including ids with a source prefix.
            String normalized = id.toLowerCase(Locale.ROOT);
            if (normalized.contains("oneblock_void_nether")) {
                voidNetherEnabled = true;
            }
            if (normalized.contains("oneblock_void_end")) {
                voidEndEnabled = true;
            }
        }
    }

    public static boolean isVoidNetherEnabled() { return voidNetherEnabled; }
    public static boolean isVoidEndEnabled()   { return voidEndEnabled; }

    /**
     * Setters override the scanned value until the next refresh.
     */
    public static void setVoidNetherEnabled(boolean enabled) { voidNetherEnabled = enabled; }
    public static void setVoidEndEnabled(boolean enabled)   { voidEndEnabled = enabled; }
}
