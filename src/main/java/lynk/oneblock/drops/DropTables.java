package lynk.oneblock.drops;

import codx.codxlib.api.JsonConfig;

import java.util.ArrayList;

import lynk.oneblock.util.VerboseLogger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Access to the single {@code oneblock.json}: the drop table, settings, biomes,
 * waves and dungeons, kept in one {@link OneBlockFileConfig}.
 *
 * <p>A legacy {@code oneblock-droptable.json}, if present when
 * {@code oneblock.json} does not exist yet, is adopted once as the drop-table
 * part and then renamed with a {@code .migrated} suffix.</p>
 *
 * <p>{@link #save()} and {@link #reload()} bump a revision; the resolved
 * (registry-lookup) caches rebuild lazily when the revision they were built
 * from is stale.</p>
 */
public final class DropTables {
    private static final String FILE_NAME = "oneblock.json";
    /** the legacy drop-table file — adopted once when {@code oneblock.json} is absent */
    private static final String LEGACY_FILE_NAME = "oneblock-droptable.json";
    /**
     * volatile so the unsynchronized first read in config() sees a config only after it has been
     * fully built and migrated.
     */
    private static volatile JsonConfig<OneBlockFileConfig> config;

    private DropTables() {}

    /**
     * Double-checked lazy init. The fast path reads the volatile field once, and the slow path
     * re-checks under LOCK so only one thread builds the config.
     */
    private static JsonConfig<OneBlockFileConfig> config() {
        JsonConfig<OneBlockFileConfig> c = config;
        if (c == null) {
            synchronized (LOCK) {
                c = config;
                if (c == null) {
                    // Existence is sampled before JsonConfig.of runs. Legacy migration happens
                    // only when oneblock.json was absent at this point.
                    boolean fresh = !java.nio.file.Files.exists(codx.codxlib.api.CodxLib.configDir().resolve(FILE_NAME));
                    c = JsonConfig.of(FILE_NAME, OneBlockFileConfig.class, OneBlockFileConfig::new);
                    if (fresh) migrateLegacyTable(c);
                    // Published only after migration, so fast-path readers never get the
                    // pre-migration drop table.
                    config = c;
                }
            }
        }
        return c;
    }

    private static void migrateLegacyTable(codx.codxlib.api.JsonConfig<OneBlockFileConfig> c) {
        java.nio.file.Path legacy = codx.codxlib.api.CodxLib.configDir().resolve(LEGACY_FILE_NAME);
        // No legacy file means nothing to adopt. The default drop table from the fresh config
        // stays.
        if (!java.nio.file.Files.exists(legacy)) return;
        try (java.io.Reader reader = java.nio.file.Files.newBufferedReader(legacy)) {
            // An empty legacy file parses to null. It is not adopted, but it is still renamed
            // below.
            DropTableConfig table = new com.google.gson.Gson().fromJson(reader, DropTableConfig.class);
            if (table != null) {
                c.get().dropTable = table;
                c.save();
            }
        } catch (Exception e) {
            // On a read or parse failure the legacy file keeps its name and the fresh config keeps
            // its default drop table.
            VerboseLogger.log("[DropTables] Could not migrate %s: %s", LEGACY_FILE_NAME, e);
            return;
        }
        try {
            // Files.move without REPLACE_EXISTING fails if a ".migrated" file already exists. That
            // failure lands in the ignored catch.
            java.nio.file.Files.move(legacy, legacy.resolveSibling(LEGACY_FILE_NAME + ".migrated"));
        } catch (Exception ignored) {
            // a failed rename is ignored; the table has already been adopted
        }
    }

    /** the whole file; the drop table, its disabled lists and the player list are never {@code null} */
    public static OneBlockFileConfig file() {
        // get() runs outside LOCK. Only the null-repair below is synchronized.
        OneBlockFileConfig f = config().get();
        synchronized (LOCK) {
            if (f.dropTable == null) f.dropTable = new DropTableConfig();
            if (f.dropTable.disabledBlocks == null) f.dropTable.disabledBlocks = new ArrayList<>();
            if (f.dropTable.disabledItems == null) f.dropTable.disabledItems = new ArrayList<>();
            if (f.dropTable.disabledMobs == null) f.dropTable.disabledMobs = new ArrayList<>();
            if (f.players == null) f.players = new ArrayList<>();
        }
        return f;
    }

    /** the mutable drop table; never {@code null} */
    public static DropTableConfig get() {
        return file().dropTable;
    }

    /**
     * the biome section — seeded with {@link BiomeConfig#withDefaults()} when
     * missing; a null {@code entries} list is replaced with an empty one.
     */
    public static BiomeConfig biomes() {
        OneBlockFileConfig f = file();
        synchronized (LOCK) {
            // Defaults are seeded only when the whole section is missing. An existing section with
            // an empty entries list stays empty.
            if (f.biomes == null) f.biomes = BiomeConfig.withDefaults();
            if (f.biomes.entries == null) f.biomes.entries = new ArrayList<>();
        }
        return f.biomes;
    }

    /**
     * the wave section — created when missing; null sub-blocks are normalized
     * like {@link #biomes()}.
     */
    public static WaveConfig waves() {
        OneBlockFileConfig f = file();
        synchronized (LOCK) {
            // Lock and definitions are repaired separately, so a section written with either key
            // missing still yields non-null sub-blocks.
            if (f.waves == null) f.waves = new WaveConfig();
            if (f.waves.lock == null) f.waves.lock = new WaveConfig.Lock();
            if (f.waves.definitions == null) f.waves.definitions = new ArrayList<>();
        }
        return f.waves;
    }

    /**
     * the dungeon section — seeded with {@link DungeonConfig#withDefaults()}
     * when missing; a null {@code entries} list is replaced with an empty one.
     */
    public static DungeonConfig dungeons() {
        OneBlockFileConfig f = file();
        synchronized (LOCK) {
            // As in biomes(): defaults only for a missing section, never merged into an existing
            // one.
            if (f.dungeons == null) f.dungeons = DungeonConfig.withDefaults();
            if (f.dungeons.entries == null) f.dungeons.entries = new ArrayList<>();
        }
        return f.dungeons;
    }

    /** normalized tier table — {@code get().tiers} is raw JSON and may be null */
    public static java.util.List<Integer> tiers() {
        // A null tiers list yields an immutable empty list and is not written back to the config.
        return nonNull(get().tiers);
    }

    /**
     * A row's unlock threshold in breaks: the higher of the explicit breaks and
     * the break threshold of the referenced tier index. {@code null} tier/breaks
     * = no requirement. A tier referencing a missing index is ignored with a
     * verbose log line.
     */
    public static long unlockBreaks(Integer tier, Integer breaks, String id) {
        // Example: tiers [0, 100, 500], tier 2, breaks 200 gives 500. The same row with tier 5
        // logs and gives 200.
        return minBreaksFor(tier, breaks, tiers(), id);
    }

    /**
     * Whether an entry's biome restriction allows the active biome.
     * Null/empty restriction = anywhere. No active biome (null or blank)
     * counts as allowed. Otherwise a case-insensitive match against the
     * trimmed active biome.
     */
    public static boolean biomeAllows(java.util.List<String> biomes, String activeBiome) {
        // Resolved entries arrive here already trimmed and lowercased by normalizeBiomes. Raw
        // lists are only null-checked per entry, not trimmed.
        if (biomes == null || biomes.isEmpty()) return true;
        if (activeBiome == null || activeBiome.isBlank()) return true;
        for (String b : biomes) {
            // Only the active biome is trimmed. Case is ignored on both sides.
            if (b != null && b.equalsIgnoreCase(activeBiome.trim())) return true;
        }
        return false;
    }

    /** trimmed + lowercased, blank and null entries dropped */
    private static java.util.List<String> normalizeBiomes(java.util.List<String> raw) {
        if (raw == null || raw.isEmpty()) return java.util.List.of();
        java.util.List<String> out = new java.util.ArrayList<>(raw.size());
        for (String b : raw) {
            if (b == null || b.isBlank()) continue;
            out.add(b.trim().toLowerCase(java.util.Locale.ROOT));
        }
        // Immutable copy, so resolved records cannot be changed through this list.
        return java.util.List.copyOf(out);
    }

    /** the backing file */
    public static java.nio.file.Path path() {
        return config().path();
    }

    // ── persistence ────────────────────────────────────────────────────────────

    public static void save() {
        JsonConfig<OneBlockFileConfig> c = config();
        synchronized (LOCK) {
            // The revision bump is under the same lock as resolved(), so the next resolved() call
            // rebuilds from the saved state.
            c.save();
            revision++;
        }
    }

    /** re-reads the file (e.g. after an external edit) + invalidates the caches */
    public static void reload() {
        JsonConfig<OneBlockFileConfig> c = config();
        synchronized (LOCK) {
            // After load() the live OneBlockFileConfig may be a new object. Callers should
            // re-fetch rather than keep old section references.
            c.load();
            revision++;
        }
    }

    // ── setting overrides ──────────────────────────────────────────────────────

    /**
     * Seeds the {@code settings} snapshot from live values when it is missing —
     * never overwrites an existing one.
     */
    public static void ensureSettingsSnapshot(lynk.oneblock.config.OneBlockConfig liveConfig) {
        // Only a null settings block triggers a snapshot. syncSettings also saves the file and
        // bumps the revision.
        if (file().settings == null) syncSettings(liveConfig);
    }

    /** Mirrors the live settings into the file and saves it. */
    public static void syncSettings(lynk.oneblock.config.OneBlockConfig liveConfig) {
        file().settings = OneBlockSettings.fromConfig(liveConfig);
        save();
    }

    /**
     * True when the file's settings block existed and was applied to the live
     * config (then re-synced). A missing block is left untouched.
     */
    public static boolean applySettings(lynk.oneblock.config.OneBlockConfig liveConfig) {
        OneBlockSettings s = file().settings;
        if (s == null) return false;
        // After applying, the live config is mirrored back and saved, so the file matches what the
        // live config holds.
        s.applyTo(liveConfig);
        syncSettings(liveConfig);
        return true;
    }

    // ── disabled defaults ──────────────────────────────────────────────────────

    public static boolean isDisabled(Block block) {
        // Only ids that resolved to a registered block can match. Unresolved ids in disabledBlocks
        // never disable anything.
        return resolved().disabled.contains(block);
    }

    /** count of currently disabled blocks that resolved to a registered block */
    public static int disabledCount() {
        return resolved().disabled.size();
    }

    public static boolean isItemDisabled(Item item) {
        return resolved().disabledItems.contains(item);
    }

    public static int disabledItemCount() {
        return resolved().disabledItems.size();
    }

    public static boolean isMobDisabled(EntityType<?> type) {
        return resolved().disabledMobs.contains(type);
    }

    public static int disabledMobCount() {
        return resolved().disabledMobs.size();
    }

    /** toggles a block's disabled flag; returns the new state (true = now disabled) */
    public static boolean toggleDisabled(Block block) {
        // The registry's canonical key string is used, which is the form the resolver accepts on
        // rebuild.
        return toggleId(get().disabledBlocks, BuiltInRegistries.BLOCK.getKey(block).toString());
    }

    public static boolean toggleItemDisabled(Item item) {
        return toggleId(get().disabledItems, BuiltInRegistries.ITEM.getKey(item).toString());
    }

    public static boolean toggleMobDisabled(EntityType<?> type) {
        return toggleId(get().disabledMobs, BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
    }

    private static boolean toggleId(java.util.List<String> list, String id) {
        boolean nowDisabled;
        synchronized (LOCK) {
            // Matching is by exact string. An id written in a non-canonical form in the file is
            // not found here and gets added a second time.
            if (list.contains(id)) {
                list.remove(id);
                nowDisabled = false;
            } else {
                list.add(id);
                nowDisabled = true;
            }
        }
        // save() bumps the revision, so the disabled sets are rebuilt on the next lookup.
        save(); // ids edited in place on the live file, which save() writes
        return nowDisabled;
    }

    // ── custom table ───────────────────────────────────────────────────────────

    /** each section is active only with the table enabled and at least one resolved entry */
    public static boolean customBlocksActive() {
        // "Active" only needs one resolved entry. It does not check whether any entry is eligible
        // at the current break count or biome.
        return get().customTableEnabled && !resolved().blocks.isEmpty();
    }

    public static boolean customItemsActive() {
        return get().customTableEnabled && !resolved().items.isEmpty();
    }

    public static boolean customHostileMobsActive() {
        return get().customTableEnabled && !resolved().hostile.isEmpty();
    }

    public static boolean customFriendlyMobsActive() {
        return get().customTableEnabled && !resolved().friendly.isEmpty();
    }

    public static boolean anyCustomActive() {
        return customBlocksActive() || customItemsActive()
                || customHostileMobsActive() || customFriendlyMobsActive();
    }

    /** the table's name, or a default when blank */
    public static String tableName() {
        String name = get().tableName;
        return name == null || name.isBlank() ? "Custom OneBlock Table" : name;
    }

    public static java.util.List<ResolvedBlock> customBlocks() {
        return resolved().blocks;
    }

    public static java.util.List<ResolvedItem> customItems() {
        return resolved().items;
    }

    public static java.util.List<ResolvedMob> customHostileMobs() {
        return resolved().hostile;
    }

    public static java.util.List<ResolvedMob> customFriendlyMobs() {
        return resolved().friendly;
    }

    /** ids that resolved to no registry entry */
    public static java.util.List<String> unresolvedIds() {
        return resolved().unresolved;
    }

    // ── rolling ────────────────────────────────────────────────────────────────

    public static ItemStack pickCustomItemStack(RandomSource random, long breaks, String biomePath) {
        Resolved r = resolved();
        java.util.List<ResolvedItem> pool = new java.util.ArrayList<>(r.items);
        pool.removeIf(e -> r.disabledItems.contains(e.item())
                || e.minBreaks() > breaks || !biomeAllows(e.biomes(), biomePath));
        // With a null biome the first filter already ignored biomes, so a retry would change
        // nothing.
        if (pool.isEmpty() && biomePath != null) {
            pool = new java.util.ArrayList<>(r.items); // biome-less fallback
            pool.removeIf(e -> r.disabledItems.contains(e.item()) || e.minBreaks() > breaks);
        }
        ResolvedItem picked = pickWeighted(pool, random);
        // Apple is the fallback when no item is eligible or all weights are zero.
        if (picked == null) return new ItemStack(net.minecraft.world.item.Items.APPLE);
        // Bounds are clamped to 1..64 and swapped if reversed. Example: minCount 70, maxCount 0
        // gives lo 1, hi 64. minCount 5, maxCount 3 gives 3..5.
        int lo = Math.max(1, Math.min(64, Math.min(picked.minCount(), picked.maxCount())));
        int hi = Math.max(1, Math.min(64, Math.max(picked.minCount(), picked.maxCount())));
        // nextInt is exclusive of its bound, hence the +1, so hi itself can be rolled.
        int count = lo == hi ? lo : lo + random.nextInt(hi - lo + 1);
        return new ItemStack(picked.item(), count);
    }

    /**
     * Picks from the given custom mob pool (hostile or friendly, chosen by
     * the caller); null when nothing is eligible.
     */
    public static net.minecraft.world.entity.EntityType<?> pickCustomMob(
            java.util.List<ResolvedMob> pool, RandomSource random, long breaks, String biomePath) {
        // Null when spawnableMobs returns nothing or every weight is zero.
        ResolvedMob picked = pickWeighted(spawnableMobs(pool, breaks, biomePath), random);
        return picked == null ? null : picked.type();
    }

    /**
     * Filters a mob pool down to entries eligible at the given break count +
     * biome, honoring the disabled-mobs list. When the biome filter leaves
     * nothing, falls back to the break-count filter alone.
     */
    public static java.util.List<ResolvedMob> spawnableMobs(
            java.util.List<ResolvedMob> pool, long breaks, String biomePath) {
        java.util.Set<net.minecraft.world.entity.EntityType<?>> off = resolved().disabledMobs;
        // Works on a copy, so the caller's pool, usually an immutable cached list, is never
        // modified.
        java.util.List<ResolvedMob> enabled = new java.util.ArrayList<>(pool);
        enabled.removeIf(e -> off.contains(e.type()) || e.minBreaks() > breaks
                || !biomeAllows(e.biomes(), biomePath));
        if (enabled.isEmpty() && biomePath != null) {
            // biome is the softest gate
            enabled = new java.util.ArrayList<>(pool);
            enabled.removeIf(e -> off.contains(e.type()) || e.minBreaks() > breaks);
        }
        return enabled;
    }

    /** Picks from a custom block pool (the table's, or a biome's own); null when nothing is eligible. */
    public static Block pickCustomBlock(java.util.List<ResolvedBlock> pool, RandomSource random, long breaks,
                                        String biomePath) {
        ResolvedBlock picked = pickWeighted(spawnableBlocks(pool, breaks, biomePath), random);
        return picked == null ? null : picked.block();
    }

    /** The rows of a block pool eligible at the break count and biome, as {@link #spawnableMobs} filters mobs. */
    public static java.util.List<ResolvedBlock> spawnableBlocks(java.util.List<ResolvedBlock> pool, long breaks,
                                                              String biomePath) {
        java.util.Set<Block> off = resolved().disabled;
        return eligible(pool, e -> off.contains(e.block()), breaks, biomePath);
    }

    /** The custom item rows {@link #pickCustomItemStack} picks from at the break count and biome. */
    public static java.util.List<ResolvedItem> spawnableItems(long breaks, String biomePath) {
        Resolved r = resolved();
        return eligible(r.items, e -> r.disabledItems.contains(e.item()), breaks, biomePath);
    }

    private static <T extends Gated> java.util.List<T> eligible(java.util.List<T> pool,
            java.util.function.Predicate<T> off, long breaks, String biomePath) {
        java.util.List<T> out = new java.util.ArrayList<>(pool);
        out.removeIf(e -> off.test(e) || e.minBreaks() > breaks || !biomeAllows(e.biomes(), biomePath));
        if (out.isEmpty() && biomePath != null) {
            // biome is the softest gate
            out = new java.util.ArrayList<>(pool);
            out.removeIf(e -> off.test(e) || e.minBreaks() > breaks);
        }
        return out;
    }

    /**
     * Weighted pick in one pass. Example: weights 1 and 3, total 4, roll 2.5. Subtracting 1 leaves
     * 1.5, subtracting 3 leaves -1.5, so the second entry is picked.
     */
    private static <T> T pickWeighted(java.util.List<T> pool, RandomSource random) {
        if (pool.isEmpty()) return null;
        double total = 0.0;
        for (T e : pool) total += weightOf(e);
        // Guards against a pool whose weights sum to zero or less. Resolved entries already have
        // weight > 0.
        if (total <= 0) return null;
        double roll = random.nextDouble() * total;
        for (T e : pool) {
            roll -= weightOf(e);
            if (roll < 0) return e;
        }
        // Reached only if floating-point rounding leaves roll at or above zero after the last
        // subtraction.
        return pool.get(pool.size() - 1);
    }

    private static double weightOf(Object entry) {
        if (entry instanceof ResolvedBlock b) return b.weight();
        if (entry instanceof ResolvedItem i) return i.weight();
        if (entry instanceof ResolvedMob m) return m.weight();
        // Any other type weighs 0 and can never be picked.
        return 0;
    }

    // ── resolved (registry-lookup) caches ──────────────────────────────────────

    /** The break and biome gates every resolved row carries. */
    private interface Gated {
        long minBreaks();
        java.util.List<String> biomes();
    }

    public record ResolvedBlock(Block block, double weight, long minBreaks,
                                java.util.List<String> biomes) implements Gated {}
    public record ResolvedItem(Item item, double weight, int minCount, int maxCount,
                               long minBreaks, java.util.List<String> biomes) implements Gated {}
    public record ResolvedMob(net.minecraft.world.entity.EntityType<?> type, double weight,
                              long minBreaks, java.util.List<String> biomes) implements Gated {}

    /**
     * Snapshot of the cache fields taken under LOCK. A rebuild replaces the fields with new
     * immutable copies, so a snapshot a caller holds stays consistent.
     */
    private record Resolved(java.util.Set<Block> disabled,
                            java.util.Set<Item> disabledItems,
                            java.util.Set<net.minecraft.world.entity.EntityType<?>> disabledMobs,
                            java.util.List<ResolvedBlock> blocks,
                            java.util.List<ResolvedItem> items,
                            java.util.List<ResolvedMob> hostile,
                            java.util.List<ResolvedMob> friendly,
                            java.util.List<String> unresolved) {}

    private static final Object LOCK = new Object();
    private static int revision = 0;
    /**
     * -1 never equals the initial revision 0, so the first resolved() call always builds.
     */
    private static int resolvedRevision = -1;
    private static java.util.Set<Block> disabledSet = java.util.Set.of();
    private static java.util.Set<Item> disabledItemSet = java.util.Set.of();
    private static java.util.Set<net.minecraft.world.entity.EntityType<?>> disabledMobSet = java.util.Set.of();
    private static java.util.List<ResolvedBlock> customBlocks = java.util.List.of();
    private static java.util.List<ResolvedItem> customItems = java.util.List.of();
    private static java.util.List<ResolvedMob> hostileMobs = java.util.List.of();
    private static java.util.List<ResolvedMob> friendlyMobs = java.util.List.of();
    private static java.util.List<String> unresolvedIds = java.util.List.of();

    private static Resolved resolved() {
        synchronized (LOCK) {
            // The rebuild runs while holding LOCK, so concurrent callers wait rather than rebuild
            // twice.
            if (resolvedRevision != revision) {
                rebuildResolved();
                resolvedRevision = revision;
            }
            return new Resolved(disabledSet, disabledItemSet, disabledMobSet,
                    customBlocks, customItems, hostileMobs, friendlyMobs, unresolvedIds);
        }
    }

    /**
     * Called only from resolved() under LOCK. It reads the live drop table and replaces every
     * cache field at the end.
     */
    private static void rebuildResolved() {
        // the file is raw JSON: every list may be null and every row null —
        // normalize before touching anything
        DropTableConfig cfg = get();
        java.util.List<String> unresolved = new java.util.ArrayList<>();

        java.util.Set<Block> disabled = new java.util.HashSet<>();
        for (String id : nonNull(cfg.disabledBlocks)) {
            // Disabled ids that fail to resolve are also reported in unresolved.
            Block b = resolveBlock(id, unresolved);
            if (b != null) disabled.add(b);
        }
        java.util.Set<Item> disabledItems = new java.util.HashSet<>();
        for (String id : nonNull(cfg.disabledItems)) {
            Item item = resolveItem(id, unresolved);
            if (item != null) disabledItems.add(item);
        }
        java.util.Set<net.minecraft.world.entity.EntityType<?>> disabledMobs = new java.util.HashSet<>();
        for (String id : nonNull(cfg.disabledMobs)) {
            var type = resolveEntityType(id, unresolved);
            if (type != null) disabledMobs.add(type);
        }

        java.util.List<Integer> tiers = nonNull(cfg.tiers);
        java.util.List<ResolvedBlock> blocks = resolveBlocks(cfg.blocks, tiers, unresolved);
        java.util.List<ResolvedItem> items = new java.util.ArrayList<>();
        for (DropTableConfig.ItemEntry e : nonNull(cfg.items)) {
            if (e == null || e.weight <= 0) continue;
            Item item = resolveItem(e.id, unresolved);
            if (item != null) items.add(new ResolvedItem(item, e.weight, e.minCount, e.maxCount,
                    minBreaksFor(e.tier, e.breaks, tiers, e.id), normalizeBiomes(e.biomes)));
        }
        java.util.List<ResolvedMob> hostile = new java.util.ArrayList<>();
        java.util.List<ResolvedMob> friendly = new java.util.ArrayList<>();
        for (DropTableConfig.MobEntry e : nonNull(cfg.mobs)) {
            if (e == null || e.weight <= 0) continue;
            var type = resolveEntityType(e.id, unresolved);
            // The friendly flag alone decides which list a mob lands in.
            if (type != null) (e.friendly ? friendly : hostile).add(
                    new ResolvedMob(type, e.weight, minBreaksFor(e.tier, e.breaks, tiers, e.id),
                            normalizeBiomes(e.biomes)));
        }

        if (!unresolved.isEmpty()) {
            VerboseLogger.log("[DropTables] %d id(s) in %s did not resolve: %s",
                    unresolved.size(), FILE_NAME, String.join(", ", unresolved));
        }

        // Assigned only after every list is built, so a failure part-way leaves the previous
        // caches in place.
        disabledSet = java.util.Set.copyOf(disabled);
        disabledItemSet = java.util.Set.copyOf(disabledItems);
        disabledMobSet = java.util.Set.copyOf(disabledMobs);
        customBlocks = java.util.List.copyOf(blocks);
        customItems = java.util.List.copyOf(items);
        hostileMobs = java.util.List.copyOf(hostile);
        friendlyMobs = java.util.List.copyOf(friendly);
        unresolvedIds = java.util.List.copyOf(unresolved);
    }

    /** Block rows resolved as the table's are, e.g. a biome's own blocks; rows that do not resolve are left out. */
    public static java.util.List<ResolvedBlock> resolveBlocks(java.util.List<DropTableConfig.BlockEntry> rows) {
        return resolveBlocks(rows, tiers(), new java.util.ArrayList<>());
    }

    private static java.util.List<ResolvedBlock> resolveBlocks(java.util.List<DropTableConfig.BlockEntry> rows,
            java.util.List<Integer> tiers, java.util.List<String> unresolved) {
        java.util.List<ResolvedBlock> blocks = new java.util.ArrayList<>();
        for (DropTableConfig.BlockEntry e : nonNull(rows)) {
            // Rows with weight <= 0 are dropped before lookup, so their ids are never reported as
            // unresolved.
            if (e == null || e.weight <= 0) continue;
            Block b = resolveBlock(e.id, unresolved);
            if (b != null) blocks.add(new ResolvedBlock(b, e.weight,
                    minBreaksFor(e.tier, e.breaks, tiers, e.id), normalizeBiomes(e.biomes)));
        }
        return blocks;
    }

    /**
     * an entry's unlock threshold in breaks: the higher of the explicit
     * {@code breaks} and {@code tiers[tier]}. A tier whose index is missing
     * (or whose slot is null) is ignored and logged.
     */
    private static long minBreaksFor(Integer tier, Integer breaks,
                                     java.util.List<Integer> tiers, String id) {
        long min = 0;
        // Negative breaks fall back to 0 through the max with min.
        if (breaks != null) min = Math.max(min, breaks);
        if (tier != null) {
            // check the element too: a null slot would fail on unboxing
            if (tier >= 0 && tier < tiers.size() && tiers.get(tier) != null) {
                min = Math.max(min, tiers.get(tier));
            } else {
                VerboseLogger.log("[DropTables] %s: tier %d is not in the tiers list (%d defined)"
                        + " — ignored", id, tier, tiers.size());
            }
        }
        return min;
    }

    private static <T> java.util.List<T> nonNull(java.util.List<T> list) {
        // The empty fallback is immutable and must not be written to.
        return list == null ? java.util.List.of() : list;
    }

    /** revision bumped by every save/reload; consumers snapshot it for change detection */
    public static int revision() {
        // Read under LOCK because revision is a plain int updated inside the same lock.
        synchronized (LOCK) {
            return revision;
        }
    }

    // ── registry resolution ────────────────────────────────────────────────────

    /** registry lookup (e.g. {@code minecraft:stone}) — null if the id does not resolve */
    public static Block lookupBlock(String id) {
        // The throwaway list discards the unresolved report. Only null signals failure.
        return resolveBlock(id, new java.util.ArrayList<>());
    }

    public static Item lookupItem(String id) {
        return resolveItem(id, new java.util.ArrayList<>());
    }

    public static net.minecraft.world.entity.EntityType<?> lookupEntityType(String id) {
        return resolveEntityType(id, new java.util.ArrayList<>());
    }

    // Strict parse, no fallback: a malformed id resolves to nothing and is
    // reported as unresolved.
    private static Block resolveBlock(String id, java.util.List<String> unresolved) {
        // tryParse returns null for a malformed id instead of throwing, which yields the empty
        // Optional below.
        Identifier rl = id == null ? null : Identifier.tryParse(id);
        java.util.Optional<Block> found = rl == null
                ? java.util.Optional.empty()
                : BuiltInRegistries.BLOCK.getOptional(rl);
        // round-trip guard: the id must already be the registry's canonical key
        if (found.isPresent() && BuiltInRegistries.BLOCK.getKey(found.get()).equals(rl)) {
            return found.get();
        }
        // Null and blank ids return null without being reported.
        if (id != null && !id.isBlank()) unresolved.add(id);
        return null;
    }

    private static Item resolveItem(String id, java.util.List<String> unresolved) {
        Identifier rl = id == null ? null : Identifier.tryParse(id);
        java.util.Optional<Item> found = rl == null
                ? java.util.Optional.empty()
                : BuiltInRegistries.ITEM.getOptional(rl);
        // the canonical round-trip guard, as in resolveBlock
        if (found.isPresent() && BuiltInRegistries.ITEM.getKey(found.get()).equals(rl)) {
            return found.get();
        }
        if (id != null && !id.isBlank()) unresolved.add(id);
        return null;
    }

    private static net.minecraft.world.entity.EntityType<?> resolveEntityType(String id, java.util.List<String> unresolved) {
        Identifier rl = id == null ? null : Identifier.tryParse(id);
        java.util.Optional<net.minecraft.world.entity.EntityType<?>> found = rl == null
                ? java.util.Optional.empty()
                : BuiltInRegistries.ENTITY_TYPE.getOptional(rl);
        // the canonical round-trip guard, as in resolveBlock
        if (found.isPresent() && BuiltInRegistries.ENTITY_TYPE.getKey(found.get()).equals(rl)) {
            return found.get();
        }
        if (id != null && !id.isBlank()) unresolved.add(id);
        return null;
    }
}
