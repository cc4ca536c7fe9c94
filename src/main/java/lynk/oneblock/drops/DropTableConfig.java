/*
 * Describes a custom one-block drop table as plain mutable data: a name, an enabled flag, lists of
 * disabled block, item and mob ids, a tier list, and weighted block, item and mob entries. Every
 * list starts empty and customTableEnabled starts false, so a fresh instance has the custom table
 * switched off.
 */
package lynk.oneblock.drops;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration for the admin's custom one-block drop table.
 */
public final class DropTableConfig {
    public boolean customTableEnabled = false;
    public String tableName = "Custom OneBlock Table";
    public List<String> disabledBlocks = new ArrayList<>();
    public List<String> disabledItems = new ArrayList<>();
    public List<String> disabledMobs = new ArrayList<>();
    public List<Integer> tiers = new ArrayList<>();
    public List<BlockEntry> blocks = new ArrayList<>();
    public List<ItemEntry> items = new ArrayList<>();
    public List<MobEntry> mobs = new ArrayList<>();

    public static final class BlockEntry {
        public String id = "";
        public double weight = 10;
        /**
         * tier, breaks and biomes default to null, which keeps an unset value distinct from zero
         * or an empty list; ItemEntry and MobEntry repeat the same pattern.
         */
        public Integer tier = null;
        public Integer breaks = null;
        public List<String> biomes = null;

        public BlockEntry() {
        }

        public BlockEntry(String id, double weight) {
            this.id = id;
            this.weight = weight;
        }
    }

    public static final class ItemEntry {
        public String id = "";
        public double weight = 10;
        /**
         * Both counts default to 1, and the four-argument constructor stores the given counts as
         * they are.
         */
        public int minCount = 1;
        public int maxCount = 1;
        public Integer tier = null;
        public Integer breaks = null;
        public List<String> biomes = null;

        public ItemEntry() {
        }

        public ItemEntry(String id, double weight, int minCount, int maxCount) {
            this.id = id;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }
    }

    public static final class MobEntry {
        public String id = "";
        public double weight = 10;
        public boolean friendly = false;
        public Integer tier = null;
        public Integer breaks = null;
        public List<String> biomes = null;

        public MobEntry() {
        }

        public MobEntry(String id, double weight, boolean friendly) {
            this.id = id;
            this.weight = weight;
            this.friendly = friendly;
        }
    }
}
