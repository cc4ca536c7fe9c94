/*
 * Caches whether any selected datapack id contains oneblock_multiplayer, compared
 * case-insensitively; refresh must run after pack changes, and a null server clears the flag.
 */
package lynk.oneblock.datapack;

import java.util.Locale;

import net.minecraft.server.MinecraftServer;

public final class MultiplayerPackControl {
    /**
     * Volatile so a refresh on one thread is seen by readers on others.
     */
    private static volatile boolean enabled = false;

    private MultiplayerPackControl() {}

    public static void refresh(MinecraftServer server) {
        if (server == null) {
            enabled = false;
            return;
        }

        enabled = server.getPackRepository().getSelectedIds().stream()
                .map(id -> id.toLowerCase(Locale.ROOT))
                .anyMatch(id -> id.contains("oneblock_multiplayer"));
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
