package lynk.oneblock.drops;

import java.util.ArrayList;
import java.util.List;

/**
 * Dungeon settings, persisted as the {@code dungeons} section of
 * {@code oneblock.json}.
 *
 * <p>Each entry:</p>
 * <ol>
 *   <li><b>id</b> — unique key ("fortress").</li>
 *   <li><b>display_name</b> — the name the player sees.</li>
 *   <li><b>dimension</b> — the dungeon dimension ("oneblock:dungeon_fortress").</li>
 *   <li><b>structure</b> — the structure id ("minecraft:fortress").</li>
 *   <li><b>weight</b> — relative chance of rolling this dungeon.</li>
 *   <li><b>breaks</b> — minimum player breaks before it can occur (null = any).</li>
 *   <li><b>tier</b> — optional index into the drop table's {@code tiers}; the
 *       higher of breaks/tier wins.</li>
 *   <li><b>biomes</b> — optional biome restriction. Empty list = no restriction.</li>
 *   <li><b>search_radius_cells</b> — the structure search radius.</li>
 *   <li><b>border_padding</b> — per-entry override of the global padding (null = global).</li>
 *   <li><b>timer_seconds</b> — per-entry override of the global timer (null = global).</li>
 *   <li><b>enabled</b> — per-entry switch.</li>
 * </ol>
 */
public final class DungeonConfig {

    /** master switch — off by default */
    public boolean enabled = false;

    /** roll chance for a dungeon on a break; higher = rarer */
    public int chance = 500;

    /** lifetime in ticks of the dungeon portal (default 1200 = 60 s) */
    public int portalLifetimeTicks = 1200;

    /** dungeon timer in seconds; 0 = no timer */
    public int timerSeconds = 0;

    /** seconds remaining at which the timer warns */
    public int timerWarningSeconds = 30;

    /** where the return portal leads (default SPAWN) */
    public String returnPortalMode = "SPAWN";

    /** extra blocks of border padding around the dungeon */
    public int borderPadding = 32;

    /** whether building above the dungeon is allowed — off by default */
    public boolean allowBuildAbove = false;

    /** height of the no-build zone */
    public int noBuildHeight = 3;

    /** whether a message is shown for dungeons */
    public boolean message = true;

    /** whether repeated dungeons are avoided */
    public boolean avoidRepeats = true;

    /**
     * Starts empty here. The eight defaults come only from withDefaults(), and
     * DropTables.dungeons() replaces a null list.
     */
    public List<Entry> entries = new ArrayList<>();

    public static final class Entry {
        /** unique key */
        public String id = "";
        /** player-facing name */
        public String displayName = "";
        /** dungeon dimension id */
        public String dimension = "";
        /** structure id */
        public String structure = "";
        /** relative chance of this dungeon */
        public double weight = 10;
        /** minimum breaks before it can occur */
        public Integer breaks = null;
        /** index into {@link DropTableConfig#tiers} */
        public Integer tier = null;
        /** allowed biomes; empty = any */
        public List<String> biomes = new ArrayList<>();
        /** structure search radius in cells */
        public int searchRadiusCells = 8;
        /** @deprecated superseded by {@link #searchRadiusCells} */
        @Deprecated
        public Integer searchRadiusChunks = null;
        /** per-entry override of {@link DungeonConfig#borderPadding}; null = global */
        public Integer borderPadding = null;
        /** per-entry override of {@link DungeonConfig#timerSeconds}; null = global */
        public Integer timerSeconds = null;
        /**
         * On by default, so a hand-written entry without the key takes part.
         */
        public boolean enabled = true;

        /**
         * No-arg constructor, so a JSON reader such as Gson keeps these field defaults for keys
         * missing from the file.
         */
        public Entry() {}

        public Entry(String id, String displayName, String dimension, String structure) {
            this.id = id;
            this.displayName = displayName;
            this.dimension = dimension;
            this.structure = structure;
        }
    }

    /** the eight default dungeons */
    public static DungeonConfig withDefaults() {
        // Weights are relative. The eight sum to 65, so village gets 12/65 ≈ 18% when all are
        // eligible. Break thresholds rise with rarity.
        DungeonConfig cfg = new DungeonConfig();
        cfg.entries.add(entry("village", "Plains Village", "oneblock:dungeon_village",
                "minecraft:village_plains", 12, 0));
        cfg.entries.add(entry("pyramid", "Desert Pyramid", "oneblock:dungeon_pyramid",
                "minecraft:desert_pyramid", 10, 0));
        cfg.entries.add(entry("jungle_temple", "Jungle Temple", "oneblock:dungeon_jungle",
                "minecraft:jungle_pyramid", 10, 0));
        cfg.entries.add(entry("pillager_outpost", "Pillager Outpost", "oneblock:dungeon_outpost",
                "minecraft:pillager_outpost", 9, 50));
        cfg.entries.add(entry("monument", "Ocean Monument", "oneblock:dungeon_monument",
                "minecraft:monument", 8, 150));
        cfg.entries.add(entry("mansion", "Woodland Mansion", "oneblock:dungeon_mansion",
                "minecraft:mansion", 7, 300));
        cfg.entries.add(entry("fortress", "Nether Fortress", "oneblock:dungeon_fortress",
                "minecraft:fortress", 5, 500));
        cfg.entries.add(entry("stronghold", "Stronghold", "oneblock:dungeon_stronghold",
                "minecraft:stronghold", 4, 800));
        return cfg;
    }

    /** breaks of 0 are stored as null (no requirement) */
    private static Entry entry(String id, String name, String dimension,
                                String structure, double weight, int breaks) {
        Entry e = new Entry(id, name, dimension, structure);
        e.weight = weight;
        // Stored as null rather than 0, so village, pyramid and jungle_temple have no break
        // requirement.
        e.breaks = breaks == 0 ? null : breaks;
        return e;
    }
}
