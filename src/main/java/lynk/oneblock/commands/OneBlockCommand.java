/*
 * Registers /oneblock guide, which hands the running player the guidebook through GuidebookUtil
 * and confirms it in chat; other command sources get a failure.
 */
package lynk.oneblock.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import lynk.oneblock.util.GuidebookUtil;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class OneBlockCommand {

    private OneBlockCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the guide subcommand has an executor, so a bare /oneblock has no action of its own.
        dispatcher.register(Commands.literal("oneblock")
                .then(Commands.literal("guide")
                        .executes(OneBlockCommand::giveGuide)));
    }

    private static int giveGuide(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (source.getEntity() instanceof ServerPlayer player) {
            GuidebookUtil.giveGuidebook(player);
            // The success text is sent after the give call returns, and the result is 1 for any
            // player source.
            source.sendSuccess(() -> Component.literal("OneBlock guide updated."), false);
            return 1;
        }
        source.sendFailure(Component.literal("This command can only be used by players."));
        return 0;
    }
}
