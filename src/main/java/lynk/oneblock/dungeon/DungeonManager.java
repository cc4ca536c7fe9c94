package lynk.oneblock.dungeon;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lynk.oneblock.biome.BiomeEngine;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.DungeonConfig;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.VerboseLogger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Structure Dungeons:
 *
 *  - A small swirling <b>portal</b> opens above the player's OneBlock now and
 *    then. Jumping in sends the player to a dungeon dimension, next to a
 *    world-generation structure, and centres that dimension's <b>world border</b>
 *    on the structure.
 *  - A <b>return portal</b> appears in the dungeon (beside the arrival spot, or
 *    hidden somewhere inside the border) and sends the player back to their
 *    OneBlock.
 *
 * <p>Dungeon sessions are kept in memory only. A player who joins while
 * standing in a dungeon dimension without an active session is sent home
 * (see {@link #onPlayerJoin}).
 *
 * <p>The dungeon dimensions come from the {@code oneblock_dungeons} datapack;
 * without it selected, no dungeon dimension is loaded.
 */
public final class DungeonManager {

    private DungeonManager() {}

    // ---------- state ----------

    private record Portal(UUID owner, String entryId, ResourceKey<Level> level,
                          BlockPos pos, long expiresAtGameTime, boolean returnPortal) {}

    private record Session(String entryId, ResourceKey<Level> returnLevel,
                           BlockPos returnPos, long expiresAtGameTime, boolean warned) {}

    private static final Logger LOG = LoggerFactory.getLogger("OneBlock/Dungeons");

    /**
     * Plain list, so every access locks on PORTALS itself. Only the tick thread uses it, besides
     * clear().
     */
    private static final List<Portal> PORTALS = new ArrayList<>();
    /**
     * Players with an active dungeon visit. It lives in memory only, so none survive a restart.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
    /** structure -> block position cache, keyed by dimension id + structure id. */
    private static final Map<String, BlockPos> STRUCTURE_CACHE = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_OFFERED = new ConcurrentHashMap<>();

    // ---------- async structure location ----------

    /**
     * The vanilla structure search loads chunks far from where it starts and can
     * take a while in a fresh dimension, so it runs on this dedicated worker
     * instead of the tick thread.
     */
    private static ExecutorService worker;

    /**
     * Synchronized with shutdownWorker, so a search cannot be submitted to an executor that is
     * being torn down. After clear() a fresh worker is created on demand. The daemon thread does
     * not hold the JVM open.
     */
    private static synchronized ExecutorService worker() {
        if (worker == null || worker.isShutdown()) {
            worker = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "OneBlock Dungeon Locator");
                t.setDaemon(true);
                t.setPriority(Thread.NORM_PRIORITY - 1);
                return t;
            });
        }
        return worker;
    }

    // ---------- querying the config ----------

    public static boolean enabled() {
        return DropTables.dungeons().enabled;
    }

    /** How many <em>enabled</em> dungeon entries have a reachable dimension. */
    public static int readyDimensions(MinecraftServer server) {
        if (server == null) return 0;
        int ready = 0;
        for (DungeonConfig.Entry e : DropTables.dungeons().entries) {
            if (e == null || !e.enabled) continue;
            ResourceKey<Level> key = dimensionKey(e.dimension);
            if (key != null && server.getLevel(key) != null) ready++;
        }
        return ready;
    }

    /**
     * Called when the server starts: verifies the datapack made it into the
     * world and says so once, in plain language, instead of failing silently
     * whenever a portal is rolled.
     */
    public static void verifyOnStart(MinecraftServer server) {
        if (server == null || !enabled()) return;
        int ready = readyDimensions(server);
        if (ready > 0) {
            VerboseLogger.log("[Dungeons] %d dungeon dimension(s) ready.", ready);
        } else {
            LOG.warn("Structure Dungeons are enabled but no dungeon dimension loaded. "
                    + "The 'oneblock_dungeons' datapack is {} — {}",
                    packLoaded(server) ? "selected" : "NOT selected",
                    packLoaded(server)
                            ? "reload the world (quit to the title screen and re-open it, or "
                                    + "restart the server) to create the dimensions"
                            : "enable it with '/oneblock dungeon pack enable', then reload the world");
        }
    }

    /** Enabled entries the player qualifies for by biome and unlock state. */
    public static List<DungeonConfig.Entry> eligible(MinecraftServer server, UUID uuid, long breaks) {
        DungeonConfig cfg = DropTables.dungeons();
        BiomeEngine.Active biome = BiomeEngine.active(server, uuid);
        String biomeId = biome == null ? null : biome.id();
        List<DungeonConfig.Entry> out = new ArrayList<>();
        for (DungeonConfig.Entry e : cfg.entries) {
            // Zero or negative weights are dropped here, so pickWeighted normally sees a positive
            // total.
            if (e == null || !e.enabled || e.weight <= 0) continue;
            if (e.dimension == null || e.dimension.isBlank()) continue;
            if (DropTables.unlockBreaks(e.tier, e.breaks, e.id) > breaks) continue;
            // A null or empty biome list means any biome. A restricted entry is skipped when the
            // player has no active biome. Names compare case-insensitively.
            if (e.biomes != null && !e.biomes.isEmpty()) {
                if (biomeId == null) continue;
                boolean match = false;
                for (String b : e.biomes) {
                    if (biomeId.equalsIgnoreCase(b)) { match = true; break; }
                }
                if (!match) continue;
            }
            out.add(e);
        }
        return out;
    }

    // ---------- portal spawning ----------

    /**
     * Maybe open a dungeon portal above the player's OneBlock after a break.
     * Returns {@code true} if one opened this call.
     */
    public static boolean maybeOpen(ServerLevel world, ServerPlayer player,
                                    BlockPos oneBlockPos, long breaks) {
        DungeonConfig cfg = DropTables.dungeons();
        if (!cfg.enabled || world == null || player == null || oneBlockPos == null) return false;
        if (SESSIONS.containsKey(player.getUUID())) return false;   // already in a dungeon
        // No session exists while the structure is being searched for. Without this check a second
        // portal could open during that wait.
        if (RESOLVING.contains(player.getUUID())) return false;     // still being located
        if (hasPortalFor(player.getUUID())) return false;           // one at a time

        // Clamped to at least 1; a chance of 50 opens a portal on about 1 in 50 breaks, 1 on every
        // break.
        int chance = Math.max(1, cfg.chance);
        if (world.getRandom().nextInt(chance) != 0) return false;

        List<DungeonConfig.Entry> pool = eligible(world.getServer(), player.getUUID(), breaks);
        // Repeat avoidance only applies with more than one candidate. If filtering leaves nothing,
        // the unfiltered list is rebuilt.
        if (cfg.avoidRepeats && pool.size() > 1) {
            String last = LAST_OFFERED.get(player.getUUID());
            if (last != null) {
                pool.removeIf(e -> last.equals(e.id));
                if (pool.isEmpty()) pool = eligible(world.getServer(), player.getUUID(), breaks);
            }
        }
        DungeonConfig.Entry entry = pickWeighted(pool, world.getRandom());
        if (entry == null) return false;
        LAST_OFFERED.put(player.getUUID(), entry.id);

        // Two blocks above the OneBlock; enter relies on this offset to find the way back.
        BlockPos portalPos = oneBlockPos.above(2);
        synchronized (PORTALS) {
            PORTALS.add(new Portal(player.getUUID(), entry.id, world.dimension(),
                    portalPos, world.getGameTime() + Math.max(20, cfg.portalLifetimeTicks), false));
        }
        world.playSound(null, portalPos, SoundEvents.PORTAL_TRIGGER, SoundSource.BLOCKS, 0.6f, 1.2f);
        if (cfg.message) {
            player.sendSystemMessage(Component.literal("\u00a75[OneBlock] \u00a77A portal to the \u00a7d"
                    + displayName(entry) + "\u00a77 opened above your block \u2014 jump in!"));
        }
        return true;
    }

    // ---------- per-tick ----------

    /** Per-server-tick update. Cheap when idle. */
    public static void tick(MinecraftServer server) {
        if (server == null) return;
        if (PORTALS.isEmpty() && SESSIONS.isEmpty()) return;
        tickPortals(server);
        tickSessions(server);
    }

    private static void tickPortals(MinecraftServer server) {
        List<Portal> snapshot;
        // Iterates a copy because enter, remove and sendHome change PORTALS during the loop.
        synchronized (PORTALS) { snapshot = new ArrayList<>(PORTALS); }
        for (Portal portal : snapshot) {
            ServerLevel level = server.getLevel(portal.level());
            if (level == null) { remove(portal); continue; }

            // Expire unused portals (return portals never expire).
            if (!portal.returnPortal() && level.getGameTime() > portal.expiresAtGameTime()) {
                remove(portal);
                ServerPlayer owner = server.getPlayerList().getPlayer(portal.owner());
                if (owner != null && DropTables.dungeons().message) {
                    owner.sendSystemMessage(Component.literal(
                            "\u00a75[OneBlock] \u00a77The dungeon portal faded away."));
                }
                continue;
            }

            // Particles, so players can actually find it.
            if (level.getGameTime() % 4L == 0L) {
                level.sendParticles(ParticleTypes.PORTAL,
                        portal.pos().getX() + 0.5, portal.pos().getY() + 0.5, portal.pos().getZ() + 0.5,
                        12, 0.35, 0.8, 0.35, 0.35);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                        portal.pos().getX() + 0.5, portal.pos().getY() + 1.0, portal.pos().getZ() + 0.5,
                        6, 0.2, 0.5, 0.2, 0.02);
            }

            // Anyone standing on the portal's column uses it.
            for (ServerPlayer player : level.players()) {
                if (!inside(player, portal.pos())) continue;
                if (portal.returnPortal()) {
                    sendHome(player, "\u00a7a[OneBlock] \u00a77Back at your OneBlock.");
                    break;
                }
                enter(player, portal);
                break;
            }
        }
    }

    private static void tickSessions(MinecraftServer server) {
        for (Map.Entry<UUID, Session> e : SESSIONS.entrySet()) {
            Session session = e.getValue();
            // An expiry of 0 means the visit has no time limit.
            if (session.expiresAtGameTime() <= 0) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            if (player == null) continue;
            // Session expiry is stamped from the overworld clock in finishEnter, so it must be
            // compared against the overworld here too, not against the player's current level.
            long now = server.overworld().getGameTime();
            long remaining = session.expiresAtGameTime() - now;
            if (remaining <= 0) {
                // sendHome removes this session while the loop walks the map. ConcurrentHashMap's
                // iterator tolerates that.
                sendHome(player, "\u00a7c[OneBlock] \u00a77Your time in the dungeon ran out.");
                continue;
            }
            // Seconds to ticks: a 30 s warning fires once remaining drops to 600 ticks. The
            // session is replaced with warned=true so it fires once.
            int warnTicks = Math.max(0, DropTables.dungeons().timerWarningSeconds) * 20;
            if (!session.warned() && warnTicks > 0 && remaining <= warnTicks) {
                SESSIONS.put(e.getKey(), new Session(session.entryId(), session.returnLevel(),
                        session.returnPos(), session.expiresAtGameTime(), true));
                player.sendSystemMessage(Component.literal(
                        "\u00a7e[OneBlock] \u00a77You have \u00a7c" + (remaining / 20)
                                + "s\u00a77 left before you're pulled out of the dungeon."));
            }
        }
    }

    /** Whether the player's feet are in the portal block or the block above it. */
    private static boolean inside(ServerPlayer player, BlockPos pos) {
        // blockPosition is the feet block, so standing on the portal block or one above it counts.
        BlockPos at = player.blockPosition();
        return at.getX() == pos.getX() && at.getZ() == pos.getZ()
                && (at.getY() == pos.getY() || at.getY() == pos.getY() + 1);
    }

    // ---------- teleporting ----------

    /** Where the entered player lands and where their return portal goes. */
    private record Arrival(BlockPos structure, BlockPos landing, BlockPos returnPortal) {}

    private static void enter(ServerPlayer player, Portal portal) {
        MinecraftServer server = player.level().getServer();
        DungeonConfig cfg = DropTables.dungeons();
        // Looked up by id at entry time, so the config may have lost the entry since the portal
        // opened.
        DungeonConfig.Entry entry = entry(portal.entryId());
        if (server == null || entry == null) {
            VerboseLogger.log("[Dungeons] Portal '%s' has no matching config entry — dropping it.",
                    portal.entryId());
            remove(portal);
            return;
        }
        ResourceKey<Level> key = dimensionKey(entry.dimension);
        ServerLevel target = key == null ? null : server.getLevel(key);
        if (target == null) {
            player.sendSystemMessage(Component.literal(
                    "\u00a7c[OneBlock] \u00a77The dungeon dimension \u00a7f" + entry.dimension
                            + "\u00a77 isn't loaded. Enable the dungeon datapack in \u00a7f/oneblock dungeon menu"
                            + "\u00a77, then " + (server.isDedicatedServer()
                            ? "\u00a7crestart the server\u00a77."
                            : "\u00a7cquit to the title screen and re-open this world\u00a77.")));
            remove(portal);
            return;
        }
        // The entry portal is dropped before the search starts, so the next tick cannot trigger
        // enter again while locating.
        remove(portal);

        UUID uuid = player.getUUID();
        // add() returns false when a search for this player is already in flight, so a second
        // entry is ignored.
        if (!RESOLVING.add(uuid)) return;   // already locating

        ResourceKey<Level> returnLevel = portal.level();
        // Undoes the above(2) from maybeOpen, so this is the OneBlock position itself. sendHome
        // then lands the player one block above it.
        BlockPos returnPos = portal.pos().below(2);

        boolean known = STRUCTURE_CACHE.containsKey(cacheKey(entry));
        if (!known) {
            player.sendSystemMessage(Component.literal(
                    "\u00a75[OneBlock] \u00a77Opening the \u00a7d" + displayName(entry)
                            + "\u00a77\u2026 \u00a78(finding it in an unexplored dimension takes a moment the first time)"));
        }
        VerboseLogger.log("[Dungeons] %s entering '%s' (%s), structure %s%s.",
                player.getName().getString(), entry.id, entry.dimension, entry.structure,
                known ? " (cached)" : " — searching");

        ResourceKey<Level> targetKey = target.dimension();
        try {
            worker().execute(() -> {
                Arrival arrival;
                try {
                    arrival = resolve(target, entry, cfg);
                } catch (Throwable t) {
                    // Shutdown interrupts the worker; drop the result then.
                    if (Thread.currentThread().isInterrupted()) return;
                    LOG.warn("Failed to resolve dungeon '{}' in {}", entry.id, entry.dimension, t);
                    arrival = null;
                }
                final Arrival result = arrival;
                // The result is handed back to the tick thread. RESOLVING is released there on
                // success and on failure, before any block or player is touched.
                server.execute(() -> {
                    RESOLVING.remove(uuid);
                    finishEnter(server, uuid, targetKey, entry, cfg, result, returnLevel, returnPos);
                });
            });
        } catch (Throwable t) {
            // The search could not be scheduled: release the player and log it.
            RESOLVING.remove(uuid);
            // Covers a rejected submission, for example when the executor was shut down in
            // between.
            LOG.warn("Could not schedule the dungeon search for '{}'", entry.id, t);
        }
    }

    /**
     * Runs on the worker thread: locates the structure and picks both arrival
     * spots. Throws if the worker was interrupted so the search is discarded;
     * checked at natural points because an interrupt does not stop the vanilla
     * locator on its own.
     */
    private static Arrival resolve(ServerLevel level, DungeonConfig.Entry entry, DungeonConfig cfg) {
        BlockPos structure = locateStructure(level, entry);
        checkAbort();
        // A separate random, so the worker thread never draws from the world's random.
        RandomSource random = RandomSource.create();
        BlockPos landing = safeSpot(level, structure, random);
        checkAbort();

        BlockPos returnPortal;
        // String.valueOf turns null into "null", so any value other than RANDOM, including none,
        // puts the portal beside the landing.
        if ("RANDOM".equalsIgnoreCase(String.valueOf(cfg.returnPortalMode).trim())) {
            // Somewhere inside the bordered area so the player has to find it.
            int reach = (int) Math.max(16, borderSize(entry, cfg) / 2.0 - 8);
            // nextInt(2r+1) - r yields offsets from -r to r inclusive.
            int dx = random.nextInt(reach * 2 + 1) - reach;
            int dz = random.nextInt(reach * 2 + 1) - reach;
            returnPortal = safeSpot(level, new BlockPos(
                    structure.getX() + dx, structure.getY(), structure.getZ() + dz), random);
        } else {
            // Otherwise right beside the player's arrival spot.
            returnPortal = safeSpot(level, landing.offset(2, 0, 0), random);
        }
        return new Arrival(structure, landing, returnPortal);
    }

    /** Stops {@link #resolve} when the worker is interrupted. */
    private static void checkAbort() {
        // isInterrupted does not clear the flag, so every later check in the same search also
        // aborts.
        if (Thread.currentThread().isInterrupted())
            throw new IllegalStateException("dungeon search cancelled");
    }

    /** Tick thread: everything that touches blocks and players. */
    private static void finishEnter(MinecraftServer server, UUID uuid, ResourceKey<Level> targetKey,
                                    DungeonConfig.Entry entry, DungeonConfig cfg, Arrival arrival,
                                    ResourceKey<Level> returnLevel, BlockPos returnPos) {
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        if (player == null) {
            VerboseLogger.log("[Dungeons] '%s' resolved but its player left — dropping it.", entry.id);
            return;
        }
        if (arrival == null) {
            player.sendSystemMessage(Component.literal(
                    "\u00a7c[OneBlock] \u00a77That dungeon could not be opened. Check the server log for details."));
            return;
        }
        ServerLevel target = server.getLevel(targetKey);
        if (target == null) {
            player.sendSystemMessage(Component.literal(
                    "\u00a7c[OneBlock] \u00a77The dungeon dimension unloaded while it was opening."));
            return;
        }

        // The border belongs to the whole dimension, so each entry re-centres it on the latest
        // structure.
        applyBorder(target, arrival.structure(), entry, cfg);

        // A per-entry timer overrides the global one; null means "use the global". Zero or less
        // disables it and leaves expiry at 0.
        int timerSeconds = entry.timerSeconds != null ? entry.timerSeconds : cfg.timerSeconds;
        // Seconds to ticks at 20 per second: 300 s becomes an expiry 6000 ticks ahead.
        long expiry = timerSeconds > 0 ? server.overworld().getGameTime() + timerSeconds * 20L : 0L;
        // The session exists before the teleport, so inDungeon and onPlayerJoin already see the
        // player as inside.
        SESSIONS.put(uuid, new Session(entry.id, returnLevel, returnPos, expiry, false));

        teleport(player, target, arrival.landing());

        synchronized (PORTALS) {
            // Return portals carry a Long.MAX_VALUE expiry and are skipped by expiry anyway. They
            // go away only through sendHome or clear.
            PORTALS.add(new Portal(uuid, "return", target.dimension(), arrival.returnPortal(),
                    Long.MAX_VALUE, true));
        }
        if ("RANDOM".equalsIgnoreCase(String.valueOf(cfg.returnPortalMode).trim())) {
            player.sendSystemMessage(Component.literal(String.format(
                    "\u00a75[OneBlock] \u00a77The way home is hidden somewhere at \u00a7b(%d, ~, %d)\u00a77.",
                    arrival.returnPortal().getX(), arrival.returnPortal().getZ())));
        }
        player.sendSystemMessage(Component.literal(
                "\u00a75[OneBlock] \u00a77Welcome to the \u00a7d" + displayName(entry)
                        + "\u00a77. The return portal is marked with particles"
                        + (timerSeconds > 0 ? " \u2014 you have \u00a7c" + timerSeconds + "s\u00a77." : ".")));
        VerboseLogger.log("[Dungeons] '%s' ready at %s (structure %s).",
                entry.id, arrival.landing(), arrival.structure());
    }

    /** Send a player back to their OneBlock (or the nearest sensible fallback). */
    public static void sendHome(ServerPlayer player, String message) {
        if (player == null || player.level().getServer() == null) return;
        Session session = SESSIONS.remove(player.getUUID());
        MinecraftServer server = player.level().getServer();
        // Clears this player's return portal, whether they walked through it or were pulled out by
        // the timer.
        synchronized (PORTALS) { PORTALS.removeIf(p -> p.returnPortal()
                && p.owner().equals(player.getUUID())); }

        // Fallback order for the level: session level, then overworld. For the position: session
        // position, saved OneBlock, dimension spawn.
        ServerLevel level = session == null ? server.overworld() : server.getLevel(session.returnLevel());
        if (level == null) level = server.overworld();
        BlockPos pos = session == null ? null : session.returnPos();
        if (pos == null) {
            StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
            pos = state.getOneBlockPos(player.getUUID());
        }
        if (pos == null) pos = spawnPos(level);
        // One block up so the player stands on the OneBlock rather than inside it.
        teleport(player, level, pos.above());
        if (message != null) player.sendSystemMessage(Component.literal(message));
    }

    /**
     * Player joined: if they are inside a dungeon dimension without an active
     * session, send them home.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        if (player == null || player.level().getServer() == null) return;
        if (!isDungeonLevel(player.level().dimension())) return;
        // Sessions are memory-only, so after a restart anyone still in a dungeon dimension is sent
        // home.
        if (SESSIONS.containsKey(player.getUUID())) return;
        sendHome(player, "\u00a7e[OneBlock] \u00a77You were returned from the dungeon.");
    }

    /** Is this one of the configured dungeon dimensions? */
    public static boolean isDungeonLevel(ResourceKey<Level> key) {
        if (key == null) return false;
        for (DungeonConfig.Entry e : DropTables.dungeons().entries) {
            // Matches any configured entry, including disabled ones, so stale dungeon dimensions
            // still count.
            if (e != null && key.equals(dimensionKey(e.dimension))) return true;
        }
        return false;
    }

    /** {@code true} when {@code level} is a dungeon dimension. */
    public static boolean forcesStructures(ServerLevel level) {
        return level != null && isDungeonLevel(level.dimension());
    }

    /** Is this player currently sitting inside a dungeon? */
    public static boolean inDungeon(UUID uuid) {
        return SESSIONS.containsKey(uuid);
    }

    /**
     * Structure Dungeons keep the up-to-{@code noBuildHeight} column above each
     * OneBlock in the Overworld clear. Returns {@code true} (and tells the player
     * why) if this placement should be refused.
     */
    public static boolean blocksPlacement(ServerLevel world, ServerPlayer player, BlockPos placePos) {
        DungeonConfig cfg = DropTables.dungeons();
        if (!cfg.enabled || cfg.allowBuildAbove) return false;
        if (world == null || placePos == null) return false;
        if (world.dimension() != Level.OVERWORLD || world.getServer() == null) return false;
        // Height is at least 1. With the OneBlock at y=64 and height 10, placements at y 65..74 in
        // that column are refused.
        int height = Math.max(1, cfg.noBuildHeight);
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(world.getServer());
        // Each known player's OneBlock: their own in multiplayer, the shared one in single-player.
        for (UUID id : state.getAllPlayerStats().keySet()) {
            BlockPos oneBlockPos = state.getOneBlockPos(id);
            if (oneBlockPos == null) continue;
            if (oneBlockPos.getX() != placePos.getX() || oneBlockPos.getZ() != placePos.getZ()) continue;
            int dy = placePos.getY() - oneBlockPos.getY();
            if (dy >= 1 && dy <= height) {
                if (player != null) player.sendSystemMessage(Component.literal(
                        "\u00a7c[OneBlock] \u00a77Structure Dungeon mode keeps the space above "
                                + "the OneBlock clear."));
                return true;
            }
        }
        return false;
    }

    // ---------- structure location + arrival point ----------

    private static String cacheKey(DungeonConfig.Entry entry) {
        // Entries sharing a dimension and a structure id share one cached position.
        return entry.dimension + "|" + entry.structure;
    }

    /**
     * Find (and cache) the block position of the entry's structure using the
     * <b>target</b> world's chunk generator, falling back to the dimension spawn.
     *
     * <p>Runs on the {@link #worker() dungeon worker} — it loads chunks far from
     * the search origin and must never run on the tick thread.
     */
    private static BlockPos locateStructure(ServerLevel level, DungeonConfig.Entry entry) {
        String cacheKey = cacheKey(entry);
        BlockPos cached = STRUCTURE_CACHE.get(cacheKey);
        if (cached != null) return cached;

        BlockPos found = null;
        long started = System.nanoTime();
        try {
            HolderSet<Structure> set = structureSet(level, entry.structure);
            if (set != null) {
                // Search radius is clamped to 1..16 cells. The search starts from the world
                // origin, not from any player.
                int radius = Math.max(1, Math.min(entry.searchRadiusCells, 16));
                Pair<BlockPos, Holder<Structure>> pair = level.getChunkSource().getGenerator()
                        .findNearestMapStructure(level, set, BlockPos.ZERO, radius, false);
                if (pair != null) found = pair.getFirst();
            } else {
                VerboseLogger.log("[Dungeons] Unknown structure id '%s' for '%s'.",
                        entry.structure, entry.id);
            }
        } catch (Throwable t) {
            // Interrupted worker: abort the search instead of falling back.
            if (Thread.currentThread().isInterrupted())
                throw new IllegalStateException("dungeon search cancelled", t);
            VerboseLogger.log("[Dungeons] Could not locate %s in %s: %s",
                    entry.structure, entry.dimension, t);
        }
        long ms = (System.nanoTime() - started) / 1_000_000L;

        if (found == null) {
            // No structure found: fall back to the dimension spawn so the
            // feature still works.
            found = spawnPos(level);
            VerboseLogger.log("[Dungeons] %s not found in %s after %dms — using the dimension spawn instead.",
                    entry.structure, entry.dimension, ms);
        } else {
            VerboseLogger.log("[Dungeons] Located %s in %s at %s in %dms.",
                    entry.structure, entry.dimension, found, ms);
        }
        // The spawn fallback is cached too, so later entries skip the slow search even when
        // nothing was found.
        STRUCTURE_CACHE.put(cacheKey, found);
        return found;
    }

    private static HolderSet<Structure> structureSet(ServerLevel level, String structureId) {
        Identifier id = structureId == null ? null : Identifier.tryParse(structureId);
        if (id == null) return null;
        ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, id);
        Optional<Holder.Reference<Structure>> holder =
                level.registryAccess().lookupOrThrow(Registries.STRUCTURE).get(key);
        return holder.map(h -> HolderSet.direct(h)).orElse(null);
    }

    // ---------- world border ----------

    private static double borderSize(DungeonConfig.Entry entry, DungeonConfig cfg) {
        int padding = entry.borderPadding != null ? entry.borderPadding : cfg.borderPadding;
        // 128 plus padding on both sides, negative padding counted as 0: padding 32 gives a
        // 192-block border.
        return 128.0 + 2.0 * Math.max(0, padding);
    }

    /**
     * Centre the dungeon dimension's world border on the located structure and
     * size it to the structure area plus the configured padding.
     */
    private static void applyBorder(ServerLevel level, BlockPos centre,
                                    DungeonConfig.Entry entry, DungeonConfig cfg) {
        WorldBorder border = level.getWorldBorder();
        // The +0.5 centres the border on the middle of the block.
        border.setCenter(centre.getX() + 0.5, centre.getZ() + 0.5);
        border.setSize(borderSize(entry, cfg));
    }

    /**
     * A standable spot near {@code near}: the top of the
     * {@code MOTION_BLOCKING_NO_LEAVES} heightmap with two air blocks, trying the
     * exact column first and then up to 15 random columns within 8 blocks. If
     * none fits, the block above the surface at {@code near} is used.
     */
    private static BlockPos safeSpot(ServerLevel level, BlockPos near, RandomSource random) {
        for (int attempt = 0; attempt < 16; attempt++) {
            checkAbort();   // stop when the worker is interrupted
            // First try is the exact column, then up to 15 random columns within ±8 blocks.
            int dx = attempt == 0 ? 0 : random.nextInt(17) - 8;
            int dz = attempt == 0 ? 0 : random.nextInt(17) - 8;
            // Y is irrelevant; the heightmap lookup replaces it.
            BlockPos column = new BlockPos(near.getX() + dx, 0, near.getZ() + dz);
            BlockPos surface = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            // The heightmap gives the first block above the surface. Both it and the block above
            // must be air for a two-block-tall player.
            if (level.getBlockState(surface).isAir()
                    && level.getBlockState(surface.above()).isAir()) {
                return surface;
            }
        }
        // Fallback without an air check. It sits one block higher than the spots returned in the
        // loop.
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, near).above();
    }

    // ---------- helpers ----------

    /** Tick thread only. */
    private static void teleport(ServerPlayer player, ServerLevel level, BlockPos pos) {
        double x = pos.getX() + 0.5;
        double y = pos.getY();
        double z = pos.getZ() + 0.5;
        // Keeps the player's facing. The block position is centred horizontally.
        player.teleportTo(level, x, y, z, Set.of(), player.getYRot(), player.getXRot(), false);
    }

    private static BlockPos spawnPos(ServerLevel level) {
        return level.getRespawnData().pos();
    }

    private static void remove(Portal portal) {
        // Records compare by value, so this removes the first portal equal in every field.
        synchronized (PORTALS) { PORTALS.remove(portal); }
    }

    private static boolean hasPortalFor(UUID uuid) {
        synchronized (PORTALS) {
            for (Portal p : PORTALS) {
                // Return portals are not counted; only a pending entry portal blocks a new one.
                if (!p.returnPortal() && p.owner().equals(uuid)) return true;
            }
            return false;
        }
    }

    /** Full reset, including stopping the locator worker. */
    public static void clear() {
        synchronized (PORTALS) { PORTALS.clear(); }
        SESSIONS.clear();
        STRUCTURE_CACHE.clear();
        LAST_OFFERED.clear();
        RESOLVING.clear();
        shutdownWorker();
    }

    /**
     * Players whose structure search is between enter and the tick-thread callback.
     */
    private static final java.util.Set<UUID> RESOLVING = ConcurrentHashMap.newKeySet();

    /** Stops the in-flight structure search. */
    private static synchronized void shutdownWorker() {
        if (worker != null) {
            // shutdownNow interrupts the running search; resolve, safeSpot and locateStructure all
            // poll the flag. Nulling the field lets worker() build a new executor.
            worker.shutdownNow();
            worker = null;
        }
    }

    public static DungeonConfig.Entry entry(String id) {
        if (id == null) return null;
        for (DungeonConfig.Entry e : DropTables.dungeons().entries) {
            // First entry matching the id, ignoring case, wins.
            if (e != null && id.equalsIgnoreCase(e.id)) return e;
        }
        return null;
    }

    public static String displayName(DungeonConfig.Entry entry) {
        if (entry == null) return "Dungeon";
        // A blank display name falls back to the id.
        return entry.displayName != null && !entry.displayName.isBlank() ? entry.displayName : entry.id;
    }

    public static ResourceKey<Level> dimensionKey(String id) {
        // tryParse yields null for a malformed id, which makes the key null.
        Identifier rl = id == null ? null : Identifier.tryParse(id);
        return rl == null ? null : ResourceKey.create(Registries.DIMENSION, rl);
    }

    /** Is the dungeon datapack selected into this server's pack repository? */
    public static boolean packLoaded(MinecraftServer server) {
        if (server == null) return false;
        for (String id : server.getPackRepository().getSelectedIds()) {
            // Case-insensitive substring match, so any selected pack id containing the name
            // counts.
            if (id.toLowerCase(Locale.ROOT).contains("oneblock_dungeons")) return true;
        }
        return false;
    }

    private static DungeonConfig.Entry pickWeighted(List<DungeonConfig.Entry> pool, RandomSource random) {
        if (pool.isEmpty()) return null;
        double total = 0;
        // Negative weights count as zero.
        for (DungeonConfig.Entry e : pool) total += Math.max(0, e.weight);
        // All weights zero: the first entry is taken.
        if (total <= 0) return pool.get(0);
        // With weights 3 and 1 the total is 4. A roll below 3 picks the first entry, 3 up to 4 the
        // second.
        double roll = random.nextDouble() * total;
        for (DungeonConfig.Entry e : pool) {
            roll -= Math.max(0, e.weight);
            if (roll < 0) return e;
        }
        // Reached only through floating-point rounding.
        return pool.get(pool.size() - 1);
    }
}
