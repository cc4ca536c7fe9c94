package lynk.oneblock.server;

import java.util.List;

import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Shows each player's individual break count next to their name in the
 * tab list using scoreboard teams.  Each team has a suffix like [1,234]
 * (comma thousands separator) that gets displayed after the player name.
 * <p>
 * Runs every 20 ticks to minimize overhead.
 */
public final class PlayerTabListUpdater {
    private static final String TEAM_PREFIX = "ob_";
    private static final int UPDATE_INTERVAL_TICKS = 20;

    /**
     * Shared counter; the update runs on every 20th call.
     */
    private static int tickCounter = 0;

    private PlayerTabListUpdater() {}

    public static void tick(MinecraftServer server) {
        if (server == null) return;
        if (++tickCounter < UPDATE_INTERVAL_TICKS) return;
        tickCounter = 0;

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
        ServerScoreboard scoreboard = server.getScoreboard();

        List<ServerPlayer> players = server.getPlayerList().getPlayers();

        // Only teams of currently online players are removed. Teams of offline players stay until
        // that player is online during a later pass.
        if (!state.getConfig().isShowBreaksInTab()) {
            // Display is off: remove the break-count teams of online players.
            for (ServerPlayer player : players) {
                // "ob_" plus the 32 hex digits of the UUID without dashes, which makes a
                // 35-character name.
                String teamName = TEAM_PREFIX + player.getUUID().toString().replace("-", "");
                PlayerTeam team = scoreboard.getPlayerTeam(teamName);
                if (team != null) {
                    scoreboard.removePlayerTeam(team);
                }
            }
            return;
        }

        for (ServerPlayer player : players) {
            String teamName = TEAM_PREFIX + player.getUUID().toString().replace("-", "");

            PlayerTeam team = scoreboard.getPlayerTeam(teamName);
            if (team == null) {
                // Created once and reused on later passes, so only the suffix changes.
                team = scoreboard.addPlayerTeam(teamName);
            }

            // Ensure player is assigned to own team.
            scoreboard.addPlayerToTeam(player.getScoreboardName(), team);

            long breaks = state.getPlayerIndividualBreaks(player.getUUID());
            // Grouping follows the default locale, so 1234 shows as "1,234" in English locales and
            // with other separators elsewhere.
            String formattedBreaks = String.format("%,d", breaks);

            // Clears any prefix so only the bracketed count appears.
            team.setPlayerPrefix(Component.empty());
            team.setPlayerSuffix(
                Component.literal(" [").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(formattedBreaks).withStyle(ChatFormatting.AQUA))
                    .append(Component.literal("]").withStyle(ChatFormatting.GRAY))
            );
        }
    }
}
