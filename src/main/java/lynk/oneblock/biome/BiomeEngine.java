/*
 * Works out which configured biome entry is active for a player's island, and how far into that
 * biome's span the island is, from the island's persisted block-break count. The server-level
 * active call reads the count and hands it to the count-based overload. That overload returns null
 * for OFF mode or no usable entries, otherwise serves a cached result or calls compute, which uses
 * the forced id, the fixed entry, schedule or periodic. The forced id and two per-player cache
 * maps are shared static state, and setForced empties both caches. The remaining public methods
 * look entries up by id, ignoring case, to supply names, progress text, drop overrides and boosts.
 */
package lynk.oneblock.biome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lynk.oneblock.drops.BiomeConfig;
import lynk.oneblock.drops.DropTableConfig;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Decides which BiomeConfig entry is "active" for an island given its block-break count
 * (according to the configured rotation mode) or a forced setting. Results are cached per
 * player and invalidated when the break count or the drop-table revision changes.
 */
public final class BiomeEngine {
    private BiomeEngine() {}

    /** The active biome plus where we stand inside its current span. {@code duration < 0} means open-ended. */
    public record Active(String id, String displayName, long breaksInto, long duration) {
        public long remaining() {
            // Open-ended spans report -1; otherwise the result is clamped at zero, so duration 100
            // with breaksInto 30 gives 70, and breaksInto 120 gives 0.
            return duration < 0 ? -1 : Math.max(0, duration - breaksInto);
        }
    }

    /**
     * An empty string means nothing is forced. The value is stored trimmed and lower-cased, and
     * compute uses it even when no configured entry has that id.
     */
    private static volatile String forced = "";

    /**
     * The drop-table revision is part of the key, so a revision change misses the cache even when
     * the break count is unchanged.
     */
    private record CacheKey(UUID uuid, long breaks, int revision) {}

    /**
     * Records, per player, the inputs that produced the value held in CACHE_VALUES; entries are
     * overwritten on recompute and only removed by setForced.
     */
    private static final Map<UUID, CacheKey> CACHE_KEYS = new ConcurrentHashMap<>();
    private static final Map<UUID, Active> CACHE_VALUES = new ConcurrentHashMap<>();
    /**
     * Caps how many rotation periods periodic walks before it switches to its simpler fallback.
     */
    private static final int MAX_PERIOD_STEPS = 20_000;

    /** Active biome for a player's island, or null when biomes are disabled/empty. */
    public static Active active(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return null;
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
        return active(state.getPlayerBlockBreaks(uuid), uuid);
    }

    public static Active active(long breaks, UUID uuid) {
        BiomeConfig cfg = DropTables.biomes();
        String mode = mode(cfg);
        // OFF mode and an empty entry list return before the cache is consulted, so nothing is
        // stored for them.
        if ("OFF".equals(mode)) return null;
        List<BiomeConfig.Entry> entries = entries(cfg);
        if (entries.isEmpty()) return null;

        CacheKey key = new CacheKey(uuid, breaks, DropTables.revision());
        if (key.equals(CACHE_KEYS.get(uuid))) {
            Active cached = CACHE_VALUES.get(uuid);
            // A matching key whose value is missing falls through and is recomputed.
            if (cached != null) return cached;
        }

        Active result = compute(cfg, mode, entries, breaks, uuid);
        if (result != null) {
            CACHE_KEYS.put(uuid, key);
            CACHE_VALUES.put(uuid, result);
        }
        return result;
    }

    /** Active biome id for a player, or null when the world is not a server world. */
    public static String activeId(Level world, UUID uuid) {
        if (world instanceof ServerLevel sl && sl.getServer() != null) {
            Active a = active(sl.getServer(), uuid);
            return a == null ? null : a.id();
        }
        return null;
    }

    /**
     * The caches must be cleared here because the forced id is not part of CacheKey; a null or
     * blank argument turns forcing off.
     */
    public static void setForced(String biome) { forced = biome == null ? "" : biome.trim().toLowerCase(Locale.ROOT); CACHE_KEYS.clear(); CACHE_VALUES.clear(); }
    public static String forced() { return forced; }
    /**
     * Ids come back in config order, without null entries or blank ids.
     */
    public static List<String> ids() { List<String> out = new ArrayList<>(); for (BiomeConfig.Entry e : entries(DropTables.biomes())) out.add(e.id); return out; }

    /** Case-insensitive entry lookup. Returns {@code null} when the id is not configured. */
    public static BiomeConfig.Entry entry(String id) {
        if (id == null) return null;
        for (BiomeConfig.Entry e : entries(DropTables.biomes()))
            if (id.equalsIgnoreCase(e.id)) return e;
        return null;
    }

    public static String displayName(String id) {
        BiomeConfig.Entry e = entry(id);
        return e == null || e.displayName == null || e.displayName.isBlank() ? prettify(id) : e.displayName;
    }

    public static String names(List<String> ids) {
        if (ids == null || ids.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            // Null or blank ids are skipped without adding a separator, so ["a", "", "b"] gives
            // "A, B".
            if (id == null || id.isBlank()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(displayName(id));
        }
        return sb.toString();
    }

    /** Compact player-facing progress text, or null when island progress is disabled. */
    public static String progressLabel(MinecraftServer server, UUID uuid) {
        if (!DropTables.biomes().showProgress) return null;
        Active a = active(server, uuid);
        if (a == null) return null;
        // An open-ended biome shows just its name; otherwise the text looks like "Forest 30/100".
        return a.duration() < 0 ? a.displayName() : a.displayName() + " " + a.breaksInto() + "/" + a.duration();
    }

    /** Biome's block-drop override list, or empty if it has none. */
    public static List<DropTableConfig.BlockEntry> blockOverride(String biomeId) {
        BiomeConfig.Entry e = entry(biomeId);
        return e == null || e.blocks == null ? List.of() : e.blocks;
    }

    /** Biome's block boosts (id -> multiplier); non-positive multipliers use the global biome boost. */
    public static Map<String, Double> boosts(String biomeId) {
        BiomeConfig.Entry e = entry(biomeId);
        if (e == null || e.blockBoosts == null || e.blockBoosts.isEmpty()) return Map.of();
        Map<String, Double> out = new HashMap<>();
        double fallback = DropTables.biomes().biomeBoost;
        for (BiomeConfig.Boost b : e.blockBoosts)
            if (b != null && b.id != null && !b.id.isBlank())
                out.put(b.id, b.multiplier > 0 ? b.multiplier : fallback);
        return out;
    }

    /** Biome's mob-drop override list, or empty if none. */
    public static List<DropTableConfig.MobEntry> mobs(String biomeId) {
        BiomeConfig.Entry e = entry(biomeId);
        return e == null || e.mobs == null ? List.of() : e.mobs;
    }

    // ---- resolution --------------------------------------------------------------------

    private static Active compute(BiomeConfig cfg, String mode, List<BiomeConfig.Entry> entries, long breaks, UUID uuid) {
        // Forcing overrides every mode, reports the whole break count as breaksInto, and is always
        // open-ended.
        if (!forced.isBlank()) return new Active(forced, displayName(forced), breaks, -1);
        return switch (mode) {
            case "FIXED" -> {
                // fixedEntry falls back to the first entry when fixedBiome is blank or matches no
                // entry.
                BiomeConfig.Entry e = fixedEntry(cfg, entries);
                yield new Active(e.id, name(e), breaks, -1);
            }
            case "SCHEDULE" -> schedule(entries, breaks);
            // VOTE is resolved exactly like WEIGHTED.
            case "WEIGHTED", "VOTE" -> periodic(cfg, entries, breaks, uuid, true);
            default -> periodic(cfg, entries, breaks, uuid, false); // CYCLE
        };
    }

    private static BiomeConfig.Entry fixedEntry(BiomeConfig cfg, List<BiomeConfig.Entry> entries) {
        if (cfg.fixedBiome != null && !cfg.fixedBiome.isBlank())
            for (BiomeConfig.Entry e : entries)
                if (cfg.fixedBiome.equalsIgnoreCase(e.id)) return e;
        return entries.get(0);
    }

    /** Explicit from_breaks boundaries: the active biome is the latest whose threshold is reached. */
    private static Active schedule(List<BiomeConfig.Entry> entries, long breaks) {
        List<BiomeConfig.Entry> sorted = new ArrayList<>(entries);
        // A copy is sorted so the config list keeps its order; the sort is stable, so tied
        // thresholds stay in config order and the later tie wins.
        sorted.sort((a, b) -> Long.compare(from(a), from(b)));
        BiomeConfig.Entry chosen = sorted.get(0);
        long start = from(chosen);
        long end = -1;
        // Stops at the first threshold above breaks. With thresholds 0, 100 and 250 and breaks
        // 120, it picks the second entry, with start 100, end 250, breaksInto 20 and duration 150.
        // If every threshold is above breaks, the lowest entry is returned as open-ended with
        // breaksInto 0.
        for (int i = 0; i < sorted.size() && from(sorted.get(i)) <= breaks; i++) {
            chosen = sorted.get(i);
            start = from(chosen);
            end = i + 1 < sorted.size() ? from(sorted.get(i + 1)) : -1;
        }
        // The floor of 1 keeps the duration positive when two thresholds coincide.
        long duration = end < 0 ? -1 : Math.max(1, end - start);
        return new Active(chosen.id, name(chosen), Math.max(0, breaks - start), duration);
    }

    /**
     * A null fromBreaks counts as 0, and negative values are clamped to 0.
     */
    private static long from(BiomeConfig.Entry e) { return e.fromBreaks == null ? 0 : Math.max(0, e.fromBreaks); }

    /** Rotate through breaks using each entry's duration; deterministic per island when weighted. */
    private static Active periodic(BiomeConfig cfg, List<BiomeConfig.Entry> entries, long breaks, UUID uuid, boolean weighted) {
        // Forced to at least 1 so the division and modulo in the fallback below cannot divide by
        // zero.
        int fallbackDuration = Math.max(1, cfg.defaultDurationBreaks);
        long cursor = 0;
        // The cursor walks spans from break 0, and each period's entry is chosen from those
        // eligible at the period's start. With A lasting 100 and B using a default of 50, CYCLE
        // gives A for [0,100), B for [100,150) and A for [150,250), so 160 breaks yields A with
        // breaksInto 10.
        for (int period = 0; period < MAX_PERIOD_STEPS; period++) {
            List<BiomeConfig.Entry> eligible = eligible(entries, cursor);
            // When no entry's range covers the cursor, every entry is eligible again.
            if (eligible.isEmpty()) eligible = entries;
            BiomeConfig.Entry chosen = weighted
                    ? weightedPick(eligible, uuid, period)
                    : eligible.get(Math.floorMod(period, eligible.size()));
            long duration = chosen.durationBreaks != null && chosen.durationBreaks > 0
                    ? chosen.durationBreaks : fallbackDuration;
            if (cursor + duration > breaks) return new Active(chosen.id, name(chosen), breaks - cursor, duration);
            cursor += duration;
        }
        // Step limit reached: deterministic fallback using the default duration.
        int index = Math.floorMod(breaks / fallbackDuration, entries.size());
        BiomeConfig.Entry chosen = entries.get(index);
        return new Active(chosen.id, name(chosen), breaks % fallbackDuration, fallbackDuration);
    }

    private static List<BiomeConfig.Entry> eligible(List<BiomeConfig.Entry> entries, long breaks) {
        List<BiomeConfig.Entry> out = new ArrayList<>();
        for (BiomeConfig.Entry e : entries) {
            // Bounds are inclusive and checked against the period's start; a null bound leaves
            // that side open.
            if ((e.minBreaks != null && breaks < e.minBreaks) || (e.maxBreaks != null && breaks > e.maxBreaks)) continue;
            out.add(e);
        }
        return out;
    }

    private static BiomeConfig.Entry weightedPick(List<BiomeConfig.Entry> pool, UUID uuid, int period) {
        double total = 0;
        for (BiomeConfig.Entry e : pool) total += Math.max(0, e.weight);
        // When no entry has a positive weight, the pick falls back to round-robin by period.
        if (total <= 0) return pool.get(Math.floorMod(period, pool.size()));
        // The seed depends only on the UUID and the period, so an island gets the same sequence on
        // every call; a null UUID uses 0.
        long seed = ((uuid == null ? 0L : (uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits())) * 0x9E3779B97F4A7C15L)
                + period * 0xBF58476D1CE4E5B9L;
        // The roll lands in [0, total). With weights 3 and 1, a fraction of 0.6 gives 2.4, which
        // goes negative after subtracting 3 and picks the first entry. A fraction of 0.8 gives
        // 3.2, which reaches -0.8 only at the second entry.
        double roll = (Math.abs(mix(seed) % 1_000_000L) / 1_000_000.0) * total;
        for (BiomeConfig.Entry e : pool) {
            roll -= Math.max(0, e.weight);
            if (roll < 0) return e;
        }
        // Catches a roll that floating-point rounding leaves at or above zero.
        return pool.get(pool.size() - 1);
    }

    private static long mix(long z) { // splitmix64 finaliser for a stable per-island sequence
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static String mode(BiomeConfig cfg) {
        // A null mode means CYCLE, and matching ignores case and surrounding spaces.
        String m = cfg.mode == null ? "CYCLE" : cfg.mode.trim().toUpperCase(Locale.ROOT);
        return switch (m) {
            case "OFF", "CYCLE", "WEIGHTED", "SCHEDULE", "FIXED", "VOTE" -> m;
            default -> "CYCLE"; // an unknown mode degrades to the periodic rotation
        };
    }

    private static List<BiomeConfig.Entry> entries(BiomeConfig cfg) {
        List<BiomeConfig.Entry> out = new ArrayList<>();
        if (cfg.entries == null) return out;
        for (BiomeConfig.Entry e : cfg.entries)
            if (e != null && e.id != null && !e.id.isBlank()) out.add(e);
        return out;
    }

    private static String name(BiomeConfig.Entry e) {
        return e.displayName == null || e.displayName.isBlank() ? prettify(e.id) : e.displayName;
    }

    private static String prettify(String id) {
        if (id == null || id.isEmpty()) return "";
        int colon = id.indexOf(':');
        String local = colon >= 0 ? id.substring(colon + 1) : id;
        // Drops any namespace before the colon and capitalises each word: "minecraft:dark_forest"
        // becomes "Dark Forest", and letters after the first keep their case.
        String[] parts = local.replace('_', ' ').split(" ");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return sb.toString();
    }
}
