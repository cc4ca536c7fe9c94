package lynk.oneblock.drops;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code "waves"} section of the OneBlock file: which mobs come at which break counts and in which biomes, plus
 * the "lock during waves" option.
 *
 * <p>Each {@link Definition} has its own breaks window, optional biomes, weight, optional per-wave overrides
 * (countdownBreaks/min/maxSize/scale/lock) and its own mob pool.
 */
public final class WaveConfig {
    /**
     * The waves section is on by default while its lock stays off until enabled.
     */
    public boolean enabled = true;
    public Lock lock = new Lock();
    public List<Definition> definitions = new ArrayList<>();

    /** The "lock during waves" option. */
    public static final class Lock {
        /** Master switch; off by default. */
        public boolean enabled = false;
        /** Length of the lock in seconds. */
        public int seconds = 30;
        /** Block id used while locked. */
        public String block = "minecraft:bedrock";
        /** Show a message while the lock runs. */
        public boolean message = true;
    }

    /**
     * One wave type. It is a candidate only while the player's breaks fall in its window and, if
     * biomes is non-empty, one of those biomes is active.
     */
    public static final class Definition {
        /** Display name of the wave. */
        public String name = "Wave";
        /** Lower bound (breaks) of this wave's window. */
        public int fromBreaks = 0;
        /** Upper bound (breaks) of this wave's window. null = no upper bound. */
        public Integer toBreaks = null;
        /** Biome ids this wave applies to. Empty = all. */
        public List<String> biomes = new ArrayList<>();
        /** Relative share vs the other definitions. */
        public double weight = 10.0;
        /** null = use the default countdown; else a custom countdown length (breaks) for this wave. */
        public Integer countdownBreaks = null;
        /** null = use the global wave size; else override for this wave. */
        public Integer minSize = null;
        /**
         * Independent of minSize. Either one left null falls back to the global size on its own.
         */
        public Integer maxSize = null;
        /** null = no per-wave scaling; else this wave's extra mobs per 1,000 breaks. */
        public Integer scalePer1000 = null;
        /** null = use the global lock seconds; else this wave's lock length (seconds). */
        public Integer lockSeconds = null;
        /** This wave's own mob pool. */
        public List<Mob> mobs = new ArrayList<>();

        /**
         * Declaring the other constructor removes Java's implicit no-arg one, so this one must
         * stay written out.
         */
        public Definition() {}

        /**
         * Every field not passed here keeps its declared default.
         */
        public Definition(String name, int fromBreaks, Integer toBreaks) {
            this.name = name;
            this.fromBreaks = fromBreaks;
            this.toBreaks = toBreaks;
        }
    }

    /**
     * Shares its simple name with Minecraft's Mob. Write WaveConfig.Mob in files that import both,
     * as the exporter does.
     */
    public static final class Mob {
        public String id = "";
        /** Relative spawn chance on a wave roll. */
        public double weight = 10.0;
        /** false = hostile mob; true = friendly mob. */
        public boolean friendly = false;
        /** How many of this type spawn when picked, between minCount and maxCount. */
        public int minCount = 1;
        public int maxCount = 1;
        /** Direct break-count gate. null = no gate. */
        public Integer breaks = null;
        /** Tier gate: only eligible once the player reaches this tier. */
        public Integer tier = null;

        /**
         * Declaring the three-argument constructor removes the implicit no-arg one, so this one
         * must stay written out.
         */
        public Mob() {}

        /**
         * Counts and gates keep their defaults: one mob per pick and no break or tier gate.
         */
        public Mob(String id, double weight, boolean friendly) {
            this.id = id;
            this.weight = weight;
            this.friendly = friendly;
        }
    }
}
