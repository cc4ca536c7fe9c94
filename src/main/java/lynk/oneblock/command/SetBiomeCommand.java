/*
 * Registers /setbiome as a second way into BiomeVote.startVote. With a biome argument it validates
 * the name and starts a vote; with no argument it lists the available biomes to any source.
 */
package lynk.oneblock.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import lynk.oneblock.biome.BiomeVote;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SetBiomeCommand {

    private SetBiomeCommand() {}

    /**
     * The outer executes handles bare /setbiome and the inner one handles /setbiome <biome>;
     * suggestions come from the same list used for validation.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext registryAccess,
                                Commands.CommandSelection environment) {
        // /setbiome <biome>  — triggers a biome vote (same as votebiome); /setbiome alone lists biomes
        dispatcher.register(Commands.literal("setbiome")
                .then(Commands.argument("biome", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            for (String biome : BiomeVote.getAvailableBiomes()) {
                                builder.suggest(biome);
                            }
                            return builder.buildFuture();
                        })
                        .executes(SetBiomeCommand::setBiome))
                .executes(SetBiomeCommand::listBiomes));
    }

    private static int setBiome(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (source.getEntity() instanceof ServerPlayer player) {
            // Lowercasing first lets "Desert" pass this check; startVote repeats the same check,
            // but an invalid name is refused here with a shorter message.
            String biomeName = StringArgumentType.getString(context, "biome").toLowerCase();
            if (!BiomeVote.getAvailableBiomes().contains(biomeName)) {
                source.sendFailure(Component.literal("Invalid biome."));
                return 0;
            }
            // setbiome triggers a vote (consistent with votebiome)
            if (!BiomeVote.startVote(source.getServer(), player, biomeName)) return 0;
            // Reached only when startVote returned true, which includes the case where voting is
            // off and the biome was forced at once; refusals return 0 with only BiomeVote's
            // message.
            source.sendSuccess(() -> Component.literal("Selected biome: " + biomeName), false);
            return 1;
        } else {
            source.sendFailure(Component.literal("This command can only be used by players!"));
            return 0;
        }
    }

    private static int listBiomes(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.sendSuccess(() -> Component.literal("Available biomes:"), false);
        for (String biome : BiomeVote.getAvailableBiomes()) {
            // Same listing as /biomes, one line per name.
            source.sendSuccess(() -> Component.literal("- " + biome), false);
        }
        return 1;
    }
}
