package lynk.oneblock.drops;

import java.util.ArrayList;
import java.util.List;

/** Data model for the single OneBlock JSON file: the drop table, the runtime settings, the biomes, waves and
 *  dungeons sections, and a snapshot of player data. A {@code null} section means the file doesn't carry that part. */
public final class OneBlockFileConfig {
    /**
     * A plain field, so it is written into the file with everything else. It is the guide for
     * people editing the file by hand, so keep it in step with the sections and keys it names.
     */
    public String readme =
            "All OneBlock settings in one file. Edit in-game (/oneblock admin), or edit this file / upload it to the configurator "
                    + "website and run /oneblock table reload to apply. /oneblock export fills the dropTable blocks/items/mobs "
                    + "lists with every id known to this server (including modded ones) and snapshots settings + players. The "
                    + "players section is informational only and is never read back. Custom-table progression: "
                    + "dropTable.tiers is a list of break thresholds (tier 0 = first entry); any block/item/mob entry may set "
                    + "\"tier\" (an index into that list) or \"breaks\" (a direct threshold) and will only spawn once the "
                    + "player has broken that many blocks. Entries with neither spawn from the start. Any entry may also set "
                    + "\"biomes\": a list of ids from the biomes section. It then only spawns while one of those biomes is "
                    + "active, and its weight goes to the rest of the table while it isn't \u2014 so one log per biome, all at "
                    + "the same weight, keeps a constant combined chance and gives each biome its own wood. Entries with no "
                    + "\"biomes\" list spawn everywhere. The biomes section picks the active biome (mode "
                    + "OFF/CYCLE/WEIGHTED/SCHEDULE/FIXED/VOTE) and can give each biome its own block and mob pools; the waves "
                    + "section decides which mobs come at which break counts and in which biomes, and holds the \"lock during "
                    + "waves\" option; the dungeons section is the optional Structure Dungeon mode.";

    public OneBlockSettings settings = null;                 // null = the file carries no settings
    /**
     * Unlike the optional sections, the drop table and player list start non-null, so the exporter
     * can append to them without null checks.
     */
    public DropTableConfig dropTable = new DropTableConfig();
    public BiomeConfig biomes = null;                        // null = the file carries no biomes section
    public WaveConfig waves = null;                          // null = the file carries no waves section
    public DungeonConfig dungeons = null;                    // null = the file carries no dungeons section
    /**
     * Cleared and refilled on every export, so it always mirrors the saved state at that moment.
     */
    public List<PlayerSnapshot> players = new ArrayList<>();

    /** Informational only: persisted player data, never read back. */
    public static final class PlayerSnapshot {
        /**
         * Holds the UUID in its string form.
         */
        public String uuid = "";
        public String name = "";
        public long breaks = 0;
        public boolean visitedNether = false;
        public boolean visitedEnd = false;
        /**
         * When present, this is exactly three values in x, y, z order.
         */
        public int[] oneBlockPos = null; // null when unknown
    }
}
