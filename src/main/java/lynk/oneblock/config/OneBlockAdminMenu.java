/*
 * Builds chest-style menus for editing the OneBlock settings held in the server's saved state.
 * open loads that state and its config object once, then declares five pages of info tiles,
 * toggles, integer adjusters and sliders. Each control is bound to a getter and setter pair on
 * that single config object, so every control reads and writes the same live settings. Any change
 * calls setDirty on the state, and the reset button restores defaults on the same object.
 * openConfirm builds a separate one-page yes/no menu that other screens can open before running an
 * action.
 */
package lynk.oneblock.config;

import codx.codxlib.api.ui.menu.CodxMenu;
import codx.codxlib.api.ui.menu.CodxMenuButton.Step;

import java.util.List;
import java.util.function.Consumer;

import lynk.oneblock.datapack.MultiplayerPackControl;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.VerboseLogger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.Items;

/**
 * Admin menu to configure OneBlock settings.
 */
public final class OneBlockAdminMenu {

    /**
     * The class only offers static entry points, so it is never instantiated.
     */
    private OneBlockAdminMenu() {}

    public static void open(ServerPlayer player) {
        // The server is captured here because the verbose-logging toggle on page 3 needs it when
        // its setter runs, long after open has returned.
        MinecraftServer server = player.level().getServer();
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
        // All pages, the reset button and every setter share this one config instance, so edits
        // change it in place rather than building a copy.
        OneBlockConfig config = state.getConfig();

        // onChange is given state::setDirty so that each edit flags the saved state as changed;
        // without it, edits made here would stay only in the in-memory config.
        CodxMenu.paged("§6§lOneBlock Admin Panel")
                .onChange(state::setDirty)
                .resetButton(click -> config.resetToDefaults())
                .canUse(p -> {
                    // The predicate looks up the server from the player being checked, p, and does
                    // not reuse the captured server, because it is called for whoever tries to use
                    // the menu.
                    MinecraftServer s = p.level().getServer();
                    // The singleplayer host is always allowed. For anyone else, or when the
                    // server is null, the gamemaster permission decides.
                    if (s != null && s.isSingleplayerOwner(p.nameAndId())) return true;
                    return p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
                })

                // PAGE 1: Core Settings
                .page("Core Settings", l -> {
                    // Section headers sit in the left column at slots 0, 9, 18, 27 and 36, since a
                    // chest row is nine slots wide. Their settings follow to the right in the same
                    // row.
                    l.info(0, Items.COMMAND_BLOCK, "§6§l⚙ Core Features", "§7Main gameplay toggles");
                    // Toggles take method references, not current values, so the menu reads the
                    // config's value at the moment it draws the button.
                    l.toggle(1, Items.BLAZE_POWDER, "Mob Waves", config::areMobWavesEnabled, config::setMobWavesEnabled, "§7Hostile mob waves spawn periodically");
                    l.toggle(2, Items.DIAMOND, "Item Drops", config::areItemDropsEnabled, config::setItemDropsEnabled, "§7Bonus items drop from OneBlock");
                    l.toggle(3, Items.PIG_SPAWN_EGG, "Friendly Mobs", config::areFriendlyMobsEnabled, config::setFriendlyMobsEnabled, "§7Passive animals spawn randomly");
                    l.toggle(4, Items.END_PORTAL_FRAME, "Portal Frames", config::isEndPortalFrameEnabled, config::setEndPortalFrameEnabled, "§7End portal frames can drop");
                    l.toggle(5, Items.WHEAT_SEEDS, "Plants", config::arePlantsEnabled, config::setPlantsEnabled, "§7Plants/flowers can spawn as blocks", "§7Requires block beneath the OneBlock");

                    l.info(9, Items.ZOMBIE_HEAD, "§c§l⚔ Wave Settings", "§7Configure hostile mob waves");
                    // The format only changes the display. A stored value of 10 shows as "1 in
                    // 10", and min(1) keeps the shown odds from reaching "1 in 0".
                    l.adjustInt(10, Items.CLOCK, "Enemy Wave Chance", config::getEnemyWaveChance, config::setEnemyWaveChance, Step.of(1, 10).min(1).format(v -> "1 in " + v), "§7Chance for enemy wave after each break");
                    l.adjustInt(11, Items.ARROW, "Max Wave Size", config::getMaxWaveSize, config::setMaxWaveSize, Step.of(1, 10).min(1), "§7Maximum mobs in a wave");
                    // This adjuster moves in larger increments (10 and 100) than the wave settings
                    // above it, and it is also held at a minimum of 1.
                    l.adjustInt(12, Items.COMPASS, "Wave Size Divisor", config::getWaveSizeDivisor, config::setWaveSizeDivisor, Step.of(10, 100).min(1), "§7Higher = smaller waves");
                    l.adjustInt(13, Items.ZOMBIE_SPAWN_EGG, "Spawn Radius", config::getHostileMobSpawnRadius, config::setHostileMobSpawnRadius, Step.of(1, 5).min(1).format(v -> v + " blocks"), "§7Radius for hostile mob spawns");
                    l.adjustInt(14, Items.BELL, "Friendly Mob Chance", config::getFriendlyMobChance, config::setFriendlyMobChance, Step.of(1, 10).min(1).format(v -> "1 in " + v), "§7Chance for a friendly mob after each break");

                    l.info(18, Items.CHEST, "§b§l✦ Item Drops", "§7Configure bonus drops");
                    l.adjustInt(19, Items.ENDER_PEARL, "Item Drop Chance", config::getItemDropChance, config::setItemDropChance, Step.of(1, 10).min(1).format(v -> "1 in " + v), "§7Chance for bonus items");
                    // Drop Count is the only setting on this page with an upper bound. range(1,
                    // 64) caps it at the 64 stated in its lore.
                    l.adjustInt(20, Items.ITEM_FRAME, "Drop Count", config::getItemDropCount, config::setItemDropCount, Step.of(1, 8).range(1, 64), "§7Items per drop (max 64)");
                    l.adjustInt(21, Items.LAVA_BUCKET, "Lava Chance", config::getLavaBucketChance, config::setLavaBucketChance, Step.of(1, 10).min(1).format(v -> "1 in " + v), "§7Rare lava bucket drops");
                    l.adjustInt(22, Items.WATER_BUCKET, "Water Chance", config::getWaterBucketChance, config::setWaterBucketChance, Step.of(1, 10).min(1).format(v -> "1 in " + v), "§7Rare water bucket drops");
                    // Slots 23 to 26 fill the rest of the drop row with on/off filters for which
                    // kinds of blocks may appear in random drops.
                    l.toggle(23, Items.SPAWNER, "Spawner Drops", config::areSpawnerDropsEnabled, config::setSpawnerDropsEnabled, "§7Allow spawners in random drops");
                    l.toggle(24, Items.CHEST, "Block-Entity Blocks", config::areBlockEntityDropsEnabled, config::setBlockEntityDropsEnabled, "§7Allow chests, furnaces, beacons, etc.");
                    l.toggle(25, Items.SAND, "Falling Blocks", config::areFallingBlockDropsEnabled, config::setFallingBlockDropsEnabled, "§7Allow sand, gravel, concrete powder");
                    l.toggle(26, Items.OAK_FENCE, "Fiddly Shapes", config::areFiddlyBlockDropsEnabled, config::setFiddlyBlockDropsEnabled, "§7Allow slabs, stairs, fences, doors");

                    l.info(27, Items.PLAYER_HEAD, "§9§l👥 Multiplayer Breaking", "§7Configure cross-player block breaking");
                    l.toggle(28, Items.IRON_PICKAXE, "Allow Breaking Others' Blocks", config::isAllowBreakingOtherPlayersBlocks, config::setAllowBreakingOtherPlayersBlocks, "§7Allow players to break others' OneBlocks", "§cWARNING: May affect progression balance");
                    // This toggle decides who a break is credited to when someone breaks another
                    // player's block. It matters only when the toggle in slot 28 allows such
                    // breaks.
                    l.toggle(29, Items.EXPERIENCE_BOTTLE, "Count for Original Owner", config::isCountBreaksForOriginalOwner, config::setCountBreaksForOriginalOwner, "§7ON: Breaks count for block owner", "§7OFF: Breaks count for player breaking");

                    l.info(36, Items.END_PORTAL_FRAME, "§d§l✹ End Portal", "§7Portal frame settings");
                    l.adjustInt(37, Items.ENDER_EYE, "Frame Chance", config::getEndPortalFrameChance, config::setEndPortalFrameChance, Step.of(1, 10).min(1).format(v -> "1 in " + v), "§7Drop chance after requirement");
                    // Unlike the chance settings, Min Breaks allows 0, which is then displayed as
                    // "0 breaks".
                    l.adjustInt(38, Items.EXPERIENCE_BOTTLE, "Min Breaks", config::getEndPortalFrameRequirement, config::setEndPortalFrameRequirement, Step.of(100, 1000).min(0).format(v -> v + " breaks"), "§7Breaks before frames drop");
                })

                // PAGE 2: Biomes & Progression
                .page("Biomes & Progression", l -> {
                    l.info(0, Items.GRASS_BLOCK, "§2§l🌍 Biome System", "§7Configure dimension progression");
                    l.toggle(1, Items.CHERRY_SAPLING, "Biome Cycling", config::isBiomeCyclingEnabled, config::setBiomeCyclingEnabled, "§7Island biome switches randomly", "§7Biome-specific blocks spawn");
                    // The biome interval counts breaks, while the vote cooldown in slot 4 counts
                    // minutes, limited to 1 through 1440.
                    l.adjustInt(2, Items.COMPASS, "Biome Switch Interval", config::getBiomeSwitchInterval, config::setBiomeSwitchInterval, Step.of(10, 100).min(1).format(v -> v + " breaks"), "§7Breaks before switching biome");
                    l.toggle(3, Items.PAPER, "Biome Voting", config::isBiomeVotingEnabled, config::setBiomeVotingEnabled, "§7Players vote to change biomes", "§7Use /votebiome <biome>");
                    l.adjustInt(4, Items.CLOCK, "Vote Cooldown", config::getBiomeVoteCooldownMinutes, config::setBiomeVoteCooldownMinutes, Step.of(1, 10).range(1, 1440).format(v -> v + " min"), "§7Time between votes per player");

                    l.info(9, Items.ENCHANTED_BOOK, "§e§l⚡ Progression", "§7Block difficulty & world settings");
                    // Progression Cap has a floor of 1000, so the lowest value it can be lowered
                    // to is 1000 breaks.
                    l.adjustInt(10, Items.NETHERITE_BLOCK, "Progression Cap", config::getProgressionCap, config::setProgressionCap, Step.of(100, 1000).min(1000).format(v -> v + " breaks"), "§7Max difficulty at this break count");

                    // MultiplayerPackControl is checked while the page is being built. When it is
                    // disabled, slot 11 stays empty and the global-break setting cannot be changed
                    // from this menu.
                    if (MultiplayerPackControl.isEnabled()) {
                        l.toggle(11, Items.GLOBE_BANNER_PATTERN, "Global Breaks", config::useGlobalBreakCount, config::setUseGlobalBreakCount, "§7ON: All players share progression", "§7OFF: Individual progression");
                    }

                    l.info(18, Items.BELL, "§c§l⏱ Wave Countdowns", "§7Warning timers before waves");
                    // Dynamic wave tiers (up to 6 tiers)
                    for (int i = 0; i < Math.min(6, config.getWaveTierCount()); i++) {
                        // The loop counter is copied into a final local because the getter and
                        // setter lambdas below can only capture effectively final variables.
                        final int tier = i;
                        // The threshold in the label is read once, when the page is built. For
                        // example, tier 0 with threshold 50 is labelled "Tier 0 (50+ breaks)"
                        // until the page is built again.
                        int threshold = config.getWaveThreshold(tier);
                        l.adjustInt(19 + i, Items.CLOCK, "Tier " + tier + " (" + threshold + "+ breaks)",
                                () -> config.getWaveCountdown(config.getWaveThreshold(tier)),
                                v -> config.setWaveCountdown(tier, v),
                                Step.of(1).min(1).format(v -> v + " breaks"), "§7Countdown before this tier's wave");
                    }
                })

                // PAGE 3: UI & Quality of Life
                .page("UI & Quality of Life", l -> {
                    l.info(0, Items.PAINTING, "§b§l📺 UI & Visuals", "§7Visual feedback & display");
                    l.toggle(1, Items.NAME_TAG, "Tab Break Count", config::isShowBreaksInTab, config::setShowBreaksInTab, "§7Shows breaks in player list");
                    l.toggle(2, Items.WRITABLE_BOOK, "Dialog Messages", config::isOneBlockDialogEnabled, config::setOneBlockDialogEnabled, "§7Show hints & wave warnings");
                    // Dialog Duration is stored in whole seconds, and the format just adds "s".
                    l.adjustInt(3, Items.CLOCK, "Dialog Duration", config::getDialogDurationSeconds, config::setDialogDurationSeconds, Step.of(1, 10).min(1).format(v -> v + "s"), "§7How long messages stay visible");
                    l.toggle(4, Items.END_ROD, "Visual Effects", config::isVisualEffectsEnabled, config::setVisualEffectsEnabled, "§7Particles & sounds on breaks");
                    l.toggle(6, Items.BELL, "Wave Alert", config::isWaveIncomingAlert, config::setWaveIncomingAlert, "§7Warning before wave spawns");
                    // The value is stored in game ticks, at 20 per second. The format divides by
                    // 20.0, so 40 ticks shows as "2.0s", and min(20) keeps it at one second or
                    // more.
                    l.adjustInt(7, Items.REDSTONE, "Alert Duration", config::getWaveAlertDurationTicks, config::setWaveAlertDurationTicks, Step.of(20, 40).min(20).format(v -> v / 20.0 + "s"), "§7How long wave alert shows");

                    l.info(9, Items.GOLDEN_APPLE, "§6§l⭐ Convenience", "§7Gameplay comfort features");
                    l.toggle(10, Items.CHEST, "Items in Chest", config::isSpawnItemsInChest, config::setSpawnItemsInChest, "§7Items spawn in chest vs dropping");
                    l.toggle(11, Items.FEATHER, "Gentle Drop (OneBlock)", config::isGentleItemDropOneBlock, config::setGentleItemDropOneBlock, "§7Items drop gently on block");
                    l.toggle(12, Items.PAPER, "Gentle Drop (Other)", config::isGentleItemDropAll, config::setGentleItemDropAll, "§7Gentle drops for placed blocks");
                    l.toggle(13, Items.GOLDEN_APPLE, "Keep Inventory", config::isKeepInventoryOnDeath, config::setKeepInventoryOnDeath, "§7Keep items on death");
                    // Unlike the other toggles, this setter is a block. The flag is stored first
                    // and VerboseLogger is refreshed afterward, so the logger is updated right
                    // after the flag changes.
                    l.toggle(14, Items.WRITABLE_BOOK, "Verbose Logging", config::isVerboseLogging, v -> {
                        config.setVerboseLogging(v);
                        VerboseLogger.updateState(server);
                    }, "§7Enable detailed debug logging", "§8Shows detailed console output");
                })

                // PAGE 4: Animal Spawn Control
                .page("Animal Spawn Control", l -> {
                    // Slots 0 and 1 explain the weights. The categories go in two columns: slots
                    // 10, 19, 28 and 37 on the left, and slots 40 and 43 beside the last row's
                    // left column, with headers at 39 and 42.
                    l.info(0, Items.PIG_SPAWN_EGG, "§d§l🐾 Animal Spawn Control", "§7Adjust spawn rates by category", "§7Default: 5 (balanced)");
                    l.info(1, Items.BOOK, "§eHow It Works", "§7Higher weight = more frequent spawns", "§71-10 scale, 5 is balanced");

                    l.info(9, Items.WHEAT, "§6§l🌾 Farm Animals", "§7Basic food & resources");
                    // The 1 to 10 scale described in slot 1 is only text. Every slider here is
                    // given Step.of(1, 2) with no range of its own.
                    l.slider(10, Items.CHICKEN_SPAWN_EGG, "Farm Animals", config::getFarmAnimalWeight, config::setFarmAnimalWeight, Step.of(1, 2), "§7Chicken, Cow, Sheep, Pig");

                    l.info(18, Items.HONEYCOMB, "§c§l⚒ Resource Animals", "§7Special resources");
                    l.slider(19, Items.MOOSHROOM_SPAWN_EGG, "Resource Animals", config::getResourceAnimalWeight, config::setResourceAnimalWeight, Step.of(1, 2), "§7Mooshroom, Bee, Goat");

                    l.info(27, Items.SADDLE, "§9§l🏇 Transportation", "§7Rideable animals");
                    l.slider(28, Items.HORSE_SPAWN_EGG, "Mount Animals", config::getMountAnimalWeight, config::setMountAnimalWeight, Step.of(1, 2), "§7Horse, Donkey, Camel, Llama, Mule");

                    l.info(36, Items.BONE, "§b§l🐕 Companions", "§7Tameable pets");
                    l.slider(37, Items.CAT_SPAWN_EGG, "Pet Animals", config::getPetAnimalWeight, config::setPetAnimalWeight, Step.of(1, 2), "§7Cat, Wolf, Parrot");

                    l.info(39, Items.TOTEM_OF_UNDYING, "§a§l⚡ Utility", "§7Helper mobs");
                    l.slider(40, Items.ALLAY_SPAWN_EGG, "Utility Animals", config::getUtilityAnimalWeight, config::setUtilityAnimalWeight, Step.of(1, 2), "§7Allay, Iron Golem, Snow Golem");

                    l.info(42, Items.BAMBOO, "§5§l✨ Rare", "§7Uncommon animals");
                    l.slider(43, Items.FOX_SPAWN_EGG, "Rare Animals", config::getRareAnimalWeight, config::setRareAnimalWeight, Step.of(1, 2), "§7Fox, Panda, Turtle, Rabbit");
                })

                // PAGE 5: Block Spawn Control
                .page("Block Spawn Control", l -> {
                    // These block sliders are described as 1 to 20 with 10 as the default, while
                    // the animal page says 1 to 10 with a default of 5. The sliders on both pages
                    // are built with the same Step.of(1, 2).
                    l.info(0, Items.COMPARATOR, "§6§l🎲 Block Spawn Control", "§7Adjust spawn rates by category", "§7Default: 10 (balanced)");
                    l.info(1, Items.BOOK, "§eHow It Works", "§7Higher weight = more frequent spawns", "§71-20 scale, 10 is balanced");

                    l.info(9, Items.OAK_LOG, "§6§l🌲 Wood Blocks", "§7Logs and planks");
                    // Each category row holds two related sliders next to its header, for example
                    // logs and planks here.
                    l.slider(10, Items.OAK_LOG, "Log Weight", config::getLogWeight, config::setLogWeight, Step.of(1, 2), "§7Oak, Birch, Spruce, Jungle, etc.");
                    l.slider(11, Items.OAK_PLANKS, "Plank Weight", config::getPlankWeight, config::setPlankWeight, Step.of(1, 2), "§7All plank types");

                    l.info(18, Items.IRON_ORE, "§b§l⛏ Mineral Ores", "§7Common and rare ores");
                    l.slider(19, Items.IRON_ORE, "Common Ore Weight", config::getOreWeight, config::setOreWeight, Step.of(1, 2), "§7Coal, Iron, Copper, Gold, etc.");
                    l.slider(20, Items.DIAMOND_ORE, "Rare Ore Weight", config::getRareOreWeight, config::setRareOreWeight, Step.of(1, 2), "§7Diamond, Emerald, Ancient Debris");

                    l.info(27, Items.WHITE_WOOL, "§d§l🎨 Decorative", "§7Wool and structural blocks");
                    l.slider(28, Items.WHITE_WOOL, "Wool Weight", config::getWoolWeight, config::setWoolWeight, Step.of(1, 2), "§7All wool colors");
                    l.slider(29, Items.STONE_BRICKS, "Structural Weight", config::getStructuralWeight, config::setStructuralWeight, Step.of(1, 2), "§7Stone, Cobble, Dirt, Sand, etc.");

                    l.info(36, Items.POPPY, "§a§l🌿 Nature", "§7Plants and leaves");
                    l.slider(37, Items.POPPY, "Plant Weight", config::getPlantWeight, config::setPlantWeight, Step.of(1, 2), "§7Flowers, Grass, Vines, etc.");
                    l.slider(38, Items.OAK_LEAVES, "Leaves Weight", config::getLeavesWeight, config::setLeavesWeight, Step.of(1, 2), "§7All leaf types");
                })

                .open(player);
    }

    /**
     * A yes/no page behind the admin panel's permission gate: "Confirm" runs onConfirm, then
     * both buttons go back.
     */
    public static void openConfirm(ServerPlayer player, String title, List<String> body,
                                   Consumer<ServerPlayer> onConfirm, Consumer<ServerPlayer> back) {
        // This menu's access check is OneBlockWaveMenu.canEdit, not the inline owner-or-gamemaster
        // lambda used by open.
        CodxMenu.paged(title)
                .canUse(OneBlockWaveMenu::canEdit)
                .page("Confirm", l -> {
                    // The prompt sits in slot 13, the middle of the second row. The body list is
                    // turned into an array to fill the info tile's variable-length lore.
                    l.info(13, Items.PAPER, title, body.toArray(String[]::new));
                    // Confirm runs onConfirm and then back, in that order, so the action has
                    // already happened before the previous screen opens again. Both use the
                    // clicking player from the event.
                    l.action(29, Items.LIME_WOOL, "§a§lConfirm", click -> {
                        onConfirm.accept(click.player());
                        back.accept(click.player());
                    });
                    // Cancel sits in slot 33, across from Confirm in slot 29, and only calls back,
                    // so onConfirm never runs.
                    l.action(33, Items.RED_WOOL, "§c§lCancel", click -> back.accept(click.player()));
                })
                .open(player);
    }
}
