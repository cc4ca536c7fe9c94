/*
 * Tests the biome commands on a scripted server. The first test changes the biome directly, lists
 * biomes to the console and to a player, and reads the argument suggestions through the command
 * dispatcher. The second test turns voting on in the saved config, then runs a vote through start,
 * a duplicate start, a yes vote and the tick that ends it. It finishes by checking the cooldown
 * and the empty-vote reply.
 */
package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.RandomBlockUtil;
import net.minecraft.commands.CommandSourceStack;
import com.mojang.brigadier.suggestion.Suggestion;

import org.junit.jupiter.api.Test;

/** The biome commands: direct change, the vote with its pass and cooldown, lists and suggestions. */
class BiomeVoteTest {

    @Test
    void biomeCommandsChangeListAndSuggest() throws Exception {
        try (TestServer server = TestServer.start(TestServer.newWorld("biomes"))) {
            // Voting is not enabled in this world, so /votebiome changes the biome at once;
            // /biomes and /setbiome with no name both print the list.
            String out = server.run("join player1", "player1: /votebiome desert", "/biomes", "player1: /setbiome", "player1: /setbiome nowhere");
            assertTrue(out.contains("[to player1] §aBiome changed to: §edesert"), out);
            assertTrue(out.contains("[console] - savanna") && out.contains("[to player1] - snowy"), out);
            assertTrue(out.contains("[to player1] Invalid biome."), out);
            var player = server.game().getPlayerList().getPlayerByName("player1");
            var dispatcher = server.game().getCommands().getDispatcher();
            // Suggestions are requested as player1 with that player's permissions, and the
            // trailing space in the parsed text puts the cursor on the biome argument.
            var source = new CommandSourceStack(server.game(), player, player.permissions());
            List<String> suggested = dispatcher.getCompletionSuggestions(dispatcher.parse("votebiome ", source)).get()
                    .getList().stream().map(Suggestion::getText).toList();
            assertTrue(suggested.containsAll(List.of("plains", "forest", "desert", "jungle", "taiga", "swamp", "savanna", "snowy")), suggested.toString());
        }
    }

    @Test
    void voteStartsCountsPassesAndThenCoolsDown() {
        try (TestServer server = TestServer.start(TestServer.newWorld("vote"))) {
            server.run("join player1", "join player2");
            StateSaverAndLoader.getServerState(server.game()).getConfig().setBiomeVotingEnabled(true);
            // A 20 second vote is 400 ticks at 20 per second; tick 399 stops one short, so the
            // vote must not have passed yet.
            String out = server.run("player1: /votebiome taiga", "player1: /votebiome forest", "player2: /voteyes", "tick 399");
            assertTrue(out.contains("[to player2] §6[OneBlock] §eplayer1§7 started a biome vote for §ataiga§7! Vote with §b/voteyes§7 or §c/voteno§7 (20s)."), out);
            assertTrue(out.contains("is already active! Use /voteyes or /voteno."), out);
            assertTrue(out.contains("[to player2] §7You voted §ayes§7 for §etaiga"), out);
            assertFalse(out.contains("vote passed"), out);
            out = server.run("tick");
            // Only player2 typed /voteyes, yet the tally is 2 yes, so starting a vote counts as
            // the starter's yes.
            assertTrue(out.contains("§a[OneBlock] Biome vote passed! (2 yes / 0 no) → §etaiga"), out);
            StateSaverAndLoader.getServerState(server.game()).getConfig().setBiomeCyclingEnabled(true);
            assertEquals("taiga", RandomBlockUtil.getCurrentBiomeName(server.game().overworld(), player(server).getUUID()));
            // Right after a pass, a new vote hits the cooldown, and with no vote open /voteyes has
            // nothing to join.
            assertTrue(server.run("player2: /votebiome forest").contains("§cVote cooldown active. Try again in"));
            assertTrue(server.run("player2: /voteyes").contains("§cNo active biome vote right now."));
        }
    }

    private static net.minecraft.server.level.ServerPlayer player(TestServer server) {
        return server.game().getPlayerList().getPlayerByName("player1");
    }
}
