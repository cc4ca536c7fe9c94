/*
 * Holds the OneBlock dimension's tunable settings as mutable fields whose initializers are the
 * defaults. It offers plain getters, setters that clamp numbers into fixed ranges, and a
 * break-count lookup over two index-paired tier arrays. Two persistence paths sit side by side:
 * CODEC nests the fields into four sub-records so its top-level group stays at sixteen entries,
 * while writeNbt and readNbt carry a different, partly overlapping set of keys. Neither decode
 * path applies the setter clamps except for island spacing, and readNbt overwrites only the keys
 * it finds, so it merges into whatever the instance already holds.
 */
package lynk.oneblock.config;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;

/**
 * Configuration settings for OneBlock mode.
 * Specific to OneBlock dimension behavior (wave settings, item drops, etc.)
 * 
 * Persisted via NBT and serializable via Codec.
 */
public class OneBlockConfig {

    // ========== CHANCE SETTINGS ==========
    private int enemyWaveChance = 100;
    private int friendlyWaveChance = 100;
    private int itemDropChance = 100;
    /**
     * Its setter keeps this in 1..64, but CODEC decodes it unclamped and writeNbt has no key for
     * it, so it persists only through the codec.
     */
    private int itemDropCount = 1;
    private int friendlyMobChance = 100;
    /**
     * The two bucket chances, like itemDropCount and the two spawn radii below, travel only
     * through CODEC. The NBT methods neither write nor read them.
     */
    private int lavaBucketChance = 500;
    private int waterBucketChance = 500;
    private int friendlyMobSpawnRadius = 4; // Spawn radius for friendly mobs
    private int hostileMobSpawnRadius = 4; // Spawn radius for hostile mobs
    private int endPortalFrameChance = 200;
    /**
     * This is the one chance-group value whose setter accepts 0. resetToDefaults, the codec
     * fallback and the readNbt fallback all restore 10000.
     */
    private int endPortalFrameRequirement = 10000; // Minimum breaks required before End Portal Frames can appear

    // ========== PROGRESSIVE DIFFICULTY (Wave Tiers) ==========
    // Wave countdown per tier; the tier is picked by the matching break threshold
    // Default: 0-499=every 12, 500-1499=every 10, 1500-2999=every 8, etc.
    private int[] waveCountdowns = { 12, 10, 8, 6, 5, 4, 3 };
    /**
     * Entry i is the break count at which waveCountdowns[i] takes effect. The defaults ascend and
     * both arrays hold seven entries, so getWaveCountdown's backward scan lands on the highest
     * tier reached.
     */
    private int[] waveThresholds = { 0, 500, 1500, 3000, 5000, 8000, 12000 };
    /**
     * maxWaveSize, waveSizeDivisor and progressionCap are floored at 1 by their setters. This
     * class only stores and persists them and never combines them.
     */
    private int maxWaveSize = 100;
    private int waveSizeDivisor = 100;
    private int progressionCap = 10000;
    // Multiplayer: distance between spawned individual island templates in blocks
    private int multiplayerIslandSpacing = 1000;

    // ========== FEATURE TOGGLES ==========
    private boolean itemDropsEnabled = true;
    private boolean mobWavesEnabled = true;
    private boolean friendlyMobsEnabled = true;
    private boolean plantsEnabled = true;
    private boolean endPortalFrameEnabled = true;
    private boolean spawnerDropsEnabled = false;
    private boolean blockEntityDropsEnabled = false;
    private boolean fallingBlockDropsEnabled = false;
    /**
     * This flag is carried only by writeNbt and readNbt. CODEC has no key for it, so every
     * codec-decoded config holds the initializer value false.
     */
    private boolean fiddlyBlockDropsEnabled = false;

    // ========== BREAK COUNTING ==========
    private boolean useGlobalBreakCount = false; // true = single shared count, false = per-player
    /**
     * This flag and the one after it exist only in the NBT keys, while useGlobalBreakCount just
     * above exists only in CODEC and is never written to NBT.
     */
    private boolean allowBreakingOtherPlayersBlocks = false; // false = only original placer can break
    private boolean countBreaksForOriginalOwner = false; // false = breaks count for breaker, true = for original owner

    // ========== ADDITIONAL FEATURE TOGGLES ==========
    private boolean biomeCyclingEnabled = false;
    /**
     * The setter allows 0..1,000,000, but the CODEC getter encodes 0 as 100, so a zero interval
     * reads back as 100 after a codec round trip. resetToDefaults leaves this field unchanged.
     */
    private int biomeSwitchInterval = 100;
    private boolean spawnItemsInChest = false;
    private boolean showBreaksInTab = false;
    private boolean gentleItemDropOneBlock = true;
    private boolean gentleItemDropAll = false;

    // ========== BIOME VOTING ==========
    private boolean biomeVotingEnabled = false;
    /**
     * The setter keeps the cooldown within 1..1440 minutes, which is at most one day. The codec
     * decode assigns it unclamped.
     */
    private int biomeVoteCooldownMinutes = 5;

    // ========== DIALOG & VISUAL SETTINGS ==========
    private boolean oneBlockDialogEnabled = true;
    /**
     * The setter clamps this to 1..300 seconds. It has no NBT key and is not touched by
     * resetToDefaults.
     */
    private int dialogDurationSeconds = 60;
    private boolean visualEffectsEnabled = true;
    private boolean waveCompletionFeedback = true;
    private boolean keepInventoryOnDeath = false;
    private boolean waveIncomingAlert = true;
    /**
     * The setter clamps this to 20..200 ticks. Like the other UI fields, it persists only inside
     * the UIFeatures codec group.
     */
    private int waveAlertDurationTicks = 100; // 5 seconds default
    private boolean verboseLogging = false;
    private boolean blockProgressionDisabled = false;
    private boolean actionBarInfoEnabled = true;

    // ========== ANIMAL CATEGORY WEIGHTING (1-10) ==========
    private int farmAnimalWeight = 5;
    /**
     * The six animal weights are serialized only inside UIFeatures in CODEC and have no NBT keys.
     * resetToDefaults restores each of them to 5.
     */
    private int resourceAnimalWeight = 5;
    private int mountAnimalWeight = 5;
    private int petAnimalWeight = 5;
    private int utilityAnimalWeight = 5;
    private int rareAnimalWeight = 5;

    // ========== BLOCK CATEGORY WEIGHTING (1-20) ==========
    private int logWeight = 10;
    /**
     * The eight block weights are the reverse case: they have NBT keys and no CODEC entry, so a
     * codec-decoded config keeps 10 for each.
     */
    private int plankWeight = 10;
    private int oreWeight = 10;
    private int rareOreWeight = 10;
    private int woolWeight = 10;
    private int structuralWeight = 10;
    private int plantWeight = 10;
    private int leavesWeight = 10;

    // ========== SUB-RECORD CODECS (RecordCodecBuilder groups hold at most 16 fields) ==========

    public record WaveChances(int enemyWaveChance, int friendlyWaveChance) {
        /**
         * Both chances nest under the top-level key waveChances. A missing inner key falls back to
         * 100 on its own, without affecting the other key.
         */
        public static final Codec<WaveChances> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.INT.optionalFieldOf("enemyWaveChance", 100).forGetter(WaveChances::enemyWaveChance),
                Codec.INT.optionalFieldOf("friendlyWaveChance", 100).forGetter(WaveChances::friendlyWaveChance))
                .apply(inst, WaveChances::new));
    }

    /**
     * Groups the tier arrays with two unrelated ints so that the top-level CODEC group stays at
     * sixteen entries. Record equality on the array components compares references, not contents.
     */
    public record WaveTiers(
            int[] countdowns,
            int[] thresholds,
            int biomeSwitchInterval,
            int multiplayerIslandSpacing) {
        /**
         * Arrays go through integer streams: decode collects the stream into an int[] with
         * toArray, and encode streams it back with Arrays.stream. A missing key yields the literal
         * default array passed here.
         */
        public static final Codec<WaveTiers> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.INT_STREAM.xmap(s -> s.toArray(), Arrays::stream)
                        .optionalFieldOf("countdowns", new int[] { 12, 10, 8, 6, 5, 4, 3 })
                        .forGetter(WaveTiers::countdowns),
                Codec.INT_STREAM.xmap(s -> s.toArray(), Arrays::stream)
                        .optionalFieldOf("thresholds", new int[] { 0, 500, 1500, 3000, 5000, 8000, 12000 })
                        .forGetter(WaveTiers::thresholds),
                Codec.INT.optionalFieldOf("biomeSwitchInterval", 100).forGetter(WaveTiers::biomeSwitchInterval),
                Codec.INT.optionalFieldOf("multiplayerIslandSpacing", 1000)
                        .forGetter(WaveTiers::multiplayerIslandSpacing))
                .apply(inst, WaveTiers::new));
    }

    /**
     * These sixteen components fill a whole group. Their order here, in the codec group below and
     * in both GameplayFeatures constructor calls in the top-level CODEC must match positionally,
     * because the constructor takes them by position.
     */
    public record GameplayFeatures(
            boolean itemDropsEnabled,
            boolean mobWavesEnabled,
            boolean friendlyMobsEnabled,
            boolean endPortalFrameEnabled,
            boolean useGlobalBreakCount,
            boolean biomeCyclingEnabled,
            boolean spawnItemsInChest,
            boolean showBreaksInTab,
            boolean gentleItemDropOneBlock,
            boolean gentleItemDropAll,
            boolean biomeVotingEnabled,
            int biomeVoteCooldownMinutes,
            boolean plantsEnabled,
            boolean spawnerDropsEnabled,
            boolean blockEntityDropsEnabled,
            boolean fallingBlockDropsEnabled) {
        /**
         * Each fallback equals the matching field initializer, so a compound that lacks some keys
         * decodes those fields exactly as a fresh instance would hold them.
         */
        public static final Codec<GameplayFeatures> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.BOOL.optionalFieldOf("itemDropsEnabled", true).forGetter(GameplayFeatures::itemDropsEnabled),
                Codec.BOOL.optionalFieldOf("mobWavesEnabled", true).forGetter(GameplayFeatures::mobWavesEnabled),
                Codec.BOOL.optionalFieldOf("friendlyMobsEnabled", true)
                        .forGetter(GameplayFeatures::friendlyMobsEnabled),
                Codec.BOOL.optionalFieldOf("endPortalFrameEnabled", true)
                        .forGetter(GameplayFeatures::endPortalFrameEnabled),
                Codec.BOOL.optionalFieldOf("useGlobalBreakCount", false)
                        .forGetter(GameplayFeatures::useGlobalBreakCount),
                Codec.BOOL.optionalFieldOf("biomeCyclingEnabled", false)
                        .forGetter(GameplayFeatures::biomeCyclingEnabled),
                Codec.BOOL.optionalFieldOf("spawnItemsInChest", false)
                        .forGetter(GameplayFeatures::spawnItemsInChest),
                Codec.BOOL.optionalFieldOf("showBreaksInTab", false).forGetter(GameplayFeatures::showBreaksInTab),
                Codec.BOOL.optionalFieldOf("gentleItemDropOneBlock", true)
                        .forGetter(GameplayFeatures::gentleItemDropOneBlock),
                Codec.BOOL.optionalFieldOf("gentleItemDropAll", false).forGetter(GameplayFeatures::gentleItemDropAll),
                Codec.BOOL.optionalFieldOf("biomeVotingEnabled", false)
                        .forGetter(GameplayFeatures::biomeVotingEnabled),
                Codec.INT.optionalFieldOf("biomeVoteCooldownMinutes", 5)
                        .forGetter(GameplayFeatures::biomeVoteCooldownMinutes),
                Codec.BOOL.optionalFieldOf("plantsEnabled", true).forGetter(GameplayFeatures::plantsEnabled),
                Codec.BOOL.optionalFieldOf("spawnerDropsEnabled", false)
                        .forGetter(GameplayFeatures::spawnerDropsEnabled),
                Codec.BOOL.optionalFieldOf("blockEntityDropsEnabled", false)
                        .forGetter(GameplayFeatures::blockEntityDropsEnabled),
                Codec.BOOL.optionalFieldOf("fallingBlockDropsEnabled", false)
                        .forGetter(GameplayFeatures::fallingBlockDropsEnabled))
                .apply(inst, GameplayFeatures::new));
    }

    /**
     * Besides UI flags, this group carries the six animal weights; with the last two flags it
     * holds the 16 fields a group takes.
     */
    public record UIFeatures(
            boolean oneBlockDialogEnabled,
            int dialogDurationSeconds,
            boolean visualEffectsEnabled,
            boolean waveCompletionFeedback,
            boolean keepInventoryOnDeath,
            boolean waveIncomingAlert,
            int waveAlertDurationTicks,
            boolean verboseLogging,
            int farmAnimalWeight,
            int resourceAnimalWeight,
            int mountAnimalWeight,
            int petAnimalWeight,
            int utilityAnimalWeight,
            int rareAnimalWeight,
            boolean blockProgressionDisabled,
            boolean actionBarInfoEnabled) {
        /**
         * The fallbacks mirror the field initializers: 60 seconds, 100 ticks and weights of 5. The
         * group already holds sixteen fields, so a new UI setting needs room made elsewhere first.
         */
        public static final Codec<UIFeatures> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.BOOL.optionalFieldOf("oneBlockDialogEnabled", true)
                        .forGetter(UIFeatures::oneBlockDialogEnabled),
                Codec.INT.optionalFieldOf("dialogDurationSeconds", 60).forGetter(UIFeatures::dialogDurationSeconds),
                Codec.BOOL.optionalFieldOf("visualEffectsEnabled", true).forGetter(UIFeatures::visualEffectsEnabled),
                Codec.BOOL.optionalFieldOf("waveCompletionFeedback", true)
                        .forGetter(UIFeatures::waveCompletionFeedback),
                Codec.BOOL.optionalFieldOf("keepInventoryOnDeath", false).forGetter(UIFeatures::keepInventoryOnDeath),
                Codec.BOOL.optionalFieldOf("waveIncomingAlert", true).forGetter(UIFeatures::waveIncomingAlert),
                Codec.INT.optionalFieldOf("waveAlertDurationTicks", 100).forGetter(UIFeatures::waveAlertDurationTicks),
                Codec.BOOL.optionalFieldOf("verboseLogging", false).forGetter(UIFeatures::verboseLogging),
                Codec.INT.optionalFieldOf("farmAnimalWeight", 5).forGetter(UIFeatures::farmAnimalWeight),
                Codec.INT.optionalFieldOf("resourceAnimalWeight", 5).forGetter(UIFeatures::resourceAnimalWeight),
                Codec.INT.optionalFieldOf("mountAnimalWeight", 5).forGetter(UIFeatures::mountAnimalWeight),
                Codec.INT.optionalFieldOf("petAnimalWeight", 5).forGetter(UIFeatures::petAnimalWeight),
                Codec.INT.optionalFieldOf("utilityAnimalWeight", 5).forGetter(UIFeatures::utilityAnimalWeight),
                Codec.INT.optionalFieldOf("rareAnimalWeight", 5).forGetter(UIFeatures::rareAnimalWeight),
                Codec.BOOL.optionalFieldOf("blockProgressionDisabled", false)
                        .forGetter(UIFeatures::blockProgressionDisabled),
                Codec.BOOL.optionalFieldOf("actionBarInfoEnabled", true).forGetter(UIFeatures::actionBarInfoEnabled))
                .apply(inst, UIFeatures::new));
    }

    /**
     * The sixteen entries feed the apply lambda's parameters in order: one WaveChances, twelve
     * flat ints, then WaveTiers, GameplayFeatures and UIFeatures. Encoding builds fresh
     * sub-records from the live fields on every call. Decoding writes the fields directly,
     * bypassing the setters, so stored values outside the setter ranges are kept as they are.
     */
    public static final Codec<OneBlockConfig> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            WaveChances.CODEC.optionalFieldOf("waveChances", new WaveChances(100, 100)).forGetter(
                    c -> new WaveChances(c.enemyWaveChance, c.friendlyWaveChance)),
            Codec.INT.optionalFieldOf("itemDropChance", 100).forGetter(c -> c.itemDropChance),
            Codec.INT.optionalFieldOf("itemDropCount", 1).forGetter(c -> c.itemDropCount),
            Codec.INT.optionalFieldOf("friendlyMobChance", 100).forGetter(c -> c.friendlyMobChance),
            Codec.INT.optionalFieldOf("lavaBucketChance", 500).forGetter(c -> c.lavaBucketChance),
            Codec.INT.optionalFieldOf("waterBucketChance", 500).forGetter(c -> c.waterBucketChance),
            Codec.INT.optionalFieldOf("friendlyMobSpawnRadius", 4).forGetter(c -> c.friendlyMobSpawnRadius),
            Codec.INT.optionalFieldOf("hostileMobSpawnRadius", 4).forGetter(c -> c.hostileMobSpawnRadius),
            Codec.INT.optionalFieldOf("endPortalFrameChance", 200).forGetter(c -> c.endPortalFrameChance),
            Codec.INT.optionalFieldOf("endPortalFrameRequirement", 10000)
                    .forGetter(c -> c.endPortalFrameRequirement),
            Codec.INT.optionalFieldOf("maxWaveSize", 100).forGetter(c -> c.maxWaveSize),
            Codec.INT.optionalFieldOf("waveSizeDivisor", 100).forGetter(c -> c.waveSizeDivisor),
            Codec.INT.optionalFieldOf("progressionCap", 10000).forGetter(c -> c.progressionCap),
            WaveTiers.CODEC.optionalFieldOf("waveTiers", new WaveTiers(
                    new int[] { 12, 10, 8, 6, 5, 4, 3 }, // Fallback countdowns
                    new int[] { 0, 500, 1500, 3000, 5000, 8000, 12000 }, // Fallback thresholds
                    100, // Fallback biome switch interval
                    1000 // Fallback multiplayer island spacing
            )).forGetter(c -> {
                // Return defaults for unset (null, zero or non-positive) values
                int[] countdowns = c.waveCountdowns != null ? c.waveCountdowns : new int[] { 12, 10, 8, 6, 5, 4, 3 };
                // The tier fields only become null through setWaveTiers, since every other
                // assignment supplies an array. A null encodes as the defaults instead of failing
                // the encode.
                int[] thresholds = c.waveThresholds != null ? c.waveThresholds
                        : new int[] { 0, 500, 1500, 3000, 5000, 8000, 12000 };
                // Only exactly zero falls back here, and a negative value passes through. For
                // example, setBiomeSwitchInterval(0) stores 0, this getter encodes 100, and
                // decoding then yields 100.
                int biomeSwitchInterval = c.biomeSwitchInterval != 0 ? c.biomeSwitchInterval : 100;
                // Values of 0 or below encode as 1000. A spacing of 1 cannot arise, because every
                // assignment path floors the field at 2.
                int multiplayerIslandSpacing = c.multiplayerIslandSpacing > 0 ? c.multiplayerIslandSpacing : 1000;
                return new WaveTiers(countdowns, thresholds, biomeSwitchInterval, multiplayerIslandSpacing);
            }),
            GameplayFeatures.CODEC
                    .optionalFieldOf("gameplayFeatures", new GameplayFeatures(
                            true, // itemDropsEnabled
                            true, // mobWavesEnabled
                            true, // friendlyMobsEnabled
                            true, // endPortalFrameEnabled
                            false, // useGlobalBreakCount
                            false, // biomeCyclingEnabled
                            false, // spawnItemsInChest
                            false, // showBreaksInTab
                            true, // gentleItemDropOneBlock
                            false, // gentleItemDropAll
                            false, // biomeVotingEnabled
                            5, // biomeVoteCooldownMinutes
                            true, // plantsEnabled
                            false, // spawnerDropsEnabled
                            false, // blockEntityDropsEnabled
                            false)) // fallingBlockDropsEnabled
                    .forGetter(c -> new GameplayFeatures(
                            c.itemDropsEnabled,
                            c.mobWavesEnabled,
                            c.friendlyMobsEnabled,
                            c.endPortalFrameEnabled,
                            c.useGlobalBreakCount,
                            c.biomeCyclingEnabled,
                            c.spawnItemsInChest,
                            c.showBreaksInTab,
                            c.gentleItemDropOneBlock,
                            c.gentleItemDropAll,
                            c.biomeVotingEnabled,
                            c.biomeVoteCooldownMinutes,
                            c.plantsEnabled,
                            c.spawnerDropsEnabled,
                            c.blockEntityDropsEnabled,
                            c.fallingBlockDropsEnabled)),
            UIFeatures.CODEC
                    .optionalFieldOf("uiFeatures", new UIFeatures(
                            true, // oneBlockDialogEnabled
                            60, // dialogDurationSeconds
                            true, // visualEffectsEnabled
                            true, // waveCompletionFeedback
                            false, // keepInventoryOnDeath
                            true, // waveIncomingAlert
                            100, // waveAlertDurationTicks
                            false, // verboseLogging
                            5, // farmAnimalWeight
                            5, // resourceAnimalWeight
                            5, // mountAnimalWeight
                            5, // petAnimalWeight
                            5, // utilityAnimalWeight
                            5, // rareAnimalWeight
                            false, // blockProgressionDisabled
                            true)) // actionBarInfoEnabled
                    .forGetter(c -> new UIFeatures(
                            c.oneBlockDialogEnabled,
                            c.dialogDurationSeconds,
                            c.visualEffectsEnabled,
                            c.waveCompletionFeedback,
                            c.keepInventoryOnDeath,
                            c.waveIncomingAlert,
                            c.waveAlertDurationTicks,
                            c.verboseLogging,
                            c.farmAnimalWeight,
                            c.resourceAnimalWeight,
                            c.mountAnimalWeight,
                            c.petAnimalWeight,
                            c.utilityAnimalWeight,
                            c.rareAnimalWeight,
                            c.blockProgressionDisabled,
                            c.actionBarInfoEnabled))).apply(inst,
                            (wc, idc, idCount, fmc, lbc, wbc, fmsr, hmsr, epfc, epfr, mws, wsd, pc, wt, gf, uif) -> {
                                // Starting from a fresh instance means every field without a codec
                                // key takes its initializer value. That covers the block weights,
                                // fiddlyBlockDropsEnabled, allowBreakingOtherPlayersBlocks and
                                // countBreaksForOriginalOwner.
                                OneBlockConfig config = new OneBlockConfig();
                                // Wave Chances
                                config.enemyWaveChance = wc.enemyWaveChance();
                                config.friendlyWaveChance = wc.friendlyWaveChance();
                                // Drop & Spawn Chances
                                config.itemDropChance = idc;
                                // This is assigned without the 1..64 clamp of setItemDropCount, so
                                // a stored 100 decodes as 100.
                                config.itemDropCount = idCount;
                                config.friendlyMobChance = fmc;
                                config.lavaBucketChance = lbc;
                                config.waterBucketChance = wbc;
                                config.friendlyMobSpawnRadius = fmsr;
                                config.hostileMobSpawnRadius = hmsr;
                                // End Portal Frame
                                config.endPortalFrameChance = epfc;
                                config.endPortalFrameRequirement = epfr;
                                // Progressive Difficulty
                                config.maxWaveSize = mws;
                                config.waveSizeDivisor = wsd;
                                config.progressionCap = pc;
                                // Decoded arrays are copied, so setWaveCountdown never writes into
                                // the codec's shared default. Their lengths are not compared here.
                                // getWaveCountdown relies on countdowns being at least as long as
                                // thresholds.
                                config.waveCountdowns = wt.countdowns().clone();
                                config.waveThresholds = wt.thresholds().clone();
                                // The decoded interval is taken as is. A negative value stays
                                // negative, unlike with setBiomeSwitchInterval, which floors at 0.
                                config.biomeSwitchInterval = wt.biomeSwitchInterval();
                                // This is the only decoded value clamped here, to the same
                                // 2..1,000,000 range as its setter and readNbt. A stored 1 becomes
                                // 2, and a stored 5,000,000 becomes 1,000,000.
                                config.multiplayerIslandSpacing = Math.max(2,
                                        Math.min(1_000_000, wt.multiplayerIslandSpacing()));
                                // Gameplay Features
                                config.itemDropsEnabled = gf.itemDropsEnabled();
                                // Each assignment must read the same component that the
                                // GameplayFeatures getter lambda above fills, or the flag will not
                                // survive an encode-decode round trip.
                                config.mobWavesEnabled = gf.mobWavesEnabled();
                                config.friendlyMobsEnabled = gf.friendlyMobsEnabled();
                                config.endPortalFrameEnabled = gf.endPortalFrameEnabled();
                                config.useGlobalBreakCount = gf.useGlobalBreakCount();
                                config.biomeCyclingEnabled = gf.biomeCyclingEnabled();
                                config.spawnItemsInChest = gf.spawnItemsInChest();
                                config.showBreaksInTab = gf.showBreaksInTab();
                                config.gentleItemDropOneBlock = gf.gentleItemDropOneBlock();
                                config.gentleItemDropAll = gf.gentleItemDropAll();
                                config.biomeVotingEnabled = gf.biomeVotingEnabled();
                                config.biomeVoteCooldownMinutes = gf.biomeVoteCooldownMinutes();
                                config.plantsEnabled = gf.plantsEnabled();
                                config.spawnerDropsEnabled = gf.spawnerDropsEnabled();
                                config.blockEntityDropsEnabled = gf.blockEntityDropsEnabled();
                                config.fallingBlockDropsEnabled = gf.fallingBlockDropsEnabled();
                                // UI Features
                                config.oneBlockDialogEnabled = uif.oneBlockDialogEnabled();
                                // UI numbers are also taken unclamped: a decoded
                                // dialogDurationSeconds of 0 stays 0, even though the setter's
                                // floor is 1.
                                config.dialogDurationSeconds = uif.dialogDurationSeconds();
                                config.visualEffectsEnabled = uif.visualEffectsEnabled();
                                config.waveCompletionFeedback = uif.waveCompletionFeedback();
                                config.keepInventoryOnDeath = uif.keepInventoryOnDeath();
                                config.waveIncomingAlert = uif.waveIncomingAlert();
                                config.waveAlertDurationTicks = uif.waveAlertDurationTicks();
                                config.verboseLogging = uif.verboseLogging();
                                // Animal weights bypass the 1..10 setter clamp on decode, so a
                                // stored 0 or 50 is kept.
                                config.farmAnimalWeight = uif.farmAnimalWeight();
                                config.resourceAnimalWeight = uif.resourceAnimalWeight();
                                config.mountAnimalWeight = uif.mountAnimalWeight();
                                config.petAnimalWeight = uif.petAnimalWeight();
                                config.utilityAnimalWeight = uif.utilityAnimalWeight();
                                config.rareAnimalWeight = uif.rareAnimalWeight();
                                config.blockProgressionDisabled = uif.blockProgressionDisabled();
                                config.actionBarInfoEnabled = uif.actionBarInfoEnabled();
                                return config;
                            }));

    // ========== GETTERS ==========

    public int getEnemyWaveChance() {
        // Getters return fields exactly as stored. Values that came from CODEC or readNbt may lie
        // outside the ranges the setters enforce.
        return enemyWaveChance;
    }

    public int getFriendlyWaveChance() {
        return friendlyWaveChance;
    }

    public int getItemDropChance() {
        return itemDropChance;
    }

    public int getItemDropCount() {
        return itemDropCount;
    }

    public int getFriendlyMobChance() {
        return friendlyMobChance;
    }

    public int getLavaBucketChance() {
        return lavaBucketChance;
    }

    public int getWaterBucketChance() {
        return waterBucketChance;
    }

    public int getFriendlyMobSpawnRadius() {
        return friendlyMobSpawnRadius;
    }

    public int getHostileMobSpawnRadius() {
        return hostileMobSpawnRadius;
    }

    public int getEndPortalFrameChance() {
        return endPortalFrameChance;
    }

    public int getEndPortalFrameRequirement() {
        return endPortalFrameRequirement;
    }

    public int getMaxWaveSize() {
        return maxWaveSize;
    }

    public int getWaveSizeDivisor() {
        return waveSizeDivisor;
    }

    public int getProgressionCap() {
        return progressionCap;
    }

    /**
     * Every assignment path clamps this field or assigns 1000: the initializer, CODEC decode, the
     * setter, readNbt and resetToDefaults. The value returned is therefore always within
     * 2..1,000,000.
     */
    public int getMultiplayerIslandSpacing() {
        return multiplayerIslandSpacing;
    }

    /**
     * The boolean getters read their flags directly, with no cross-checks between them. For
     * example, gentleItemDropOneBlock and gentleItemDropAll can both be true at once.
     */
    public boolean areItemDropsEnabled() {
        return itemDropsEnabled;
    }

    public boolean areMobWavesEnabled() {
        return mobWavesEnabled;
    }

    public boolean areFriendlyMobsEnabled() {
        return friendlyMobsEnabled;
    }

    public boolean arePlantsEnabled() {
        return plantsEnabled;
    }

    public boolean isEndPortalFrameEnabled() {
        return endPortalFrameEnabled;
    }

    public boolean areSpawnerDropsEnabled() {
        return spawnerDropsEnabled;
    }

    public boolean areBlockEntityDropsEnabled() {
        return blockEntityDropsEnabled;
    }

    public boolean areFallingBlockDropsEnabled() {
        return fallingBlockDropsEnabled;
    }

    public boolean areFiddlyBlockDropsEnabled() {
        return fiddlyBlockDropsEnabled;
    }

    public boolean useGlobalBreakCount() {
        return useGlobalBreakCount;
    }

    public boolean isAllowBreakingOtherPlayersBlocks() {
        return allowBreakingOtherPlayersBlocks;
    }

    public boolean isCountBreaksForOriginalOwner() {
        return countBreaksForOriginalOwner;
    }

    // Getter and setter for biome cycling
    public boolean isBiomeCyclingEnabled() {
        return biomeCyclingEnabled;
    }

    public void setBiomeCyclingEnabled(boolean value) {
        this.biomeCyclingEnabled = value;
    }

    // Getter and setter for spawn items in chest
    public boolean isSpawnItemsInChest() {
        return spawnItemsInChest;
    }

    public void setSpawnItemsInChest(boolean value) {
        this.spawnItemsInChest = value;
    }

    // Getter and setter for show breaks in tab
    public boolean isShowBreaksInTab() {
        return showBreaksInTab;
    }

    public void setShowBreaksInTab(boolean value) {
        this.showBreaksInTab = value;
    }

    // Getter and setter for gentle item drop modes
    public boolean isGentleItemDropOneBlock() {
        return gentleItemDropOneBlock;
    }

    public void setGentleItemDropOneBlock(boolean value) {
        this.gentleItemDropOneBlock = value;
    }

    public boolean isGentleItemDropAll() {
        return gentleItemDropAll;
    }

    public void setGentleItemDropAll(boolean value) {
        this.gentleItemDropAll = value;
    }

    // Getter and setter for biome switch interval
    public int getBiomeSwitchInterval() {
        return biomeSwitchInterval;
    }

    public void setBiomeSwitchInterval(int value) {
        // The floor is 0 rather than the chance setters' 1, so zero is accepted. For example, -5
        // stores 0 and 2,000,000 stores 1,000,000.
        this.biomeSwitchInterval = Math.max(0, Math.min(1000000, value));
    }

    // Getter and setter for biome voting
    public boolean isBiomeVotingEnabled() {
        return biomeVotingEnabled;
    }

    public void setBiomeVotingEnabled(boolean value) {
        this.biomeVotingEnabled = value;
    }

    public int getBiomeVoteCooldownMinutes() {
        return biomeVoteCooldownMinutes;
    }

    public void setBiomeVoteCooldownMinutes(int value) {
        // The 1440 ceiling is one day in minutes. Zero or a negative value stores 1, and 5000
        // stores 1440.
        this.biomeVoteCooldownMinutes = Math.max(1, Math.min(1440, value));
    }

    // Getter and setters for dialog and visual effects
    public boolean isOneBlockDialogEnabled() {
        return oneBlockDialogEnabled;
    }

    public void setOneBlockDialogEnabled(boolean value) {
        this.oneBlockDialogEnabled = value;
    }

    public int getDialogDurationSeconds() {
        return dialogDurationSeconds;
    }

    public void setDialogDurationSeconds(int value) {
        // setDialogDurationSeconds(0) stores 1, and 600 stores 300.
        this.dialogDurationSeconds = Math.max(1, Math.min(300, value));
    }

    public boolean isVisualEffectsEnabled() {
        return visualEffectsEnabled;
    }

    public void setVisualEffectsEnabled(boolean value) {
        this.visualEffectsEnabled = value;
    }

    public boolean isWaveCompletionFeedback() {
        return waveCompletionFeedback;
    }

    public void setWaveCompletionFeedback(boolean value) {
        this.waveCompletionFeedback = value;
    }

    public boolean isKeepInventoryOnDeath() {
        return keepInventoryOnDeath;
    }

    public void setKeepInventoryOnDeath(boolean value) {
        this.keepInventoryOnDeath = value;
    }

    public boolean isWaveIncomingAlert() {
        return waveIncomingAlert;
    }

    public void setWaveIncomingAlert(boolean value) {
        this.waveIncomingAlert = value;
    }

    public int getWaveAlertDurationTicks() {
        return waveAlertDurationTicks;
    }

    public void setWaveAlertDurationTicks(int value) {
        // setWaveAlertDurationTicks(5) stores 20, and 1000 stores 200.
        this.waveAlertDurationTicks = Math.max(20, Math.min(200, value));
    }

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean value) {
        this.verboseLogging = value;
    }

    public boolean isBlockProgressionDisabled() {
        return blockProgressionDisabled;
    }

    public void setBlockProgressionDisabled(boolean value) {
        this.blockProgressionDisabled = value;
    }

    public boolean isActionBarInfoEnabled() {
        return actionBarInfoEnabled;
    }

    public void setActionBarInfoEnabled(boolean value) {
        this.actionBarInfoEnabled = value;
    }

    // Getters for animal category weights
    public int getFarmAnimalWeight() {
        return farmAnimalWeight;
    }

    public int getResourceAnimalWeight() {
        return resourceAnimalWeight;
    }

    public int getMountAnimalWeight() {
        return mountAnimalWeight;
    }

    public int getPetAnimalWeight() {
        return petAnimalWeight;
    }

    public int getUtilityAnimalWeight() {
        return utilityAnimalWeight;
    }

    public int getRareAnimalWeight() {
        return rareAnimalWeight;
    }

    // Getters for block category weights
    public int getLogWeight() {
        return logWeight;
    }

    public int getPlankWeight() {
        return plankWeight;
    }

    public int getOreWeight() {
        return oreWeight;
    }

    public int getRareOreWeight() {
        return rareOreWeight;
    }

    public int getWoolWeight() {
        return woolWeight;
    }

    public int getStructuralWeight() {
        return structuralWeight;
    }

    public int getPlantWeight() {
        return plantWeight;
    }

    public int getLeavesWeight() {
        return leavesWeight;
    }

    // ========== SETTERS ==========

    public void setEnemyWaveChance(int value) {
        // Every chance setter shares the 1..1,000,000 clamp, so 0 and negative values store 1. For
        // example, setEnemyWaveChance(0) stores 1 and setEnemyWaveChance(2,000,000) stores
        // 1,000,000.
        this.enemyWaveChance = Math.max(1, Math.min(1000000, value));
    }

    public void setFriendlyWaveChance(int value) {
        this.friendlyWaveChance = Math.max(1, Math.min(1000000, value));
    }

    public void setItemDropChance(int value) {
        this.itemDropChance = Math.max(1, Math.min(1000000, value));
    }

    public void setItemDropCount(int value) {
        // Capped at 64: setItemDropCount(100) stores 64, and 0 stores 1.
        this.itemDropCount = Math.max(1, Math.min(64, value));
    }

    public void setFriendlyMobChance(int value) {
        this.friendlyMobChance = Math.max(1, Math.min(1000000, value));
    }

    public void setLavaBucketChance(int value) {
        this.lavaBucketChance = Math.max(1, Math.min(1000000, value));
    }

    public void setWaterBucketChance(int value) {
        this.waterBucketChance = Math.max(1, Math.min(1000000, value));
    }

    public void setFriendlyMobSpawnRadius(int value) {
        // The radius setters reuse the chance range, so the smallest radius they accept is 1.
        this.friendlyMobSpawnRadius = Math.max(1, Math.min(1000000, value));
    }

    public void setHostileMobSpawnRadius(int value) {
        this.hostileMobSpawnRadius = Math.max(1, Math.min(1000000, value));
    }

    public void setEndPortalFrameChance(int value) {
        this.endPortalFrameChance = Math.max(1, Math.min(1000000, value));
    }

    public void setEndPortalFrameRequirement(int value) {
        // The floor here is 0 instead of 1, so zero is a valid requirement.
        this.endPortalFrameRequirement = Math.max(0, Math.min(1000000, value));
    }

    public void setMaxWaveSize(int value) {
        this.maxWaveSize = Math.max(1, Math.min(1000000, value));
    }

    public void setWaveSizeDivisor(int value) {
        // The setter floor of 1 keeps values set here nonzero. The CODEC and readNbt paths do not
        // apply that floor.
        this.waveSizeDivisor = Math.max(1, Math.min(1000000, value));
    }

    public void setProgressionCap(int value) {
        this.progressionCap = Math.max(1, Math.min(1000000, value));
    }

    public void setMultiplayerIslandSpacing(int value) {
        // Same 2..1,000,000 range as the decode and readNbt paths. setMultiplayerIslandSpacing(0)
        // stores 2.
        this.multiplayerIslandSpacing = Math.max(2, Math.min(1_000_000, value));
    }

    public void setItemDropsEnabled(boolean value) {
        this.itemDropsEnabled = value;
    }

    public void setMobWavesEnabled(boolean value) {
        this.mobWavesEnabled = value;
    }

    public void setFriendlyMobsEnabled(boolean value) {
        this.friendlyMobsEnabled = value;
    }

    public void setPlantsEnabled(boolean value) {
        this.plantsEnabled = value;
    }

    public void setEndPortalFrameEnabled(boolean value) {
        this.endPortalFrameEnabled = value;
    }

    public void setSpawnerDropsEnabled(boolean value) {
        this.spawnerDropsEnabled = value;
    }

    public void setBlockEntityDropsEnabled(boolean value) {
        this.blockEntityDropsEnabled = value;
    }

    public void setFallingBlockDropsEnabled(boolean value) {
        this.fallingBlockDropsEnabled = value;
    }

    public void setFiddlyBlockDropsEnabled(boolean value) {
        this.fiddlyBlockDropsEnabled = value;
    }

    public void setAllowBreakingOtherPlayersBlocks(boolean value) {
        this.allowBreakingOtherPlayersBlocks = value;
    }

    public void setCountBreaksForOriginalOwner(boolean value) {
        this.countBreaksForOriginalOwner = value;
    }

    public void setUseGlobalBreakCount(boolean value) {
        this.useGlobalBreakCount = value;
    }

    // Animal category weight setters
    public void setFarmAnimalWeight(int value) {
        // Animal weights clamp to 1..10: setFarmAnimalWeight(0) stores 1, and 15 stores 10.
        this.farmAnimalWeight = Math.max(1, Math.min(10, value));
    }

    public void setResourceAnimalWeight(int value) {
        this.resourceAnimalWeight = Math.max(1, Math.min(10, value));
    }

    public void setMountAnimalWeight(int value) {
        this.mountAnimalWeight = Math.max(1, Math.min(10, value));
    }

    public void setPetAnimalWeight(int value) {
        this.petAnimalWeight = Math.max(1, Math.min(10, value));
    }

    public void setUtilityAnimalWeight(int value) {
        this.utilityAnimalWeight = Math.max(1, Math.min(10, value));
    }

    public void setRareAnimalWeight(int value) {
        this.rareAnimalWeight = Math.max(1, Math.min(10, value));
    }

    // Block category weight setters
    public void setLogWeight(int value) {
        // Block weights clamp to 1..20, twice the animal range: setLogWeight(25) stores 20, and -3
        // stores 1.
        this.logWeight = Math.max(1, Math.min(20, value));
    }

    public void setPlankWeight(int value) {
        this.plankWeight = Math.max(1, Math.min(20, value));
    }

    public void setOreWeight(int value) {
        this.oreWeight = Math.max(1, Math.min(20, value));
    }

    public void setRareOreWeight(int value) {
        this.rareOreWeight = Math.max(1, Math.min(20, value));
    }

    public void setWoolWeight(int value) {
        this.woolWeight = Math.max(1, Math.min(20, value));
    }

    public void setStructuralWeight(int value) {
        this.structuralWeight = Math.max(1, Math.min(20, value));
    }

    public void setPlantWeight(int value) {
        this.plantWeight = Math.max(1, Math.min(20, value));
    }

    public void setLeavesWeight(int value) {
        this.leavesWeight = Math.max(1, Math.min(20, value));
    }

    // ========== PROGRESSIVE DIFFICULTY GETTERS/SETTERS ==========

    /**
     * Get the wave countdown for a specific number of breaks.
     * Automatically selects the appropriate tier based on break count.
     */
    public int getWaveCountdown(int totalBreaks) {
        // Find the highest tier that applies
        for (int i = waveThresholds.length - 1; i >= 0; i--) {
            // Scanning from the last index returns the countdown of the highest-index tier whose
            // threshold is at or below totalBreaks. With the defaults, 2000 breaks fails 12000,
            // 8000, 5000 and 3000, then matches 1500 at index 2 and returns 8. Exactly 500 breaks
            // returns 10.
            if (totalBreaks >= waveThresholds[i]) {
                return waveCountdowns[i];
            }
        }
        // Reached only when totalBreaks is below every threshold or thresholds is empty. With the
        // defaults, that means a negative count, which gives 12. countdowns must hold at least one
        // entry for this line to return.
        return waveCountdowns[0]; // Fallback to base
    }

    /**
     * Set a specific wave countdown tier.
     * 
     * @param index Tier index
     * @param value New countdown value (at least 1)
     */
    public void setWaveCountdown(int index, int value) {
        if (index >= 0 && index < waveCountdowns.length) {
            // An out-of-range index is ignored without any signal. Only a floor of 1 applies, with
            // no ceiling. The write goes into the live array, so anyone holding that reference
            // from getWaveCountdowns or from setWaveTiers sees it.
            waveCountdowns[index] = Math.max(1, value);
        }
    }

    /**
     * Get the threshold for a specific wave tier.
     */
    public int getWaveThreshold(int index) {
        if (index >= 0 && index < waveThresholds.length) {
            // An out-of-range index returns 0, the same as the default first threshold, so a
            // result of 0 does not by itself show the index was valid.
            return waveThresholds[index];
        }
        return 0;
    }

    /** The tier arrays, which pair by index. */
    public int[] getWaveCountdowns() {
        // The field itself is returned, not a copy, so writing into the result changes this
        // config's tiers directly.
        return waveCountdowns;
    }

    public int[] getWaveThresholds() {
        return waveThresholds;
    }

    /** Replaces both tier arrays together, as they pair by index. */
    public void setWaveTiers(int[] countdowns, int[] thresholds) {
        // Both references are stored as given, without copying, null checks or length comparison.
        // Of the readers, only the CODEC getter substitutes defaults for null.
        this.waveCountdowns = countdowns;
        this.waveThresholds = thresholds;
    }

    /**
     * Get the number of wave tiers.
     */
    public int getWaveTierCount() {
        // This counts countdown entries only. The thresholds array can differ in length after
        // setWaveTiers or readNbt.
        return waveCountdowns.length;
    }

    // ========== NBT SAVE/LOAD ==========

    /**
     * Write config to NBT.
     */
    public void writeNbt(CompoundTag nbt) {
        // Key names match those readNbt checks and the flat CODEC keys, but the set of keys
        // differs. itemDropCount, the bucket chances, spawn radii, plantsEnabled,
        // useGlobalBreakCount, the biome, dialog and UI settings, and the animal weights are not
        // written. The block weights and three break or drop flags appear only here.
        nbt.putInt("enemyWaveChance", enemyWaveChance);
        nbt.putInt("friendlyWaveChance", friendlyWaveChance);
        nbt.putInt("itemDropChance", itemDropChance);
        nbt.putInt("friendlyMobChance", friendlyMobChance);
        nbt.putInt("endPortalFrameChance", endPortalFrameChance);
        nbt.putInt("endPortalFrameRequirement", endPortalFrameRequirement);
        nbt.putInt("maxWaveSize", maxWaveSize);
        nbt.putInt("waveSizeDivisor", waveSizeDivisor);
        nbt.putInt("progressionCap", progressionCap);
        nbt.putInt("multiplayerIslandSpacing", multiplayerIslandSpacing);
        nbt.putBoolean("itemDropsEnabled", itemDropsEnabled);
        nbt.putBoolean("mobWavesEnabled", mobWavesEnabled);
        nbt.putBoolean("friendlyMobsEnabled", friendlyMobsEnabled);
        nbt.putBoolean("endPortalFrameEnabled", endPortalFrameEnabled);
        nbt.putBoolean("spawnerDropsEnabled", spawnerDropsEnabled);
        nbt.putBoolean("blockEntityDropsEnabled", blockEntityDropsEnabled);
        nbt.putBoolean("fallingBlockDropsEnabled", fallingBlockDropsEnabled);
        nbt.putBoolean("fiddlyBlockDropsEnabled", fiddlyBlockDropsEnabled);
        nbt.putBoolean("allowBreakingOtherPlayersBlocks", allowBreakingOtherPlayersBlocks);
        nbt.putBoolean("countBreaksForOriginalOwner", countBreaksForOriginalOwner);
        // Each tier array is written with its own length, and readNbt restores each one
        // independently.
        nbt.putIntArray("waveCountdowns", waveCountdowns);
        nbt.putIntArray("waveThresholds", waveThresholds);
        nbt.putInt("logWeight", logWeight);
        nbt.putInt("plankWeight", plankWeight);
        nbt.putInt("oreWeight", oreWeight);
        nbt.putInt("rareOreWeight", rareOreWeight);
        nbt.putInt("woolWeight", woolWeight);
        nbt.putInt("structuralWeight", structuralWeight);
        nbt.putInt("plantWeight", plantWeight);
        nbt.putInt("leavesWeight", leavesWeight);
    }

    /**
     * Read config from NBT.
     */
    public void readNbt(CompoundTag nbt) {
        // Read old waveChance for migration - use for both if new fields don't exist
        if (nbt.contains("waveChance")) {
            // The single waveChance key, when present, first seeds both wave chances, so the
            // separate keys below win whenever they exist. For a tag holding waveChance 50 and
            // enemyWaveChance 80, enemy ends at 80 and friendly at 50.
            int oldWaveChance = nbt.getInt("waveChance").orElse(100);
            enemyWaveChance = oldWaveChance;
            friendlyWaveChance = oldWaveChance;
        }
        // Read new wave chances (override migrated values if present)
        if (nbt.contains("enemyWaveChance")) {
            // Each key is applied only when contains finds it, and absent keys leave the current
            // value in place. orElse supplies the default if getInt yields no value.
            enemyWaveChance = nbt.getInt("enemyWaveChance").orElse(100);
        }
        if (nbt.contains("friendlyWaveChance")) {
            friendlyWaveChance = nbt.getInt("friendlyWaveChance").orElse(100);
        }
        if (nbt.contains("itemDropChance")) {
            itemDropChance = nbt.getInt("itemDropChance").orElse(100);
        }
        if (nbt.contains("friendlyMobChance")) {
            friendlyMobChance = nbt.getInt("friendlyMobChance").orElse(100);
        }
        if (nbt.contains("endPortalFrameChance")) {
            // The fallbacks mirror the field initializers, for example 200 for
            // endPortalFrameChance and 10000 for the requirement read next.
            endPortalFrameChance = nbt.getInt("endPortalFrameChance").orElse(200);
        }
        if (nbt.contains("endPortalFrameRequirement")) {
            endPortalFrameRequirement = nbt.getInt("endPortalFrameRequirement").orElse(10000);
        }
        if (nbt.contains("maxWaveSize")) {
            maxWaveSize = nbt.getInt("maxWaveSize").orElse(100);
        }
        if (nbt.contains("waveSizeDivisor")) {
            waveSizeDivisor = nbt.getInt("waveSizeDivisor").orElse(100);
        }
        if (nbt.contains("progressionCap")) {
            progressionCap = nbt.getInt("progressionCap").orElse(10000);
        }
        if (nbt.contains("multiplayerIslandSpacing")) {
            // This is the only clamped read: a stored 0 loads as 2, and a stored 5,000,000 loads
            // as 1,000,000.
            multiplayerIslandSpacing = Math.max(2, Math.min(1_000_000, nbt.getInt("multiplayerIslandSpacing").orElse(1000)));
        }
        if (nbt.contains("itemDropsEnabled")) {
            itemDropsEnabled = nbt.getBoolean("itemDropsEnabled").orElse(true);
        }
        if (nbt.contains("mobWavesEnabled")) {
            mobWavesEnabled = nbt.getBoolean("mobWavesEnabled").orElse(true);
        }
        if (nbt.contains("friendlyMobsEnabled")) {
            friendlyMobsEnabled = nbt.getBoolean("friendlyMobsEnabled").orElse(true);
        }
        if (nbt.contains("endPortalFrameEnabled")) {
            endPortalFrameEnabled = nbt.getBoolean("endPortalFrameEnabled").orElse(true);
        }
        if (nbt.contains("spawnerDropsEnabled")) {
            spawnerDropsEnabled = nbt.getBoolean("spawnerDropsEnabled").orElse(false);
        }
        if (nbt.contains("blockEntityDropsEnabled")) {
            blockEntityDropsEnabled = nbt.getBoolean("blockEntityDropsEnabled").orElse(false);
        }
        if (nbt.contains("fallingBlockDropsEnabled")) {
            fallingBlockDropsEnabled = nbt.getBoolean("fallingBlockDropsEnabled").orElse(false);
        }
        if (nbt.contains("fiddlyBlockDropsEnabled")) {
            fiddlyBlockDropsEnabled = nbt.getBoolean("fiddlyBlockDropsEnabled").orElse(false);
        }
        if (nbt.contains("allowBreakingOtherPlayersBlocks")) {
            allowBreakingOtherPlayersBlocks = nbt.getBoolean("allowBreakingOtherPlayersBlocks").orElse(false);
        }
        if (nbt.contains("countBreaksForOriginalOwner")) {
            countBreaksForOriginalOwner = nbt.getBoolean("countBreaksForOriginalOwner").orElse(false);
        }
        if (nbt.contains("waveCountdowns")) {
            // The two arrays load independently, so a tag holding only waveCountdowns keeps the
            // current thresholds, and the two lengths may then differ.
            waveCountdowns = nbt.getIntArray("waveCountdowns").orElse(new int[] { 12, 10, 8, 6, 5, 4, 3 });
        }
        if (nbt.contains("waveThresholds")) {
            waveThresholds = nbt.getIntArray("waveThresholds").orElse(new int[] { 0, 500, 1500, 3000, 5000, 8000, 12000 });
        }
        if (nbt.contains("logWeight")) {
            // Block weights load without their 1..20 setter clamp, so a stored 0 loads as 0.
            logWeight = nbt.getInt("logWeight").orElse(10);
        }
        if (nbt.contains("plankWeight")) {
            plankWeight = nbt.getInt("plankWeight").orElse(10);
        }
        if (nbt.contains("oreWeight")) {
            oreWeight = nbt.getInt("oreWeight").orElse(10);
        }
        if (nbt.contains("rareOreWeight")) {
            rareOreWeight = nbt.getInt("rareOreWeight").orElse(10);
        }
        if (nbt.contains("woolWeight")) {
            woolWeight = nbt.getInt("woolWeight").orElse(10);
        }
        if (nbt.contains("structuralWeight")) {
            structuralWeight = nbt.getInt("structuralWeight").orElse(10);
        }
        if (nbt.contains("plantWeight")) {
            plantWeight = nbt.getInt("plantWeight").orElse(10);
        }
        if (nbt.contains("leavesWeight")) {
            leavesWeight = nbt.getInt("leavesWeight").orElse(10);
        }
    }

    /**
     * Resets settings to default values.
     */
    public void resetToDefaults() {
        // Not every field is reset. Biome cycling, the switch interval, biome voting,
        // spawnItemsInChest, showBreaksInTab, both gentle drop modes, useGlobalBreakCount, and all
        // dialog, alert, logging, inventory and UI flags keep their current values.
        enemyWaveChance = 100;
        friendlyWaveChance = 100;
        itemDropChance = 100;
        itemDropCount = 1;
        friendlyMobChance = 100;
        lavaBucketChance = 500;
        waterBucketChance = 500;
        friendlyMobSpawnRadius = 4;
        hostileMobSpawnRadius = 4;
        endPortalFrameChance = 200;
        endPortalFrameRequirement = 10000;
        maxWaveSize = 100;
        waveSizeDivisor = 100;
        progressionCap = 10000;
        multiplayerIslandSpacing = 1000;
        itemDropsEnabled = true;
        mobWavesEnabled = true;
        friendlyMobsEnabled = true;
        plantsEnabled = true;
        endPortalFrameEnabled = true;
        spawnerDropsEnabled = false;
        blockEntityDropsEnabled = false;
        fallingBlockDropsEnabled = false;
        fiddlyBlockDropsEnabled = false;
        allowBreakingOtherPlayersBlocks = false;
        countBreaksForOriginalOwner = false;
        // New array literals are used here, so arrays previously returned by getWaveCountdowns or
        // getWaveThresholds no longer share storage with this config.
        waveCountdowns = new int[] { 12, 10, 8, 6, 5, 4, 3 };
        waveThresholds = new int[] { 0, 500, 1500, 3000, 5000, 8000, 12000 };
        farmAnimalWeight = 5;
        resourceAnimalWeight = 5;
        mountAnimalWeight = 5;
        petAnimalWeight = 5;
        utilityAnimalWeight = 5;
        rareAnimalWeight = 5;
        logWeight = 10;
        plankWeight = 10;
        oreWeight = 10;
        rareOreWeight = 10;
        woolWeight = 10;
        structuralWeight = 10;
        plantWeight = 10;
        leavesWeight = 10;
    }
}
