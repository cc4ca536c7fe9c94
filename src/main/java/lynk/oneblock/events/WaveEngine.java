/*
 * Picks a wave and its mob pools for one player. select keeps the wave definitions that match the
 * break count and the player's active biome and have a positive weight, then draws one of them by
 * weight. It then builds hostile and friendly pools from that wave's mobs and from the biome's own
 * mob entries, dropping mobs that are not yet unlocked or that do not resolve to an entity type.
 * countdown, size and lockSeconds read the chosen definition and fall back to the caller's or lock
 * config defaults. pick and count then choose one mob from a pool and how many to spawn. The class
 * keeps no state between calls.
 */
package lynk.oneblock.events;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lynk.oneblock.biome.BiomeEngine;
import lynk.oneblock.drops.DropTableConfig;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.WaveConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

/**
 * Stateless wave engine: turns config + current state + selected biome modifiers into
 * one runtime wave selection.
 */
public final class WaveEngine {
    private WaveEngine() {}

    /**
     * One spawn candidate: weight drives pick, the count bounds drive count, and friendly records
     * which pool it was sorted into.
     */
    public record Pick(EntityType<?> type, double weight, int minCount, int maxCount, boolean friendly) {}

    /**
     * A runtime wave: the selected {@link WaveConfig.Definition} (name, timing, lock
     * override) paired with the resolved spawn pools. Produced by {@link #select}.
     * {@code definition} may be {@code null} when no wave definition matched but the
     * biome still supplies mobs — {@link #name() name} falls back to {@code "Wave"}.
     */
    public record Selected(WaveConfig.Definition definition, List<Pick> hostile, List<Pick> friendly) {
        public String name() { return definition != null && definition.name != null ? definition.name : "Wave"; }
        public boolean hasHostiles()  { return !hostile.isEmpty(); }
        public boolean hasFriendlies() { return !friendly.isEmpty(); }
    }

    /**
     * Returns null when waves are off in config, or when no definition matched and the biome adds
     * no mobs either; the pools are copied into unmodifiable lists.
     */
    public static Selected select(MinecraftServer server, UUID uuid, long breaks, RandomSource random) {
        WaveConfig cfg = DropTables.waves();
        if (!cfg.enabled) return null;

        String biome = biomeOf(server, uuid);
        List<WaveConfig.Definition> eligible = new ArrayList<>();
        for (WaveConfig.Definition d : cfg.definitions) if (matches(d, breaks, biome)) eligible.add(d);
        WaveConfig.Definition chosen = pickWeighted(eligible, random);

        List<Pick> hostile = new ArrayList<>();
        List<Pick> friendly = new ArrayList<>();
        if (chosen != null) collect(chosen.mobs, breaks, hostile, friendly);
        // Biome mobs are added even when a definition was chosen, so both sources share one pool.
        collectFromDropEntries(BiomeEngine.mobs(biome), breaks, hostile, friendly);
        if (chosen == null && hostile.isEmpty() && friendly.isEmpty()) return null;
        return new Selected(chosen, List.copyOf(hostile), List.copyOf(friendly));
    }

    /**
     * A set countdownBreaks is raised to at least 1, so 0 or a negative value gives 1; an unset
     * value uses fallback.
     */
    public static int countdown(Selected selected, int fallback) {
        if (selected == null || selected.definition() == null || selected.definition().countdownBreaks == null) return fallback;
        return Math.max(1, selected.definition().countdownBreaks);
    }

    public static int size(Selected selected, long breaks, int fallback, RandomSource random) {
        if (selected == null || selected.definition() == null) return fallback;
        WaveConfig.Definition d = selected.definition();
        if (d.minSize == null && d.maxSize == null) return fallback;
        // With only maxSize set, lo is 1; if minSize is above maxSize, hi is raised to lo, so the
        // size is fixed at minSize.
        int lo = Math.max(1, d.minSize == null ? 1 : d.minSize);
        int hi = Math.max(lo, d.maxSize == null ? lo : d.maxSize);
        // Example: min 3 and max 5 gives 3 + nextInt(3), so 3 to 5.
        int size = lo == hi ? lo : lo + random.nextInt(hi - lo + 1);
        // Integer division of the break count. For example, 2500 breaks with scalePer1000 2 adds 2
        // × 2 = 4.
        if (d.scalePer1000 != null && d.scalePer1000 > 0) size += (int)(breaks / 1_000L) * d.scalePer1000;
        return Math.max(1, size);
    }

    /**
     * A result of 0 means the block stays locked until the wave is cleared.
     */
    public static int lockSeconds(Selected selected) {
        Integer override = selected == null || selected.definition() == null ? null : selected.definition().lockSeconds;
        return OneBlockLock.secondsFor(override);
    }

    public static Pick pick(List<Pick> pool, RandomSource random) {
        List<Pick> usable = new ArrayList<>(pool.size());
        double total = 0.0D;
        for (Pick p : pool) {
            // Mobs with a weight of zero or less and mobs disabled in the drop tables are left out
            // before the total is summed. If none remain, the method returns null.
            if (p.weight() <= 0.0D || DropTables.isMobDisabled(p.type())) continue;
            usable.add(p);
            total += p.weight();
        }
        if (usable.isEmpty() || total <= 0.0D) return null;

        // Example: weights 1 and 3 give a total of 4. A roll of 2.5 becomes 1.5 after the first
        // weight and −1.5 after the second, so the second mob is picked.
        double roll = random.nextDouble() * total;
        for (Pick p : usable) {
            roll -= p.weight();
            if (roll < 0.0D) return p;
        }
        // Reached only if floating-point rounding keeps the roll at zero or above after the last
        // weight.
        return usable.get(usable.size() - 1);
    }

    public static int count(Pick pick, RandomSource random) {
        // Swapped bounds are put in order and the low end is raised to at least 1. Example: min 4
        // and max 2 gives a count of 2 to 4; min 0 and max 0 gives 1.
        int lo = Math.max(1, Math.min(pick.minCount(), pick.maxCount()));
        int hi = Math.max(lo, Math.max(pick.minCount(), pick.maxCount()));
        return lo == hi ? lo : lo + random.nextInt(hi - lo + 1);
    }

    private static String biomeOf(MinecraftServer server, UUID uuid) {
        // Null when the player has no active biome. A definition that lists biomes then fails to
        // match.
        BiomeEngine.Active active = BiomeEngine.active(server, uuid);
        return active == null ? null : active.id();
    }

    private static boolean matches(WaveConfig.Definition d, long breaks, String biome) {
        if (d == null) return false;
        // A negative fromBreaks acts as 0. toBreaks is inclusive.
        if (breaks < Math.max(0, d.fromBreaks)) return false;
        if (d.toBreaks != null && breaks > d.toBreaks) return false;
        if (d.biomes != null && !d.biomes.isEmpty()) {
            if (biome == null) return false;
            boolean found = false;
            for (String b : d.biomes) {
                // Biome ids are compared without regard to case.
                if (biome.equalsIgnoreCase(b)) { found = true; break; }
            }
            if (!found) return false;
        }
        return d.weight > 0.0D;
    }

    private static WaveConfig.Definition pickWeighted(List<WaveConfig.Definition> pool, RandomSource random) {
        if (pool.isEmpty()) return null;
        double total = 0.0D;
        for (WaveConfig.Definition d : pool) total += Math.max(0.0D, d.weight);
        // If every weight is zero or below, the first eligible definition is returned.
        if (total <= 0.0D) return pool.get(0);
        double roll = random.nextDouble() * total;
        for (WaveConfig.Definition d : pool) {
            roll -= Math.max(0.0D, d.weight);
            if (roll < 0.0D) return d;
        }
        return pool.get(pool.size() - 1);
    }

    private static void collect(List<WaveConfig.Mob> mobs, long breaks, List<Pick> hostile, List<Pick> friendly) {
        if (mobs == null) return;
        for (WaveConfig.Mob m : mobs) {
            if (m == null || m.weight <= 0.0D) continue;
            // Mobs whose unlock threshold is above the current break count are skipped.
            if (DropTables.unlockBreaks(m.tier, m.breaks, m.id) > breaks) continue;
            EntityType<?> type = DropTables.lookupEntityType(m.id);
            if (type == null) continue;
            (m.friendly ? friendly : hostile).add(new Pick(type, m.weight, m.minCount, m.maxCount, m.friendly));
        }
    }

    /**
     * Same filtering as collect, but biome entries have no count range, so each Pick spawns
     * exactly one.
     */
    private static void collectFromDropEntries(List<DropTableConfig.MobEntry> mobs,
                                               long breaks, List<Pick> hostile, List<Pick> friendly) {
        if (mobs == null) return;
        for (DropTableConfig.MobEntry m : mobs) {
            if (m == null || m.weight <= 0.0D) continue;
            if (DropTables.unlockBreaks(m.tier, m.breaks, m.id) > breaks) continue;
            EntityType<?> type = DropTables.lookupEntityType(m.id);
            if (type == null) continue;
            (m.friendly ? friendly : hostile).add(new Pick(type, m.weight, 1, 1, m.friendly));
        }
    }
}
