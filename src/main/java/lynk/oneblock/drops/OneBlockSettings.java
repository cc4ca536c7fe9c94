/*
 * Mirrors the live OneBlockConfig as plain public fields, so the whole set of runtime settings can
 * sit in the settings section of the OneBlock file. fromConfig builds a fresh instance and fills
 * every field from its matching getter. OneBlockExporter calls it during export and stores the
 * result as the file's settings. applyTo runs the other way and pushes every field through its
 * matching setter. Both methods walk the same four groups in the same order: rates and limits,
 * toggles, progression and UI, then weights. A new setting therefore needs a field plus one line
 * in each method.
 */
package lynk.oneblock.drops;

import lynk.oneblock.config.OneBlockConfig;

/**
 * Flat snapshot of the runtime {@link OneBlockConfig} for the OneBlock JSON file, taken on {@code /oneblock export}
 * and written back onto the live config via {@link #applyTo(OneBlockConfig)}.
 */
public final class OneBlockSettings {
    // ── Rates & limits ──
    public int enemyWaveChance = 100;
    public int friendlyWaveChance = 100;
    public int itemDropChance = 100;
    public int itemDropCount = 1;
    public int friendlyMobChance = 100;
    public int lavaBucketChance = 500;
    public int waterBucketChance = 500;
    public int endPortalFrameChance = 200;
    public int endPortalFrameRequirement = 10_000;
    public int maxWaveSize = 100;
    public int waveSizeDivisor = 100;
    public int progressionCap = 10_000;
    public int friendlyMobSpawnRadius = 4;
    public int hostileMobSpawnRadius = 4;
    public int multiplayerIslandSpacing = 1_000;
    /**
     * Unlike the other rate fields, these two arrays have no setters of their own: applyTo hands
     * both to a single setWaveTiers call, so they are always set together. The defaults have seven
     * entries each, with thresholds rising from 0 to 12000 while countdowns fall from 12 to 3.
     */
    public int[] waveCountdowns = {12, 10, 8, 6, 5, 4, 3};
    public int[] waveThresholds = {0, 500, 1500, 3000, 5000, 8000, 12000};

    // ── Feature toggles ──
    public boolean itemDropsEnabled = true;
    public boolean mobWavesEnabled = true;
    public boolean friendlyMobsEnabled = true;
    public boolean plantsEnabled = true;
    public boolean endPortalFrameEnabled = true;
    public boolean spawnerDropsEnabled = false;
    public boolean blockEntityDropsEnabled = false;
    public boolean fallingBlockDropsEnabled = false;
    public boolean fiddlyBlockDropsEnabled = false;
    public boolean useGlobalBreakCount = false;
    public boolean allowBreakingOtherPlayersBlocks = false;
    public boolean countBreaksForOriginalOwner = false;

    // ── Progression, biomes, UI ──
    public boolean blockProgressionDisabled = false;
    public boolean biomeCyclingEnabled = false;
    public int biomeSwitchInterval = 100;
    public boolean biomeVotingEnabled = false;
    public int biomeVoteCooldownMinutes = 5;
    public boolean oneBlockDialogEnabled = true;
    public int dialogDurationSeconds = 60;
    public boolean visualEffectsEnabled = true;
    public boolean waveCompletionFeedback = true;
    public boolean keepInventoryOnDeath = false;
    public boolean waveIncomingAlert = true;
    public int waveAlertDurationTicks = 100;
    public boolean verboseLogging = false;
    public boolean actionBarInfoEnabled = true;
    public boolean spawnItemsInChest = false;
    public boolean showBreaksInTab = false;
    public boolean gentleItemDropOneBlock = true;
    public boolean gentleItemDropAll = false;

    // ── Weights ──
    public int farmAnimalWeight = 5;
    public int resourceAnimalWeight = 5;
    public int mountAnimalWeight = 5;
    public int petAnimalWeight = 5;
    public int utilityAnimalWeight = 5;
    public int rareAnimalWeight = 5;
    public int logWeight = 10;
    public int plankWeight = 10;
    public int oreWeight = 10;
    public int rareOreWeight = 10;
    public int woolWeight = 10;
    public int structuralWeight = 10;
    public int plantWeight = 10;
    public int leavesWeight = 10;

    /** Snapshot the live config. */
    public static OneBlockSettings fromConfig(OneBlockConfig c) {
        // Because this starts from a new instance, the field defaults above are only placeholders
        // here. Every field is overwritten from c below, so nothing from an earlier snapshot
        // carries over.
        OneBlockSettings s = new OneBlockSettings();
        s.enemyWaveChance = c.getEnemyWaveChance();
        s.friendlyWaveChance = c.getFriendlyWaveChance();
        s.itemDropChance = c.getItemDropChance();
        s.itemDropCount = c.getItemDropCount();
        s.friendlyMobChance = c.getFriendlyMobChance();
        s.lavaBucketChance = c.getLavaBucketChance();
        s.waterBucketChance = c.getWaterBucketChance();
        s.endPortalFrameChance = c.getEndPortalFrameChance();
        s.endPortalFrameRequirement = c.getEndPortalFrameRequirement();
        s.maxWaveSize = c.getMaxWaveSize();
        s.waveSizeDivisor = c.getWaveSizeDivisor();
        s.progressionCap = c.getProgressionCap();
        s.friendlyMobSpawnRadius = c.getFriendlyMobSpawnRadius();
        s.hostileMobSpawnRadius = c.getHostileMobSpawnRadius();
        s.multiplayerIslandSpacing = c.getMultiplayerIslandSpacing();
        // The arrays returned by the getters are stored as they are and no copy is made here.
        // Whether this snapshot shares storage with the live config depends on what those getters
        // return.
        s.waveCountdowns = c.getWaveCountdowns();
        s.waveThresholds = c.getWaveThresholds();

        // Getter names do not follow one prefix: most toggles use are or is, while
        // useGlobalBreakCount has none. Pair each line with its field by name rather than by
        // pattern.
        s.itemDropsEnabled = c.areItemDropsEnabled();
        s.mobWavesEnabled = c.areMobWavesEnabled();
        s.friendlyMobsEnabled = c.areFriendlyMobsEnabled();
        s.plantsEnabled = c.arePlantsEnabled();
        s.endPortalFrameEnabled = c.isEndPortalFrameEnabled();
        s.spawnerDropsEnabled = c.areSpawnerDropsEnabled();
        s.blockEntityDropsEnabled = c.areBlockEntityDropsEnabled();
        s.fallingBlockDropsEnabled = c.areFallingBlockDropsEnabled();
        s.fiddlyBlockDropsEnabled = c.areFiddlyBlockDropsEnabled();
        s.useGlobalBreakCount = c.useGlobalBreakCount();
        s.allowBreakingOtherPlayersBlocks = c.isAllowBreakingOtherPlayersBlocks();
        s.countBreaksForOriginalOwner = c.isCountBreaksForOriginalOwner();

        s.blockProgressionDisabled = c.isBlockProgressionDisabled();
        s.biomeCyclingEnabled = c.isBiomeCyclingEnabled();
        s.biomeSwitchInterval = c.getBiomeSwitchInterval();
        s.biomeVotingEnabled = c.isBiomeVotingEnabled();
        s.biomeVoteCooldownMinutes = c.getBiomeVoteCooldownMinutes();
        s.oneBlockDialogEnabled = c.isOneBlockDialogEnabled();
        s.dialogDurationSeconds = c.getDialogDurationSeconds();
        s.visualEffectsEnabled = c.isVisualEffectsEnabled();
        s.waveCompletionFeedback = c.isWaveCompletionFeedback();
        s.keepInventoryOnDeath = c.isKeepInventoryOnDeath();
        s.waveIncomingAlert = c.isWaveIncomingAlert();
        s.waveAlertDurationTicks = c.getWaveAlertDurationTicks();
        s.verboseLogging = c.isVerboseLogging();
        s.actionBarInfoEnabled = c.isActionBarInfoEnabled();
        s.spawnItemsInChest = c.isSpawnItemsInChest();
        s.showBreaksInTab = c.isShowBreaksInTab();
        s.gentleItemDropOneBlock = c.isGentleItemDropOneBlock();
        s.gentleItemDropAll = c.isGentleItemDropAll();

        // These category weights are ints, unlike the double weights carried by drop table and
        // wave entries. They travel in the settings section rather than in dropTable.
        s.farmAnimalWeight = c.getFarmAnimalWeight();
        s.resourceAnimalWeight = c.getResourceAnimalWeight();
        s.mountAnimalWeight = c.getMountAnimalWeight();
        s.petAnimalWeight = c.getPetAnimalWeight();
        s.utilityAnimalWeight = c.getUtilityAnimalWeight();
        s.rareAnimalWeight = c.getRareAnimalWeight();
        s.logWeight = c.getLogWeight();
        s.plankWeight = c.getPlankWeight();
        s.oreWeight = c.getOreWeight();
        s.rareOreWeight = c.getRareOreWeight();
        s.woolWeight = c.getWoolWeight();
        s.structuralWeight = c.getStructuralWeight();
        s.plantWeight = c.getPlantWeight();
        s.leavesWeight = c.getLeavesWeight();
        return s;
    }

    /** Write every value onto the live config. */
    public void applyTo(OneBlockConfig c) {
        // Setters are called in the same group order that fromConfig reads getters. Every field of
        // this object is written, so applying an instance overwrites all of these live settings,
        // not just the ones that differ.
        c.setEnemyWaveChance(enemyWaveChance);
        c.setFriendlyWaveChance(friendlyWaveChance);
        c.setItemDropChance(itemDropChance);
        c.setItemDropCount(itemDropCount);
        c.setFriendlyMobChance(friendlyMobChance);
        c.setLavaBucketChance(lavaBucketChance);
        c.setWaterBucketChance(waterBucketChance);
        c.setEndPortalFrameChance(endPortalFrameChance);
        c.setEndPortalFrameRequirement(endPortalFrameRequirement);
        c.setMaxWaveSize(maxWaveSize);
        c.setWaveSizeDivisor(waveSizeDivisor);
        c.setProgressionCap(progressionCap);
        c.setFriendlyMobSpawnRadius(friendlyMobSpawnRadius);
        c.setHostileMobSpawnRadius(hostileMobSpawnRadius);
        c.setMultiplayerIslandSpacing(multiplayerIslandSpacing);
        // Countdowns and thresholds go in together through one call, the only place here where two
        // fields share a setter. The matching read in fromConfig uses two separate getters
        // instead.
        c.setWaveTiers(waveCountdowns, waveThresholds);

        // The twelve toggle setters match the twelve boolean fields of the toggles group one for
        // one.
        c.setItemDropsEnabled(itemDropsEnabled);
        c.setMobWavesEnabled(mobWavesEnabled);
        c.setFriendlyMobsEnabled(friendlyMobsEnabled);
        c.setPlantsEnabled(plantsEnabled);
        c.setEndPortalFrameEnabled(endPortalFrameEnabled);
        c.setSpawnerDropsEnabled(spawnerDropsEnabled);
        c.setBlockEntityDropsEnabled(blockEntityDropsEnabled);
        c.setFallingBlockDropsEnabled(fallingBlockDropsEnabled);
        c.setFiddlyBlockDropsEnabled(fiddlyBlockDropsEnabled);
        c.setUseGlobalBreakCount(useGlobalBreakCount);
        c.setAllowBreakingOtherPlayersBlocks(allowBreakingOtherPlayersBlocks);
        c.setCountBreaksForOriginalOwner(countBreaksForOriginalOwner);

        // Eighteen setters, matching the eighteen progression, biome and UI fields. Integer values
        // such as biomeSwitchInterval and dialogDurationSeconds are passed through from this
        // object as they are.
        c.setBlockProgressionDisabled(blockProgressionDisabled);
        c.setBiomeCyclingEnabled(biomeCyclingEnabled);
        c.setBiomeSwitchInterval(biomeSwitchInterval);
        c.setBiomeVotingEnabled(biomeVotingEnabled);
        c.setBiomeVoteCooldownMinutes(biomeVoteCooldownMinutes);
        c.setOneBlockDialogEnabled(oneBlockDialogEnabled);
        c.setDialogDurationSeconds(dialogDurationSeconds);
        c.setVisualEffectsEnabled(visualEffectsEnabled);
        c.setWaveCompletionFeedback(waveCompletionFeedback);
        c.setKeepInventoryOnDeath(keepInventoryOnDeath);
        c.setWaveIncomingAlert(waveIncomingAlert);
        c.setWaveAlertDurationTicks(waveAlertDurationTicks);
        c.setVerboseLogging(verboseLogging);
        c.setActionBarInfoEnabled(actionBarInfoEnabled);
        c.setSpawnItemsInChest(spawnItemsInChest);
        c.setShowBreaksInTab(showBreaksInTab);
        c.setGentleItemDropOneBlock(gentleItemDropOneBlock);
        c.setGentleItemDropAll(gentleItemDropAll);

        // Weights are applied last, after every toggle and progression value. As in the other
        // groups, the order matches the field declarations, so a missing or duplicated line is
        // easy to spot by comparing it with fromConfig.
        c.setFarmAnimalWeight(farmAnimalWeight);
        c.setResourceAnimalWeight(resourceAnimalWeight);
        c.setMountAnimalWeight(mountAnimalWeight);
        c.setPetAnimalWeight(petAnimalWeight);
        c.setUtilityAnimalWeight(utilityAnimalWeight);
        c.setRareAnimalWeight(rareAnimalWeight);
        c.setLogWeight(logWeight);
        c.setPlankWeight(plankWeight);
        c.setOreWeight(oreWeight);
        c.setRareOreWeight(rareOreWeight);
        c.setWoolWeight(woolWeight);
        c.setStructuralWeight(structuralWeight);
        c.setPlantWeight(plantWeight);
        c.setLeavesWeight(leavesWeight);
    }
}
