/*
 * Adds the operator-only command /oneblock endpack enable|disable, which puts the void end
 * datapack into the selected packs or takes it out and reloads resources. The reply waits for the
 * asynchronous reload and is sent on the server thread, after VoidPackControl has re-read the pack
 * state.
 */
package lynk.oneblock.datapack;

import com.mojang.brigadier.CommandDispatcher;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.permissions.Permissions;

public final class TheEndPackControl {
    private static final String PACK_ID = "oneblock:oneblock_void_end";

    private TheEndPackControl() {}

    @Deprecated
    public static void registerCommand() {
        // No-op; the command is registered through onRegister.
    }

    public static void onRegister(CommandDispatcher<CommandSourceStack> dispatcher,
                                  CommandBuildContext access,
                                  Commands.CommandSelection env) {
        dispatcher.register(Commands.literal("oneblock")
                .then(Commands.literal("endpack")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(Commands.literal("enable").executes(ctx -> toggle(ctx.getSource(), true)))
                        .then(Commands.literal("disable").executes(ctx -> toggle(ctx.getSource(), false)))));
    }

    private static int toggle(CommandSourceStack src, boolean enable) {
        MinecraftServer server = src.getServer();
        PackRepository repository = server.getPackRepository();
        Set<String> selected = new LinkedHashSet<>(repository.getSelectedIds());
        // Removing every matching id first makes disable drop all copies and keeps enable from
        // adding a second one, while the LinkedHashSet preserves the order of the remaining packs.
        selected.removeIf(id -> id.toLowerCase(Locale.ROOT).contains("oneblock_void_end"));

        if (enable) {
            // The first matching available id wins; if none exists, the command fails with 0
            // before anything is written to the repository.
            String packId = repository.getAvailableIds().stream()
                    .filter(id -> id.toLowerCase(Locale.ROOT).contains("oneblock_void_end"))
                    .findFirst()
                    .orElse(null);
            if (packId == null) {
                src.sendFailure(Component.literal("Could not find OneBlock void end pack in repository."));
                return 0;
            }
            selected.add(packId);
        }

        repository.setSelected(selected);
        // The command returns 1 while the reload is still running; both outcome messages are
        // scheduled back on the server thread when it completes.
        server.reloadResources(repository.getSelectedIds())
                .thenRun(() -> server.execute(() -> {
                    VoidPackControl.refresh(server);
                    src.sendSuccess(() -> Component.literal((enable ? "Enabled" : "Disabled") + " end void mode"), false);
                }))
                .exceptionally(ex -> {
                    server.execute(() -> src.sendFailure(Component.literal("Failed to reload datapacks: " + ex.getMessage())));
                    return null;
                });
        return 1;
    }
}
