/*
 * Keeps OneBlock progress as world saved data in the overworld under a fixed identifier. Every
 * stat read and write goes either to a per-player map or to one shared global record, depending on
 * whether the multiplayer pack is enabled when the call is made. Loading runs through CODEC, which
 * rebuilds the state, copies top-level weight fields and a packed flag int onto the config, and
 * moves old flat fields into the global record. Most methods that change state mark the data dirty
 * so the game writes it back. In multiplayer, island positions are handed out from rings of slots
 * around the origin, skipping slots any stored player already holds.
 */
package lynk.oneblock.persit;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import lynk.oneblock.config.OneBlockConfig;
import lynk.oneblock.datapack.MultiplayerPackControl;
import lynk.oneblock.util.VerboseLogger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class StateSaverAndLoader extends SavedData {
    /**
     * Per-player records keyed by UUID, used by the stat accessors in multiplayer mode; getStats
     * creates entries on first access, so even reads can add an entry, and they do so without
     * marking the data dirty.
     */
    private final Map<UUID, PlayerStats> playerStats;
    /**
     * The single shared record used in single-player mode; the constructor replaces null with a
     * fresh record, so callers can read it without a null check.
     */
    private PlayerStats globalStats;
    /**
     * Replaced with a default config in the constructor when null, so methods below dereference it
     * directly.
     */
    private OneBlockConfig config;

    // Saved data key
    private static final String STORAGE_KEY = "oneblock_state";

    // OneBlock block layout
    public static final int ONEBLOCK_Y = 64;
    /**
     * Used by computeSlotPosition only when config is null; otherwise the configured spacing is
     * used.
     */
    public static final int DEFAULT_STEP = 1000; // fallback when no config is present

    /**
     * Shared by every instance in the process; null means no override, and once set it is applied
     * each time a state object is constructed.
     */
    private static Integer serverPropertiesSpacingOverride = null;

    /**
     * Only the constructor reads the override, so this must run before getServerState first builds
     * or loads the state; an instance that already exists keeps its current spacing.
     */
    public static void setServerPropertiesSpacingOverride(int spacing) {
        serverPropertiesSpacingOverride = spacing;
        System.out.println("[OneBlock] Set static spacing override to: " + spacing);
    }

    /**
     * Not one of the codec fields, so it is never written to disk; decoding sets it and
     * announceLegacyImport clears it.
     */
    private transient boolean legacyImported = false;

    // Player stats keyed by UUID string; entries with invalid UUID keys are skipped
    private static final com.mojang.serialization.Codec<Map<UUID, PlayerStats>> STATS_CODEC =
            Codec.unboundedMap(Codec.STRING, PlayerStats.CODEC).xmap(
                    stringKeyed -> {
                        // Decode direction: string keys become UUIDs, and a key that
                        // UUID.fromString rejects is dropped silently, so that entry is gone from
                        // the next save.
                        Map<UUID, PlayerStats> out = new HashMap<>();
                        stringKeyed.forEach((k, v) -> {
                            try {
                                out.put(UUID.fromString(k), v);
                            } catch (IllegalArgumentException ignore) {
                                // skip invalid UUID strings
                            }
                        });
                        return out;
                    },
                    uuidKeyed -> {
                        // Encode direction: UUID.toString gives the canonical form that
                        // UUID.fromString reads back, so valid keys round-trip unchanged.
                        Map<String, PlayerStats> out = new HashMap<>();
                        uuidKeyed.forEach((k, v) -> out.put(k.toString(), v));
                        return out;
                    }
            );

    /**
     * Weight and flag values are stored twice, inside the nested config and as top-level fields.
     * Because the top-level values are applied after the nested config is decoded, they replace
     * whatever the nested config held, and an absent top-level field applies its default of 10 (or
     * 0 for the flags). The four legacy fields have getters that return empty, so they are read
     * from old saves but never written.
     */
    private static final com.mojang.serialization.Codec<StateSaverAndLoader> CODEC =
            RecordCodecBuilder.create(inst -> inst.group(
                    STATS_CODEC.optionalFieldOf("playerStats", new HashMap<>())
                            .forGetter(s -> s.playerStats),
                    PlayerStats.CODEC.optionalFieldOf("globalStats", new PlayerStats())
                            .forGetter(s -> s.globalStats != null ? s.globalStats : new PlayerStats()),
                    OneBlockConfig.CODEC.optionalFieldOf("config", new OneBlockConfig())
                            .forGetter(s -> s.config != null ? s.config : new OneBlockConfig()),

                    // Top-level weight fields, applied onto the config when loading
                    Codec.INT.optionalFieldOf("logWeight", 10).forGetter(s -> s.config != null ? s.config.getLogWeight() : 10),
                    Codec.INT.optionalFieldOf("plankWeight", 10).forGetter(s -> s.config != null ? s.config.getPlankWeight() : 10),
                    Codec.INT.optionalFieldOf("oreWeight", 10).forGetter(s -> s.config != null ? s.config.getOreWeight() : 10),
                    Codec.INT.optionalFieldOf("rareOreWeight", 10).forGetter(s -> s.config != null ? s.config.getRareOreWeight() : 10),
                    Codec.INT.optionalFieldOf("woolWeight", 10).forGetter(s -> s.config != null ? s.config.getWoolWeight() : 10),
                    Codec.INT.optionalFieldOf("structuralWeight", 10).forGetter(s -> s.config != null ? s.config.getStructuralWeight() : 10),
                    Codec.INT.optionalFieldOf("plantWeight", 10).forGetter(s -> s.config != null ? s.config.getPlantWeight() : 10),
                    Codec.INT.optionalFieldOf("leavesWeight", 10).forGetter(s -> s.config != null ? s.config.getLeavesWeight() : 10),
                    Codec.INT.optionalFieldOf("configFlags", 0).forGetter((StateSaverAndLoader s) -> {
                        // Packs three booleans into bits 1, 2 and 4; for example, fiddly drops on
                        // and count-for-owner on gives 1 | 4 = 5.
                        if (s.config == null) return 0;
                        int flags = 0;
                        if (s.config.areFiddlyBlockDropsEnabled()) flags |= 1;
                        if (s.config.isAllowBreakingOtherPlayersBlocks()) flags |= 2;
                        if (s.config.isCountBreaksForOriginalOwner()) flags |= 4;
                        return flags;
                    }),

                    // Legacy flat fields (for migration only)
                    Codec.LONG.optionalFieldOf("totalOneBlockBreaks").forGetter(s -> java.util.Optional.empty()),
                    Codec.BOOL.optionalFieldOf("MobSpawnSet").forGetter(s -> java.util.Optional.empty()),
                    Codec.INT.optionalFieldOf("BreaksTillSpawn").forGetter(s -> java.util.Optional.empty()),
                    Codec.INT.optionalFieldOf("PendingMobCount").forGetter(s -> java.util.Optional.empty())
            ).apply(inst, (map, globalStats, config, logW, plankW, oreW, rareOreW, woolW, structW, plantW, leavesW, configFlags, legacyBreaksOpt, legacyMobOpt, legacyTillOpt, legacyPendingOpt) -> {
                // Goes through the private constructor, so the decoded map is copied and any
                // static spacing override is applied here as well.
                StateSaverAndLoader out = new StateSaverAndLoader(map, globalStats, config);

                // Always apply the top-level weight fields and flags onto config
                if (out.config != null) {
                    out.config.setLogWeight(logW);
                    out.config.setPlankWeight(plankW);
                    out.config.setOreWeight(oreW);
                    out.config.setRareOreWeight(rareOreW);
                    out.config.setWoolWeight(woolW);
                    out.config.setStructuralWeight(structW);
                    out.config.setPlantWeight(plantW);
                    out.config.setLeavesWeight(leavesW);
                    // Unpacks the bits written by the configFlags getter; for example, 5 gives
                    // fiddly drops true, breaking other players' blocks false and counting for the
                    // original owner true.
                    out.config.setFiddlyBlockDropsEnabled((configFlags & 1) != 0);
                    out.config.setAllowBreakingOtherPlayersBlocks((configFlags & 2) != 0);
                    out.config.setCountBreaksForOriginalOwner((configFlags & 4) != 0);
                }

                // Minimal legacy migration: copy flat fields into globalStats
                boolean imported = false;
                // Any legacy flat value found overwrites the matching field decoded from
                // globalStats. Saves written by this codec never contain these keys, so the import
                // happens only for older data.
                if (legacyBreaksOpt.isPresent()) {
                    out.globalStats.totalOneBlockBreaks = legacyBreaksOpt.get();
                    imported = true;
                }
                if (legacyMobOpt.isPresent()) {
                    out.globalStats.mobSpawnSet = legacyMobOpt.get();
                    imported = true;
                }
                if (legacyTillOpt.isPresent()) {
                    out.globalStats.breaksTillSpawn = legacyTillOpt.get();
                    imported = true;
                }
                if (legacyPendingOpt.isPresent()) {
                    out.globalStats.pendingMobCount = legacyPendingOpt.get();
                    imported = true;
                }

                // Mark as imported so we can notify once world is ready
                out.legacyImported = imported;

                return out;
            })
    );

    /** Saved data type stored in the overworld's data storage. */
    private static final SavedDataType<StateSaverAndLoader> TYPE =
            new SavedDataType<>(Identifier.fromNamespaceAndPath("oneblock", STORAGE_KEY),
                    StateSaverAndLoader::new,
                    CODEC,
                    null);

    /**
     * Used by TYPE as the factory when no saved file exists yet, so a fresh world gets empty
     * stats, a default config and the same spacing override as a loaded one.
     */
    public StateSaverAndLoader() {
        this(new HashMap<>(), new PlayerStats(), new OneBlockConfig());
    }

    private StateSaverAndLoader(Map<UUID, PlayerStats> playerStats, PlayerStats globalStats, OneBlockConfig config) {
        // Copies into a new HashMap because the decoder's default empty map is one instance
        // created with the codec, and mutating it would leak entries into later decodes.
        this.playerStats = new HashMap<>(playerStats);
        this.globalStats = globalStats == null ? new PlayerStats() : globalStats;
        this.config = (config == null) ? new OneBlockConfig() : config;
        
        // Apply static server.properties override if it was set before world loaded
        if (serverPropertiesSpacingOverride != null) {
            // The override replaces the spacing read from disk, and setDirty makes the overridden
            // value get written back, even when it equals the stored one.
            this.config.setMultiplayerIslandSpacing(serverPropertiesSpacingOverride);
            System.out.println("[OneBlock] Applied server.properties override: multiplayerIslandSpacing=" + this.config.getMultiplayerIslandSpacing());
            this.setDirty();
        }
    }

    /**
     * computeIfAbsent returns the cached instance for the overworld's data storage, or loads it
     * through CODEC, or builds it with the no-arg constructor; callers must wait until the
     * overworld exists.
     */
    public static StateSaverAndLoader getServerState(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null) {
            throw new IllegalStateException("Overworld not loaded yet");
        }
        return overworld.getDataStorage().computeIfAbsent(TYPE);
    }

    // ===== Core placement policy =====
    private boolean isMultiplayer() {
        // Read on every call, so switching the toggle changes which record every accessor uses
        // without moving any data between the per-player map and the global record.
        return MultiplayerPackControl.isEnabled();
    }

    // ===== Convenience: Effective stats accessor depending on policy =====
    private PlayerStats getEffectiveStats(UUID playerId) {
        // Central routing for the policy-aware accessors: per-player entry in multiplayer, the one
        // shared record otherwise, so in single-player all UUIDs read and write the same values.
        return isMultiplayer() ? getStats(playerId) : globalStats;
    }

    // ===== Stats APIs (policy-aware) =====
    public PlayerStats getStats(UUID playerId) {
        // Always uses the per-player map, whatever the mode, and creates a default record for an
        // unknown UUID.
        return playerStats.computeIfAbsent(playerId, id -> new PlayerStats());
    }

    /** Forgets the player: their entry is removed and returned, or null if there was none. */
    public PlayerStats forgetPlayer(UUID playerId) {
        // Removing the entry also frees its island position, because allocateOneBlockIfAbsent
        // works out occupancy from the stored entries only.
        PlayerStats removed = playerStats.remove(playerId);
        if (removed != null) setDirty();
        return removed;
    }

    public void incrementBreaks(UUID playerId) {
        // In single-player every player increments the same global counter.
        getEffectiveStats(playerId).totalOneBlockBreaks++;
        setDirty();
    }

    public void addBreaks(UUID playerId, long amount) {
        // Zero or negative amounts are ignored and do not mark the data dirty; for example,
        // addBreaks(id, -5) changes nothing.
        if (amount <= 0)
            return;
        getEffectiveStats(playerId).totalOneBlockBreaks += amount;
        setDirty();
    }

    public void setMobSpawnSet(UUID playerId, boolean v) {
        getEffectiveStats(playerId).mobSpawnSet = v;
        setDirty();
    }

    public boolean getMobSpawnSet(UUID playerId) {
        return getEffectiveStats(playerId).mobSpawnSet;
    }

    public void setBreaksTillSpawn(UUID playerId, int v) {
        getEffectiveStats(playerId).breaksTillSpawn = v;
        setDirty();
    }

    public long getBreaksTillSpawn(UUID playerId) {
        return getEffectiveStats(playerId).breaksTillSpawn;
    }

    public void decrementBreaksTillSpawn(UUID playerId) {
        // No lower bound is applied here, so repeated calls without a reset take the value below
        // zero.
        getEffectiveStats(playerId).breaksTillSpawn--;
        setDirty();
    }

    public void setPendingMobCount(UUID playerId, int v) {
        getEffectiveStats(playerId).pendingMobCount = v;
        setDirty();
    }

    public int getPendingMobCount(UUID playerId) {
        return getEffectiveStats(playerId).pendingMobCount;
    }

    public void setOneBlockPos(UUID playerId, BlockPos pos) {
        // Occupancy for new allocations is taken only from per-player positions, so in
        // single-player mode this shared position is not counted.
        getEffectiveStats(playerId).oneBlockPos = pos;
        setDirty();
    }

    public BlockPos getOneBlockPos(UUID playerId) {
        return getEffectiveStats(playerId).oneBlockPos;
    }

    // ===== Config =====
    public OneBlockConfig getConfig() {
        // Returns the live config object; changes made through it are only saved if something else
        // marks this data dirty.
        return config;
    }

    /**
     * Set the multiplayer island spacing in blocks.
     * This is the distance between player islands in multiplayer mode.
     * @param value spacing in blocks
     */
    public void setMultiplayerIslandSpacing(int value) {
        if (config == null) {
            config = new OneBlockConfig();
        }
        // The value is read back after setting it and compared with the old one, so no save is
        // triggered when the config ends up holding the same spacing.
        int oldValue = config.getMultiplayerIslandSpacing();
        config.setMultiplayerIslandSpacing(value);
        if (config.getMultiplayerIslandSpacing() != oldValue) {
            setDirty(); // Mark the saved data as modified so it gets saved
        }
    }

    // ===== Per-player views =====
    public Map<UUID, PlayerStats> getAllPlayerStats() {
        // Read-only view of the live map: it reflects later additions, and the PlayerStats objects
        // inside can still be mutated.
        return Collections.unmodifiableMap(playerStats);
    }

    public long getTotalBreaksAllPlayers() {
        if (!isMultiplayer())
            return globalStats.totalOneBlockBreaks;
        // Sums every stored player; for example, players with 10, 20 and 5 breaks give 35, and an
        // empty map gives 0.
        return playerStats.values().stream().mapToLong(ps -> ps.totalOneBlockBreaks).sum();
    }

    public void markVisitedNether(UUID playerId) {
        PlayerStats ps = getEffectiveStats(playerId);
        // Only the first visit marks the data dirty; later calls leave the flag and the dirty
        // state unchanged.
        if (!ps.hasVisitedNether) {
            ps.hasVisitedNether = true;
            setDirty();
        }
    }

    public void markVisitedEnd(UUID playerId) {
        PlayerStats ps = getEffectiveStats(playerId);
        if (!ps.hasVisitedEnd) {
            ps.hasVisitedEnd = true;
            setDirty();
        }
    }

    public boolean hasVisitedNether(UUID playerId) {
        return getEffectiveStats(playerId).hasVisitedNether;
    }

    public boolean hasVisitedEnd(UUID playerId) {
        return getEffectiveStats(playerId).hasVisitedEnd;
    }

    public boolean isIslandGenerated(UUID playerId) {
        return getEffectiveStats(playerId).islandGenerated;
    }

    /**
     * Same first-time-only rule as the visit markers: the flag is never cleared here and only the
     * change to true triggers a save.
     */
    public void markIslandGenerated(UUID playerId) {
        PlayerStats ps = getEffectiveStats(playerId);
        if (!ps.islandGenerated) {
            ps.islandGenerated = true;
            setDirty();
        }
    }

    public Map<UUID, Long> getAllPlayerBreaks() {
        // Builds a snapshot copy from the per-player map even in single-player mode, where those
        // entries are not the ones the accessors update.
        Map<UUID, Long> breaks = new HashMap<>();
        for (Map.Entry<UUID, PlayerStats> entry : playerStats.entrySet()) {
            breaks.put(entry.getKey(), entry.getValue().totalOneBlockBreaks);
        }
        return breaks;
    }

    /**
     * Get the player's display name from storage, falling back to UUID prefix if not available.
     * Use this when the player is offline.
     */
    public String getPlayerName(UUID uuid) {
        // Looks only at the map and does not create an entry, unlike getStats.
        PlayerStats stats = playerStats.get(uuid);
        if (stats != null && stats.playerName != null && !stats.playerName.isBlank()) {
            return stats.playerName;
        }
        // Falls back to the first eight characters of the canonical UUID string, which is the
        // first hex group before the first dash.
        return uuid.toString().substring(0, 8);
    }

    /**
     * Store player's display name (call when player joins or when needed).
     */
    public void setPlayerName(UUID uuid, String playerName) {
        // Null or blank names are ignored, so a stored name is never wiped by an empty update; an
        // unchanged name causes no save.
        if (playerName != null && !playerName.isBlank()) {
            PlayerStats stats = getStats(uuid); // creates entry if missing
            if (!playerName.equals(stats.playerName)) {
                stats.playerName = playerName;
                setDirty();
            }
        }
    }

    // ===== Multiplayer world-state helpers =====

    // True if ANY player has visited the Nether (in single-player mode only the global stats are checked)
    public boolean anyoneVisitedNether() {
        // In multiplayer this is true as soon as any one stored player has the flag, and false
        // when the map is empty.
        if (!isMultiplayer()) return globalStats.hasVisitedNether;
        for (PlayerStats ps : playerStats.values()) if (ps.hasVisitedNether) return true;
        return false;
    }

    // True if ANY player has visited the End
    public boolean anyoneVisitedEnd() {
        if (!isMultiplayer()) return globalStats.hasVisitedEnd;
        for (PlayerStats ps : playerStats.values()) if (ps.hasVisitedEnd) return true;
        return false;
    }

    // ===== OneBlock position allocation / persistence =====

    /** Unified: Multiplayer = slot-based; Single-player = globalStats.oneBlockPos */
    public BlockPos allocateOneBlockIfAbsent(UUID playerId) {
        // Returns an existing position unchanged, so repeated calls for the same player are stable
        // and do not mark the data dirty.
        if (isMultiplayer()) {
            PlayerStats ps = getStats(playerId);
            if (ps.oneBlockPos != null)
                return ps.oneBlockPos;

            // occupied XZ for any player
            Set<Long> occupied = playerStats.values().stream()
                    .map(s -> s.oneBlockPos)
                    .filter(Objects::nonNull)
                    .map(p -> packXZ(p.getX(), p.getZ()))
                    .collect(Collectors.toSet());

            // Probes slots from 0 upward and takes the first one whose XZ is not held; Y is
            // ignored by the packed key. For example, if slots 0 and 2 are taken, slot 1 at (0,
            // 64, step) is returned. With step at least 2 each slot is a distinct position, so at
            // most one more probe than the number of stored positions is needed.
            int n = 0;
            while (true) {
                BlockPos candidate = computeSlotPosition(n++);
                long key = packXZ(candidate.getX(), candidate.getZ());
                if (!occupied.contains(key)) {
                    ps.oneBlockPos = candidate;
                    setDirty();
                    return candidate;
                }
            }
        } else {
            // Single-player: allocate/persist on the global slot
            if (globalStats.oneBlockPos == null) {
                // Single-player always uses the origin column at the fixed layer height.
                globalStats.oneBlockPos = new BlockPos(0, ONEBLOCK_Y, 0);
                setDirty();
            }
            return globalStats.oneBlockPos;
        }
    }

    private static long packXZ(int x, int z) {
        // Puts x in the high 32 bits and z in the low 32 bits; the mask stops a negative z from
        // sign-extending over x. For example, x=1, z=-1 gives 0x00000001FFFFFFFF. The halves never
        // overlap, so XOR acts like OR and each (x, z) pair gets its own key.
        return (((long) x) << 32) ^ (z & 0xffffffffL);
    }

    /**
     * Ring/step layout centered at origin; Y = 64 for all OneBlocks.
     * 0: (+step,64), 1: (0,+step,64), 2: (-step,64), 3: (0,-step,64)
     * 4: (+step*2,64), 5: (0,+step*2,64), ...
     */
    public BlockPos computeSlotPosition(int n) {
        // Negative slot numbers are treated as slot 0.
        if (n < 0)
            n = 0;
        // Every four slots form one ring, further out by one step; for example, n=5 with step 1000
        // gives ring 2 and dir 1, so the position is (0, 64, 2000).
        int ring = (n / 4) + 1;
        int dir = n % 4; // +X, +Z, -X, -Z
        int step = DEFAULT_STEP;
        if (config != null) {
            // Spacing is clamped to the range 2 to 1,000,000; for example, a configured spacing of
            // 1 becomes 2.
            step = Math.max(2, Math.min(1_000_000, config.getMultiplayerIslandSpacing()));
        }

        int dist = ring * step;
        int x = 0, z = 0;
        switch (dir) {
            case 0 -> x = dist; // +X
            case 1 -> z = dist; // +Z
            case 2 -> x = -dist; // -X
            case 3 -> z = -dist; // -Z
        }
        return new BlockPos(x, ONEBLOCK_Y, z);
    }

    // ===== OneBlock lookups (exact position only) =====
    public boolean isPlayersOneBlock(ServerPlayer player, BlockPos pos) {
        return isPlayersOneBlock(player.getUUID(), pos);
    }

    public void forEachPlayer(BiConsumer<UUID, PlayerStats> action) {
        // Iterates the live HashMap, so the action must not add or remove players, or the
        // iteration can fail with ConcurrentModificationException.
        playerStats.forEach(action);
    }

    public boolean isPlayersOneBlock(UUID playerId, BlockPos pos) {
        // Uses Objects.equals, so a null pos matches a player who has no stored position. In
        // single-player every player is compared against the same shared position.
        return Objects.equals(getOneBlockPos(playerId), pos);
    }

    public Optional<UUID> findOwnerByOneBlockPos(BlockPos pos) {
        // Single-player has no per-player owner, so it returns empty; in multiplayer the first
        // matching entry in map iteration order is returned.
        if (!isMultiplayer())
            return Optional.empty();
        for (Map.Entry<UUID, PlayerStats> e : getAllPlayerStats().entrySet()) {
            BlockPos p = e.getValue().oneBlockPos;
            if (p != null && p.equals(pos))
                return Optional.of(e.getKey());
        }
        return Optional.empty();
    }

    // ===== Break count helpers =====
    public long getPlayerBlockBreaks(UUID uuid) {
        // With the global count setting on, every player sees the combined total: the sum over the
        // map in multiplayer, or the shared counter in single-player.
        if (config.useGlobalBreakCount()) {
            return getTotalBreaksAllPlayers();
        } else {
            return getEffectiveStats(uuid).totalOneBlockBreaks;
        }
    }

    /** Get the player's own block break count, ignoring the global break count setting */
    public long getPlayerIndividualBreaks(UUID uuid) {
        return getEffectiveStats(uuid).totalOneBlockBreaks;
    }

    public int getCountRegisteredPlayers() {
        return playerStats.size();
    }

    public PlayerStats getAnyOtherPlayersStats(UUID selfUuid) {
        // Returns the first other entry in HashMap iteration order, which is unspecified; it
        // returns null in single-player or when no other player is stored.
        if (!isMultiplayer()) return null;
        for (Map.Entry<UUID, PlayerStats> entry : playerStats.entrySet()) {
            if (!entry.getKey().equals(selfUuid)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * If multiplayer is disabled and per-UUID stats exist, merge progress into globalStats once,
     * and set a global oneBlockPos if none exists. Safe to call multiple times.
     */
    public void migratePerPlayerIntoGlobalIfNeeded() {
        if (MultiplayerPackControl.isEnabled())
            return; // nothing to do in multiplayer
        if (playerStats.isEmpty())
            return; // nothing to migrate from

        // Only migrate if globalStats are still "empty"
        boolean hasGlobalData = (globalStats.totalOneBlockBreaks > 0) ||
                globalStats.mobSpawnSet ||
                globalStats.pendingMobCount > 0 ||
                (globalStats.oneBlockPos != null) ||
                globalStats.hasVisitedNether ||
                globalStats.hasVisitedEnd;

        if (hasGlobalData)
            return; // already merged earlier

        long totalBreaks = 0L;
        boolean anyMobSpawnSet = false;
        int minBreaksTillSpawn = Integer.MAX_VALUE;
        int sumPending = 0;
        boolean anyVisitedNether = false;
        boolean anyVisitedEnd = false;

        // Breaks and pending mobs are summed, flags are OR-ed, and the countdown takes the
        // smallest value; for example, countdowns 4 and 7 with pending 1 and 2 give 4 and 3.
        // islandGenerated is not merged, and the per-player entries are kept.
        for (PlayerStats ps : playerStats.values()) {
            totalBreaks += ps.totalOneBlockBreaks;
            anyMobSpawnSet |= ps.mobSpawnSet;
            if (ps.breaksTillSpawn < minBreaksTillSpawn)
                minBreaksTillSpawn = ps.breaksTillSpawn;
            sumPending += ps.pendingMobCount;
            anyVisitedNether |= ps.hasVisitedNether;
            anyVisitedEnd |= ps.hasVisitedEnd;
        }

        globalStats.totalOneBlockBreaks = totalBreaks;
        globalStats.mobSpawnSet = anyMobSpawnSet;
        // The map is known to be non-empty here, so the sentinel survives only if every player
        // holds Integer.MAX_VALUE, in which case the existing global countdown is kept.
        globalStats.breaksTillSpawn = (minBreaksTillSpawn == Integer.MAX_VALUE) ? globalStats.breaksTillSpawn
                : minBreaksTillSpawn;
        globalStats.pendingMobCount = sumPending;
        globalStats.hasVisitedNether = anyVisitedNether;
        globalStats.hasVisitedEnd = anyVisitedEnd;

        // oneBlockPos had to be null for the early return to be skipped, so this always places the
        // shared block at the origin, as allocateOneBlockIfAbsent does in single-player.
        if (globalStats.oneBlockPos == null) {
            globalStats.oneBlockPos = new BlockPos(0, ONEBLOCK_Y, 0);
        }
        setDirty();
    }

    /** Call once after server/world is loaded; notifies all players if legacy import occurred. */
    public void announceLegacyImport(MinecraftServer server) {
        if (!legacyImported || server == null) return;
        // The flag is cleared before sending, so a second call sends nothing; only players online
        // at this moment receive the message.
        legacyImported = false; // avoid duplicate spam if called again
        // The § codes color the bracketed prefix and the message body.
        String msg = "§e[OneBlock] §7Imported legacy save data into the new format. Your progress and settings have been preserved.";
        VerboseLogger.log("[OneBlock] Imported legacy save data into the new format.");

        // Notify everyone
        server.getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(Component.literal(msg)));
    }

    // ===== Stats structure =====
    public static class PlayerStats {
        // Default values for primitive fields
        public long totalOneBlockBreaks = 0;
        public boolean mobSpawnSet = false;
        /**
         * Defaults here match the PlayerStats codec defaults, so a new record and a decoded record
         * with missing keys hold the same values.
         */
        public int breaksTillSpawn = 10;
        public int pendingMobCount = 0;
        /**
         * Null means no island position has been allocated yet.
         */
        public BlockPos oneBlockPos = null;
        /**
         * Empty means the name is unknown; getPlayerName treats it like null and falls back to the
         * UUID prefix.
         */
        public String playerName = "";  // Display name (stored for offline player lookup)
        public boolean hasVisitedNether = false;
        public boolean hasVisitedEnd = false;
        public boolean islandGenerated = false;

        public PlayerStats() {}

        /**
         * Used only by the codec, which passes the decoded values or their defaults for each
         * field.
         */
        private PlayerStats(long totalOneBlockBreaks, boolean mobSpawnSet, int breaksTillSpawn,
                            int pendingMobCount, BlockPos oneBlockPos, boolean hasVisitedNether,
                            boolean hasVisitedEnd, boolean islandGenerated, String playerName) {
            this.totalOneBlockBreaks = totalOneBlockBreaks;
            this.mobSpawnSet = mobSpawnSet;
            this.breaksTillSpawn = breaksTillSpawn;
            this.pendingMobCount = pendingMobCount;
            this.oneBlockPos = oneBlockPos;
            this.hasVisitedNether = hasVisitedNether;
            this.hasVisitedEnd = hasVisitedEnd;
            this.islandGenerated = islandGenerated;
            this.playerName = playerName;
        }

        /**
         * Every field is optional with the same defaults as the field initializers, so entries
         * missing newer keys still decode. oneBlockPos is written only when it is non-null and
         * comes back as null when absent, and a null playerName is written as an empty string.
         */
        private static final com.mojang.serialization.Codec<PlayerStats> CODEC =
                RecordCodecBuilder.create(inst -> inst.group(
                        Codec.LONG.optionalFieldOf("totalOneBlockBreaks", 0L).forGetter(p -> p.totalOneBlockBreaks),
                        Codec.BOOL.optionalFieldOf("mobSpawnSet", false).forGetter(p -> p.mobSpawnSet),
                        Codec.INT.optionalFieldOf("breaksTillSpawn", 10).forGetter(p -> p.breaksTillSpawn),
                        Codec.INT.optionalFieldOf("pendingMobCount", 0).forGetter(p -> p.pendingMobCount),
                        BlockPos.CODEC.optionalFieldOf("oneBlockPos").forGetter(p -> Optional.ofNullable(p.oneBlockPos)),
                        Codec.BOOL.optionalFieldOf("hasVisitedNether", false).forGetter(p -> p.hasVisitedNether),
                        Codec.BOOL.optionalFieldOf("hasVisitedEnd", false).forGetter(p -> p.hasVisitedEnd),
                        Codec.BOOL.optionalFieldOf("islandGenerated", false).forGetter(p -> p.islandGenerated),
                        Codec.STRING.optionalFieldOf("playerName", "").forGetter(p -> p.playerName == null ? "" : p.playerName)
                ).apply(inst, (breaks, mob, till, pending, pos, visitedNether, visitedEnd, islandGen, playerName) -> new PlayerStats(
                        breaks, mob, till, pending, pos.orElse(null), visitedNether, visitedEnd, islandGen, playerName
                )));
    }

}
