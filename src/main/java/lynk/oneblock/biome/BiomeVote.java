/*
 * Runs a server-wide yes/no vote on forcing one of eight fixed biome names, with all vote state
 * held in static fields. startVote validates the name, then either forces the biome at once when
 * the saved config turns voting off, or opens a vote after the cooldown and single-active-vote
 * checks pass. castVote records one answer per player while a vote is open. tick must be called
 * repeatedly; it closes the vote once enough server ticks have passed and forces the biome only on
 * a strict yes majority.
 */
package lynk.oneblock.biome;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.RandomBlockUtil;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class BiomeVote {

    private static final List<String> AVAILABLE_BIOMES = List.of(
            "plains", "forest", "desert", "jungle",
            "taiga", "swamp", "savanna", "snowy"
    );

    // Active vote state
    private static volatile String activeVoteBiome = null;
    /**
     * Keyed by UUID, so a player who votes again replaces their earlier answer instead of adding a
     * second one.
     */
    private static final Map<UUID, String> playerVotes = new ConcurrentHashMap<>();
    /**
     * Start time is a server tick count, compared in tick(); lastVoteEndTime is wall-clock
     * milliseconds, and 0 means no vote has ended yet, which skips the cooldown check.
     */
    private static long voteStartTime = 0;
    private static long lastVoteEndTime = 0;
    /**
     * At 20 ticks per second this is the 20s quoted in the start broadcast.
     */
    private static int voteDurationTicks = 400; // 20 seconds

    private BiomeVote() {}

    /** Start a new biome vote. Returns true if vote was started. */
    public static boolean startVote(MinecraftServer server, ServerPlayer initiator, String biomeName) {
        String normalized = biomeName == null ? "plains" : biomeName.toLowerCase();
        if (!AVAILABLE_BIOMES.contains(normalized)) {
            initiator.sendSystemMessage(Component.literal(
                    "§cInvalid biome: " + biomeName + ". Valid: " + String.join(", ", AVAILABLE_BIOMES)));
            return false;
        }

        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);

        // Voting disabled — set directly
        if (!state.getConfig().isBiomeVotingEnabled()) {
            RandomBlockUtil.setForcedBiome(normalized);
            initiator.sendSystemMessage(Component.literal("§aBiome changed to: §e" + normalized));
            return true;
        }

        // Check cooldown
        long cooldownMs = state.getConfig().getBiomeVoteCooldownMinutes() * 60L * 1000L;
        // Example: a 5 minute setting gives 300000 ms; if the last vote ended 120000 ms ago, the
        // player is told 180s remain, truncated to whole seconds.
        if (lastVoteEndTime > 0 && System.currentTimeMillis() - lastVoteEndTime < cooldownMs) {
            long remaining = (cooldownMs - (System.currentTimeMillis() - lastVoteEndTime)) / 1000;
            initiator.sendSystemMessage(Component.literal(
                    "§cVote cooldown active. Try again in " + remaining + "s."));
            return false;
        }

        // Already active vote
        if (activeVoteBiome != null) {
            initiator.sendSystemMessage(Component.literal(
                    "§cA biome vote for §e" + activeVoteBiome + "§c is already active! Use /voteyes or /voteno."));
            return false;
        }

        activeVoteBiome = normalized;
        playerVotes.clear();
        // The start time is in ticks; with the initiator's automatic yes below, a vote nobody else
        // answers passes 1 to 0.
        voteStartTime = server.getTickCount();

        // Initiator auto-votes yes
        playerVotes.put(initiator.getUUID(), "yes");

        server.getPlayerList().broadcastSystemMessage(
                Component.literal("§6[OneBlock] §e" + initiator.getName().getString()
                        + "§7 started a biome vote for §a" + normalized
                        + "§7! Vote with §b/voteyes§7 or §c/voteno§7 (20s)."),
                false);

        return true;
    }

    /** Cast a yes vote for the active vote. */
    public static boolean voteYes(MinecraftServer server, ServerPlayer player) {
        return castVote(server, player, "yes");
    }

    /** Cast a no vote for the active vote. */
    public static boolean voteNo(MinecraftServer server, ServerPlayer player) {
        return castVote(server, player, "no");
    }

    private static boolean castVote(MinecraftServer server, ServerPlayer player, String vote) {
        if (activeVoteBiome == null) {
            player.sendSystemMessage(Component.literal("§cNo active biome vote right now."));
            return false;
        }
        playerVotes.put(player.getUUID(), vote);
        player.sendSystemMessage(Component.literal(
                "§7You voted §" + (vote.equals("yes") ? "a" : "c") + vote + "§7 for §e" + activeVoteBiome));
        return true;
    }

    /** Ends the active vote once its duration has passed and applies the result. */
    public static void tick(MinecraftServer server) {
        if (activeVoteBiome == null) return;
        // Example: a vote started at tick 1000 stays open through tick 1399 and closes on the
        // first call at tick 1400 or later.
        if (server.getTickCount() - voteStartTime < voteDurationTicks) return;

        // Vote expired — count votes
        long yes = playerVotes.values().stream().filter(v -> v.equals("yes")).count();
        long no = playerVotes.values().stream().filter(v -> v.equals("no")).count();
        // The biome is copied before the state is cleared so the forced biome and the message
        // still have it. Clearing makes castVote refuse and lets a new vote start once the
        // cooldown, counted from this end time, has passed.
        String biome = activeVoteBiome;

        activeVoteBiome = null;
        lastVoteEndTime = System.currentTimeMillis();
        playerVotes.clear();

        // Ties fail: 2 yes and 2 no leave the biome unchanged.
        if (yes > no) {
            RandomBlockUtil.setForcedBiome(biome);
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("§a[OneBlock] Biome vote passed! (" + yes + " yes / " + no
                            + " no) → §e" + biome),
                    false);
        } else {
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("§c[OneBlock] Biome vote failed. (" + yes + " yes / " + no
                            + " no) Biome unchanged."),
                    false);
        }
    }

    public static List<String> getAvailableBiomes() {
        return AVAILABLE_BIOMES;
    }

    public static String getActiveVoteBiome() {
        return activeVoteBiome;
    }
}
