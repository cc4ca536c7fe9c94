package lynk.oneblock.datapack;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Controls whether the OneBlock dungeons datapack is enabled, and reloads the
 * datapacks after toggling so changes take effect.
 */
public final class DungeonPackControl {

    /**
     * Matched as a lowercase substring, so any pack id containing this text counts, and several
     * matching packs are all treated as the dungeon pack.
     */
    private static final String PACK_SUBSTRING = "oneblock_dungeons";

    private DungeonPackControl() {
    }

    /** True if the dungeons datapack is currently selected. */
    public static boolean isEnabled(MinecraftServer server) {
        if (server == null) {
            return false;
        }
        for (String id : server.getPackRepository().getSelectedIds()) {
            if (id.toLowerCase(Locale.ROOT).contains(PACK_SUBSTRING)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enables or disables the dungeons datapack, then reloads the server's
     * resources so the change applies. The reload callbacks run on the server
     * thread.
     */
    public static void set(MinecraftServer server, boolean enable, Runnable onDone, Consumer<String> onError) {
        if (server == null) {
            onError.accept("No server.");
            return;
        }
        PackRepository repo = server.getPackRepository();
        // The copy keeps the current selection order. Removing every match first means enabling
        // never adds a duplicate and disabling clears all matches.
        Set<String> selected = new LinkedHashSet<>(repo.getSelectedIds());
        selected.removeIf(id -> id.toLowerCase(Locale.ROOT).contains(PACK_SUBSTRING));

        if (enable) {
            // If several available packs match, only the first one is selected.
            String packId = repo.getAvailableIds().stream()
                    .filter(id -> id.toLowerCase(Locale.ROOT).contains(PACK_SUBSTRING))
                    .findFirst()
                    .orElse(null);
            // Returning here leaves the repository selection unchanged.
            if (packId == null) {
                onError.accept("Could not find the dungeon datapack (" + PACK_SUBSTRING + ").");
                return;
            }
            selected.add(packId);
        }

        repo.setSelected(selected);
        // Reload so the toggled datapack loads/unloads.
        server.reloadResources(repo.getSelectedIds())
                .thenRun(() -> server.execute(onDone))
                .exceptionally(ex -> {
                    // Both callbacks go through server.execute, so they run on the server thread
                    // whichever thread completes the reload.
                    server.execute(() -> onError.accept("Failed to reload datapacks: " + ex.getMessage()));
                    return null;
                });
    }
}
