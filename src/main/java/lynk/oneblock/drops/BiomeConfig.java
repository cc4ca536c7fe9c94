/*
 * Holds biome rotation settings as plain mutable data with public fields and no-arg constructors,
 * and withDefaults builds a starting set of eight biome entries through the private entry helper.
 * Each Entry keeps its own lists of blocks, mobs and block boosts, and the block and mob lists
 * reuse the entry types of DropTableConfig.
 */
package lynk.oneblock.drops;

import java.util.ArrayList;
import java.util.List;

/** Biome rotation settings. */
public final class BiomeConfig {
    public String mode = "CYCLE";
    public int defaultDurationBreaks = 100;
    public String fixedBiome = "";
    public double biomeBoost = 1.5;
    public boolean showProgress = true;
    public List<Entry> entries = new ArrayList<>();

    public static final class Entry {
        public String id = "";
        public String displayName = "";
        public double weight = 10;
        /**
         * The four Integer fields default to null rather than zero, so an unset value stays
         * distinct from an explicit 0.
         */
        public Integer durationBreaks = null;
        public Integer fromBreaks = null;
        public Integer minBreaks = null;
        public Integer maxBreaks = null;
        public List<DropTableConfig.BlockEntry> blocks = new ArrayList<>();
        public List<Boost> blockBoosts = new ArrayList<>();
        public List<DropTableConfig.MobEntry> mobs = new ArrayList<>();

        public Entry() {
        }

        public Entry(String id, double weight) {
            this.id = id;
            this.weight = weight;
        }
    }

    public static final class Boost {
        public String id = "";
        public double multiplier = 1.5;

        public Boost() {
        }

        public Boost(String id, double multiplier) {
            this.id = id;
            this.multiplier = multiplier;
        }
    }

    /**
     * Each call returns a new instance, so callers can change it freely; every default entry keeps
     * weight 10 and empty blocks and mobs lists.
     */
    public static BiomeConfig withDefaults() {
        BiomeConfig cfg = new BiomeConfig();
        cfg.entries.add(entry("plains", "Plains", "grass_block", "dirt", "oak_log", "dandelion", "poppy"));
        cfg.entries.add(entry("forest", "Forest", "oak_log", "birch_log", "oak_leaves", "birch_leaves", "podzol"));
        cfg.entries.add(entry("desert", "Desert", "sand", "sandstone", "red_sand", "cactus", "dead_bush"));
        cfg.entries.add(entry("jungle", "Jungle", "jungle_log", "jungle_leaves", "bamboo", "vine", "melon"));
        cfg.entries.add(entry("taiga", "Taiga", "spruce_log", "spruce_leaves", "podzol", "snow_block", "sweet_berry_bush"));
        cfg.entries.add(entry("swamp", "Swamp", "mangrove_log", "mangrove_roots", "mud", "lily_pad", "vine"));
        cfg.entries.add(entry("savanna", "Savanna", "acacia_log", "acacia_leaves", "coarse_dirt", "grass_block", "hay_block"));
        cfg.entries.add(entry("snowy", "Snowy", "snow_block", "ice", "packed_ice", "spruce_log", "gravel"));
        return cfg;
    }

    /**
     * Prefixes each bare path with "minecraft:" and gives it a 1.5 multiplier, so "sand" becomes
     * Boost("minecraft:sand", 1.5); the entry's duration and break limits stay null.
     */
    private static Entry entry(String id, String displayName, String... boostedPaths) {
        Entry e = new Entry(id, 10);
        e.displayName = displayName;
        for (String path : boostedPaths) {
            e.blockBoosts.add(new Boost("minecraft:" + path, 1.5));
        }
        return e;
    }
}
