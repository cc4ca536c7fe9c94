/*
 * Registers four commands that front BiomeVote: votebiome starts a vote, voteyes and voteno answer
 * it, and biomes lists the names. The three vote handlers refuse sources that are not players,
 * while the list works for any source.
 */
package lynk.oneblock.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import lynk.oneblock.biome.BiomeVote;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class BiomeVoteCommand {

    /**
     * Offers the fixed biome names as tab completions only; the word argument still accepts any
     * text, which BiomeVote.startVote rejects with its own message.
     */
    private static final SuggestionProvider<CommandSourceStack> BIOME_SUGGESTIONS =
            (context, builder) -> {
                for (String biome : BiomeVote.getAvailableBiomes()) {
                    builder.suggest(biome);
                }
                return builder.buildFuture();
            };

    private BiomeVoteCommand() {}

    /**
     * Each literal is a top-level command; votebiome has an executor only under its biome
     * argument, so a bare /votebiome does not run.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext registryAccess,
                                Commands.CommandSelection environment) {
        // /votebiome <biome>  — start a vote
        dispatcher.register(Commands.literal("votebiome")
                .then(Commands.argument("biome", StringArgumentType.word())
                        .suggests(BIOME_SUGGESTIONS)
                        .executes(BiomeVoteCommand::startVote)));

        // /voteyes  — cast yes vote
        dispatcher.register(Commands.literal("voteyes")
                .executes(BiomeVoteCommand::voteYes));

        // /voteno  — cast no vote
        dispatcher.register(Commands.literal("voteno")
                .executes(BiomeVoteCommand::voteNo));

        // /biomes  — list available biomes
        dispatcher.register(Commands.literal("biomes")
                .executes(BiomeVoteCommand::listBiomes));
    }

    private static int startVote(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (source.getEntity() instanceof ServerPlayer player) {
            String biomeName = StringArgumentType.getString(context, "biome");
            // Returns 0 when the vote was refused. BiomeVote reports refusals to the player
            // directly.
            return BiomeVote.startVote(source.getServer(), player, biomeName) ? 1 : 0;
        }
        source.sendFailure(Component.literal("Only players can start votes!"));
        return 0;
    }

    private static int voteYes(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (source.getEntity() instanceof ServerPlayer player) {
            // The boolean from BiomeVote is not passed on: the command reports success even when
            // no vote is open, and the player sees BiomeVote's refusal message instead.
            BiomeVote.voteYes(source.getServer(), player);
            return 1;
        }
        source.sendFailure(Component.literal("Only players can vote!"));
        return 0;
    }

    private static int voteNo(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (source.getEntity() instanceof ServerPlayer player) {
            // Same as voteYes, with a no answer.
            BiomeVote.voteNo(source.getServer(), player);
            return 1;
        }
        source.sendFailure(Component.literal("Only players can vote!"));
        return 0;
    }

    private static int listBiomes(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // One chat line per biome; each lambda captures its own loop value, since the enhanced-for
        // variable is effectively final.
        source.sendSuccess(() -> Component.literal("Available biomes:"), false);
        for (String biome : BiomeVote.getAvailableBiomes()) {
            source.sendSuccess(() -> Component.literal("- " + biome), false);
        }
        return 1;
    }
}
