/*
 * Builds a server-side chest menu that lets a player view and edit the OneBlock configuration by
 * clicking items instead of typing commands. The top 54 slots hold display items, which
 * refreshDisplay rebuilds from the saved config for whichever of five pages is current. The lower
 * 36 slots are the player's own inventory. Clicks on the top slots never move items: clicked reads
 * the slot, mouse button and shift state as a toggle, step change, page turn, reset or close,
 * writes through the config setters, marks the saved state dirty and redraws. stillValid limits
 * access to the singleplayer host or players with gamemaster permission.
 */
package lynk.oneblock.config;

import java.util.ArrayList;
import java.util.List;

import lynk.oneblock.datapack.MultiplayerPackControl;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.VerboseLogger;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;

public class AdminPanelScreenHandler extends AbstractContainerMenu {
    /**
     * Holds the 54 display slots. Every redraw clears it and fills only the slots the current page
     * uses, so any slot a page skips stays empty.
     */
    private final CompatContainer inventory;
    /**
     * The player the menu was opened for. refreshDisplay and the verbose-logging toggle take the
     * server from this field, not from the clicking player.
     */
    private final ServerPlayer player;
    /**
     * Zero-based page index, 0 to 4. refreshDisplay maps 0-3 to showPage1-4 and anything else to
     * showPage5, and the Previous/Next handlers in clicked keep the index inside that range.
     */
    private int currentPage = 0;
    /**
     * Used only as the upper bound for Next: with 5 pages, Next works while currentPage is below
     * 4.
     */
    private static final int MAX_PAGES = 5;

    /**
     * Slots are registered in a fixed order that clicked depends on: menu slots 0-53 are the panel
     * grid, 54-80 the player's main inventory and 81-89 the hotbar, so any index of 54 or more
     * goes to the base class.
     */
    public AdminPanelScreenHandler(int syncId, Inventory playerInventory, ServerPlayer player) {
        // GENERIC_9x6 makes the client draw a six-row chest screen, matching the 54 panel slots
        // added below.
        super(MenuType.GENERIC_9x6, syncId);
        this.player = player;
        this.inventory = new CompatContainer(54);

        // Slot j + i*9 sits at column j and row i, 18 pixels apart. For example, i=5, j=8 gives
        // index 53 at x=152, y=108, which is the Close button.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 9; j++) {
                this.addSlot(new Slot(inventory, j + i * 9, 8 + j * 18, 18 + i * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            }
        }

        // Main inventory rows use player inventory indices 9-35, where the +9 skips the hotbar,
        // and are drawn below the grid starting at y=140.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                this.addSlot(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 140 + i * 18));
            }
        }

        // The hotbar uses player inventory indices 0-8 on its own row at y=198.
        for (int i = 0; i < 9; i++) {
            this.addSlot(new Slot(playerInventory, i, 8 + i * 18, 198));
        }

        // Fills the grid right away so the first contents sent to the client already show page 1.
        refreshDisplay();
    }

    /**
     * Rebuilds the whole grid from the saved config. It runs after every page change and every
     * edit, so the items show the stored values.
     */
    public void refreshDisplay() {
        // Without a server there is no saved state to read, so the grid is left untouched. For
        // example, a null player passed to the constructor gives an empty panel.
        if (player == null || player.level() == null || player.level().getServer() == null) return;
        // The config is looked up again on each redraw rather than cached, so the redraw shows
        // whatever the saved state holds at that moment.
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(player.level().getServer());
        OneBlockConfig config = state.getConfig();
        // Pages use different slots, so clearing comes first. Without it, items from the previous
        // page would stay in slots the new page does not set.
        inventory.clear();

        if (currentPage == 0) {
            showPage1(config);
        } else if (currentPage == 1) {
            showPage2(config);
        } else if (currentPage == 2) {
            showPage3(config);
        } else if (currentPage == 3) {
            showPage4(config);
        } else {
            showPage5(config);
        }
    }

    /**
     * Each category is a row here: column 0 holds a header and the next columns hold its settings.
     * Every slot number must match the currentPage == 0 switch in clicked. Slots 45, 49, 51 and 53
     * form the bottom bar.
     */
    private void showPage1(OneBlockConfig config) {
        inventory.setStack(0, createInfoItem(Items.COMMAND_BLOCK, "§6§l⚙ Core Features",
                List.of("§7Main gameplay toggles")));

        inventory.setStack(1, createToggleItem(Items.BLAZE_POWDER, "Mob Waves",
                config.areMobWavesEnabled(), List.of("§7Hostile mob waves spawn periodically")));
        inventory.setStack(2, createToggleItem(Items.DIAMOND, "Item Drops",
                config.areItemDropsEnabled(), List.of("§7Bonus items drop from OneBlock")));
        inventory.setStack(3, createToggleItem(Items.PIG_SPAWN_EGG, "Friendly Mobs",
                config.areFriendlyMobsEnabled(), List.of("§7Passive animals spawn randomly")));
        inventory.setStack(4, createToggleItem(Items.END_PORTAL_FRAME, "Portal Frames",
                config.isEndPortalFrameEnabled(), List.of("§7End portal frames can drop")));
        inventory.setStack(5, createToggleItem(Items.WHEAT_SEEDS, "Plants",
                config.arePlantsEnabled(), List.of("§7Plants/flowers can spawn as blocks", "§7Requires block beneath the OneBlock")));

        inventory.setStack(9, createInfoItem(Items.ZOMBIE_HEAD, "§c§l⚔ Wave Settings",
                List.of("§7Configure hostile mob waves")));
        // Chance values are stored as the N in "1 in N", so a larger number means rarer. The true
        // flag selects the hostile-spawn difficulty scaling in createChanceItem.
        inventory.setStack(10, createChanceItem(Items.CLOCK, "Enemy Wave Chance",
                config.getEnemyWaveChance(), true, List.of("§7Chance for enemy wave after each break")));
        // The hint text matches the steps in clicked: ±1, or ±10 with shift, with a floor of 1.
        inventory.setStack(11, createAdjustItem(Items.ARROW, "Max Wave Size",
                String.valueOf(config.getMaxWaveSize()), config.getMaxWaveSize(),
                List.of("§7Maximum mobs in a wave", "§7L/R: ±1 | Shift+L/R: ±10")));
        // The divisor moves ten times faster than the other counts: clicked adds ±10, or ±100 with
        // shift.
        inventory.setStack(12, createAdjustItem(Items.COMPASS, "Wave Size Divisor",
                String.valueOf(config.getWaveSizeDivisor()), config.getWaveSizeDivisor(),
                List.of("§7Higher = smaller waves", "§7L/R: ±10 | Shift+L/R: ±100")));
        // Units such as " blocks" go only into the display string. The separate int argument keeps
        // the stack-size gauge numeric.
        inventory.setStack(13, createAdjustItem(Items.ZOMBIE_SPAWN_EGG, "Spawn Radius",
                config.getHostileMobSpawnRadius() + " blocks", config.getHostileMobSpawnRadius(),
                List.of("§7Radius for hostile mob spawns", "§7L/R: ±1 | Shift+L/R: ±5")));
        inventory.setStack(14, createChanceItem(Items.BELL, "Friendly Mob Chance",
                config.getFriendlyMobChance(), true, List.of("§7Chance for a friendly mob after each break")));

        inventory.setStack(18, createInfoItem(Items.CHEST, "§b§l✦ Item Drops",
                List.of("§7Configure bonus drops")));
        // Item Drop Chance sits at slot 19 because slot 18 holds the row header. clicked handles
        // it as case 19 on page 0.
        inventory.setStack(19, createChanceItem(Items.ENDER_PEARL, "Item Drop Chance",
                config.getItemDropChance(), false, List.of("§7Chance for bonus items")));
        // The 64 in the hint matches the upper clamp in clicked, which also uses ±8 as the shift
        // step.
        inventory.setStack(20, createAdjustItem(Items.ITEM_FRAME, "Drop Count",
                String.valueOf(config.getItemDropCount()), config.getItemDropCount(),
                List.of("§7Items per drop (max 64)", "§7L/R: ±1 | Shift+L/R: ±8")));
        inventory.setStack(21, createChanceItem(Items.LAVA_BUCKET, "Lava Chance",
                config.getLavaBucketChance(), false, List.of("§7Rare lava bucket drops")));
        inventory.setStack(22, createChanceItem(Items.WATER_BUCKET, "Water Chance",
                config.getWaterBucketChance(), false, List.of("§7Rare water bucket drops")));
        inventory.setStack(23, createToggleItem(Items.SPAWNER, "Spawner Drops",
                config.areSpawnerDropsEnabled(), List.of("§7Allow spawners in random drops")));
        inventory.setStack(24, createToggleItem(Items.CHEST, "Block-Entity Blocks",
                config.areBlockEntityDropsEnabled(), List.of("§7Allow chests, furnaces, beacons, etc.")));
        inventory.setStack(25, createToggleItem(Items.SAND, "Falling Blocks",
                config.areFallingBlockDropsEnabled(), List.of("§7Allow sand, gravel, concrete powder")));
        inventory.setStack(26, createToggleItem(Items.OAK_FENCE, "Fiddly Shapes",
                config.areFiddlyBlockDropsEnabled(), List.of("§7Allow slabs, stairs, fences, doors")));

        inventory.setStack(27, createInfoItem(Items.PLAYER_HEAD, "§9§l👥 Multiplayer Breaking",
                List.of("§7Configure cross-player block breaking")));
        inventory.setStack(28, createToggleItem(Items.IRON_PICKAXE, "Allow Breaking Others' Blocks",
                config.isAllowBreakingOtherPlayersBlocks(),
                List.of("§7Allow players to break others' OneBlocks", "§cWARNING: May affect progression balance")));
        inventory.setStack(29, createToggleItem(Items.EXPERIENCE_BOTTLE, "Count for Original Owner",
                config.isCountBreaksForOriginalOwner(),
                List.of("§7ON: Breaks count for block owner", "§7OFF: Breaks count for player breaking", "§8(Only if cross-breaking is enabled)")));

        inventory.setStack(36, createInfoItem(Items.END_PORTAL_FRAME, "§d§l✹ End Portal",
                List.of("§7Portal frame settings")));
        inventory.setStack(37, createChanceItem(Items.ENDER_EYE, "Frame Chance",
                config.getEndPortalFrameChance(), false, List.of("§7Drop chance after requirement")));
        // Min Breaks moves in hundreds, or thousands with shift. It is the only numeric setting on
        // this page whose floor in clicked is 0 rather than 1.
        inventory.setStack(38, createAdjustItem(Items.EXPERIENCE_BOTTLE, "Min Breaks",
                String.valueOf(config.getEndPortalFrameRequirement()), config.getEndPortalFrameRequirement(),
                List.of("§7Breaks before frames drop", "§7L/R: ±100 | Shift+L/R: ±1000")));

        // Reset sits at slot 45 on every page, and clicked checks slot 45 before looking at the
        // page, so it resets the whole config from any page.
        inventory.setStack(45, createActionItem(Items.BARRIER, "§c§lReset to Defaults",
                List.of("§7Reset all settings to default values")));

        inventory.setStack(49, createInfoItem(Items.MAP, "§6§lCore Settings",
                List.of("§7Main gameplay configuration")));

        // This page has no Previous button. clicked still receives clicks on slot 47 but ignores
        // them because currentPage is already 0.
        inventory.setStack(51, createActionItem(Items.ARROW, "§a§lNext →",
                List.of("§7Go to page 2")));
        inventory.setStack(53, createActionItem(Items.OAK_DOOR, "§c§lClose",
                List.of("§7Close admin panel")));
    }

    /**
     * Biome and progression settings. The slot numbers here must match the currentPage == 1 switch
     * in clicked.
     */
    private void showPage2(OneBlockConfig config) {
        inventory.setStack(0, createInfoItem(Items.GRASS_BLOCK, "§2§l🌍 Biome System",
                List.of("§7Configure dimension progression")));
        inventory.setStack(1, createToggleItem(Items.CHERRY_SAPLING, "Biome Cycling",
                config.isBiomeCyclingEnabled(), List.of("§7Island biome switches randomly", "§7Biome-specific blocks spawn")));
        inventory.setStack(2, createAdjustItem(Items.COMPASS, "Biome Switch Interval",
                config.getBiomeSwitchInterval() + " breaks", config.getBiomeSwitchInterval(),
                List.of("§7Breaks before switching biome", "§7L/R: ±10 | Shift+L/R: ±100")));
        inventory.setStack(3, createToggleItem(Items.PAPER, "Biome Voting",
                config.isBiomeVotingEnabled(), List.of("§7Players vote to change biomes", "§7Use /votebiome <biome>")));
        inventory.setStack(4, createAdjustItem(Items.CLOCK, "Vote Cooldown",
                config.getBiomeVoteCooldownMinutes() + " min", config.getBiomeVoteCooldownMinutes(),
                List.of("§7Time between votes per player", "§7L/R: ±1 | Shift+L/R: ±10")));

        inventory.setStack(9, createInfoItem(Items.ENCHANTED_BOOK, "§e§l⚡ Progression",
                List.of("§7Block difficulty & world settings")));
        inventory.setStack(10, createAdjustItem(Items.NETHERITE_BLOCK, "Progression Cap",
                config.getProgressionCap() + " breaks", config.getProgressionCap(),
                List.of("§7Max difficulty at this break count", "§7L/R: ±100 | Shift+L/R: ±1000")));

        // The Global Breaks toggle is drawn only when the multiplayer pack is enabled. Otherwise
        // slot 11 stays empty after the clear in refreshDisplay.
        if (MultiplayerPackControl.isEnabled()) {
            inventory.setStack(11, createToggleItem(Items.GLOBE_BANNER_PATTERN, "Global Breaks",
                    config.useGlobalBreakCount(), List.of("§7ON: All players share progression", "§7OFF: Individual progression")));
        }

        inventory.setStack(18, createInfoItem(Items.BELL, "§c§l⏱ Wave Countdowns",
                List.of("§7Warning timers before waves")));
        // Shows at most six tiers, in slots 19-24. With eight tiers configured, only tiers 0-5
        // appear; with three, slots 22-24 stay empty.
        for (int i = 0; i < Math.min(6, config.getWaveTierCount()); i++) {
            int threshold = config.getWaveThreshold(i);
            // The countdown is read by the tier's break threshold, while the click handler writes
            // it back by tier index.
            int countdown = config.getWaveCountdown(threshold);
            inventory.setStack(19 + i, createWaveCountdownItem(i, threshold, countdown));
        }

        inventory.setStack(45, createActionItem(Items.BARRIER, "§c§lReset to Defaults",
                List.of("§7Reset all settings to default values")));

        inventory.setStack(47, createActionItem(Items.ARROW, "§a§l← Previous",
                List.of("§7Back to core settings")));
        inventory.setStack(49, createInfoItem(Items.MAP, "§2§lBiomes & Progression",
                List.of("§7Dimension & difficulty settings")));
        inventory.setStack(51, createActionItem(Items.ARROW, "§a§lNext →",
                List.of("§7Go to page 3")));
        inventory.setStack(53, createActionItem(Items.OAK_DOOR, "§c§lClose",
                List.of("§7Close admin panel")));
    }

    /**
     * Display and convenience settings, matched slot for slot by the currentPage == 2 switch in
     * clicked.
     */
    private void showPage3(OneBlockConfig config) {
        inventory.setStack(0, createInfoItem(Items.PAINTING, "§b§l📺 UI & Visuals",
                List.of("§7Visual feedback & display")));
        inventory.setStack(1, createToggleItem(Items.NAME_TAG, "Tab Break Count",
                config.isShowBreaksInTab(), List.of("§7Shows breaks in player list")));
        inventory.setStack(2, createToggleItem(Items.WRITABLE_BOOK, "Dialog Messages",
                config.isOneBlockDialogEnabled(), List.of("§7Show hints & wave warnings")));
        inventory.setStack(3, createAdjustItem(Items.CLOCK, "Dialog Duration",
                config.getDialogDurationSeconds() + "s", config.getDialogDurationSeconds(),
                List.of("§7How long messages stay visible", "§7L/R: ±1 | Shift+L/R: ±10")));
        inventory.setStack(4, createToggleItem(Items.END_ROD, "Visual Effects",
                config.isVisualEffectsEnabled(), List.of("§7Particles & sounds on breaks")));
        inventory.setStack(5, createToggleItem(Items.NETHER_STAR, "Wave Feedback",
                config.isWaveCompletionFeedback(), List.of("§7Message & effects when a wave is cleared")));

        inventory.setStack(6, createToggleItem(Items.BELL, "Wave Alert",
                config.isWaveIncomingAlert(), List.of("§7Warning before wave spawns")));
        // The alert duration is stored in ticks and shown in seconds at 20 ticks per second, so 60
        // ticks shows as "3.0s". The stack-size gauge still uses the tick value.
        inventory.setStack(7, createAdjustItem(Items.REDSTONE, "Alert Duration",
                (config.getWaveAlertDurationTicks() / 20.0) + "s", config.getWaveAlertDurationTicks(),
                List.of("§7How long wave alert shows", "§7L/R: ±20 ticks | Shift+L/R: ±40")));

        inventory.setStack(9, createInfoItem(Items.GOLDEN_APPLE, "§6§l⭐ Convenience",
                List.of("§7Gameplay comfort features")));
        inventory.setStack(10, createToggleItem(Items.CHEST, "Items in Chest",
                config.isSpawnItemsInChest(), List.of("§7Items spawn in chest vs dropping")));
        inventory.setStack(11, createToggleItem(Items.FEATHER, "Gentle Drop (OneBlock)",
                config.isGentleItemDropOneBlock(), List.of("§7Items drop gently on block")));
        inventory.setStack(12, createToggleItem(Items.PAPER, "Gentle Drop (Other)",
                config.isGentleItemDropAll(), List.of("§7Gentle drops for placed blocks")));
        inventory.setStack(13, createToggleItem(Items.GOLDEN_APPLE, "Keep Inventory",
                config.isKeepInventoryOnDeath(), List.of("§7Keep items on death")));
        // Toggling this in clicked also calls VerboseLogger.updateState in the same click, so the
        // logger is updated together with the config.
        inventory.setStack(14, createToggleItem(Items.WRITABLE_BOOK, "Verbose Logging",
                config.isVerboseLogging(), List.of("§7Enable detailed debug logging", "§8Shows detailed console output")));

        inventory.setStack(45, createActionItem(Items.BARRIER, "§c§lReset to Defaults",
                List.of("§7Reset all settings to default values")));

        inventory.setStack(47, createActionItem(Items.ARROW, "§a§l← Previous",
                List.of("§7Back to biomes & progression")));
        inventory.setStack(49, createInfoItem(Items.MAP, "§b§lUI & Quality of Life",
                List.of("§7Display & convenience features")));
        inventory.setStack(51, createActionItem(Items.ARROW, "§a§lNext →",
                List.of("§7Go to animal control")));
        inventory.setStack(53, createActionItem(Items.OAK_DOOR, "§c§lClose",
                List.of("§7Close admin panel")));
    }

    /**
     * Six animal weight sliders, one per category. Each weight also sets the stack count, so a
     * weight of 7 shows a stack of 7.
     */
    private void showPage4(OneBlockConfig config) {
        inventory.setStack(0, createInfoItem(Items.PIG_SPAWN_EGG, "§d§l🐾 Animal Spawn Control",
                List.of("§7Adjust spawn rates by category", "§7Default: 5 (balanced)")));
        // The 1-10 scale in this lore is text only. clicked passes the raw sum to the weight
        // setters without clamping it.
        inventory.setStack(1, createInfoItem(Items.BOOK, "§eHow It Works",
                List.of("§7Higher weight = more frequent spawns", "§71-10 scale, 5 is balanced",
                        "§7L/R: -1/+1 | Shift+L/R: -2/+2")));

        inventory.setStack(9, createInfoItem(Items.WHEAT, "§6§l🌾 Farm Animals",
                List.of("§7Basic food & resources")));
        // Each weight is written into its lore text as well, so these lines are rebuilt from the
        // config on every redraw.
        inventory.setStack(10, createWeightSlider(Items.CHICKEN_SPAWN_EGG, "Farm Animals",
                config.getFarmAnimalWeight(),
                List.of("§7Chicken, Cow, Sheep, Pig", "§7",
                        "§eWeight: §f" + config.getFarmAnimalWeight() + "§7/10")));

        inventory.setStack(18, createInfoItem(Items.HONEYCOMB, "§c§l⚒ Resource Animals",
                List.of("§7Special resources")));
        inventory.setStack(19, createWeightSlider(Items.MOOSHROOM_SPAWN_EGG, "Resource Animals",
                config.getResourceAnimalWeight(),
                List.of("§7Mooshroom, Bee, Goat", "§7",
                        "§eWeight: §f" + config.getResourceAnimalWeight() + "§7/10")));

        inventory.setStack(27, createInfoItem(Items.SADDLE, "§9§l🏇 Transportation",
                List.of("§7Rideable animals")));
        inventory.setStack(28, createWeightSlider(Items.HORSE_SPAWN_EGG, "Mount Animals",
                config.getMountAnimalWeight(),
                List.of("§7Horse, Donkey, Camel, Llama, Mule", "§7",
                        "§eWeight: §f" + config.getMountAnimalWeight() + "§7/10")));

        inventory.setStack(36, createInfoItem(Items.BONE, "§b§l🐕 Companions",
                List.of("§7Tameable pets")));
        inventory.setStack(37, createWeightSlider(Items.CAT_SPAWN_EGG, "Pet Animals",
                config.getPetAnimalWeight(),
                List.of("§7Cat, Wolf, Parrot", "§7",
                        "§eWeight: §f" + config.getPetAnimalWeight() + "§7/10")));

        // Utility and Rare share row 4 (slots 36-44) with Companions, because row 5 is the button
        // bar.
        inventory.setStack(39, createInfoItem(Items.TOTEM_OF_UNDYING, "§a§l⚡ Utility",
                List.of("§7Helper mobs")));
        inventory.setStack(40, createWeightSlider(Items.ALLAY_SPAWN_EGG, "Utility Animals",
                config.getUtilityAnimalWeight(),
                List.of("§7Allay, Iron Golem, Snow Golem", "§7",
                        "§eWeight: §f" + config.getUtilityAnimalWeight() + "§7/10")));

        inventory.setStack(42, createInfoItem(Items.BAMBOO, "§5§l✨ Rare",
                List.of("§7Uncommon animals")));
        inventory.setStack(43, createWeightSlider(Items.FOX_SPAWN_EGG, "Rare Animals",
                config.getRareAnimalWeight(),
                List.of("§7Fox, Panda, Turtle, Rabbit", "§7",
                        "§eWeight: §f" + config.getRareAnimalWeight() + "§7/10")));

        inventory.setStack(45, createActionItem(Items.BARRIER, "§c§lReset to Defaults",
                List.of("§7Reset all settings to default values")));

        inventory.setStack(47, createActionItem(Items.ARROW, "§a§l← Previous",
                List.of("§7Back to UI & Quality of Life")));
        inventory.setStack(49, createInfoItem(Items.MAP, "§d§lAnimal Spawn Control",
                List.of("§7Control friendly mob weights")));
        inventory.setStack(51, createActionItem(Items.ARROW, "§a§lNext →",
                List.of("§7Go to block spawn control")));
        inventory.setStack(53, createActionItem(Items.OAK_DOOR, "§c§lClose",
                List.of("§7Close admin panel")));
    }

    /**
     * The last page, holding block category weights. It has no Next button, and clicked ignores
     * slot 51 here because currentPage is already MAX_PAGES - 1.
     */
    private void showPage5(OneBlockConfig config) {
        inventory.setStack(0, createInfoItem(Items.COMPARATOR, "§6§l🎲 Block Spawn Control",
                List.of("§7Adjust spawn rates by category", "§7Default: 10 (balanced)")));
        // The 1-20 scale here is also text only. The block weight handlers in clicked apply no
        // bounds.
        inventory.setStack(1, createInfoItem(Items.BOOK, "§eHow It Works",
                List.of("§7Higher weight = more frequent spawns", "§71-20 scale, 10 is balanced",
                        "§7L/R: -1/+1 | Shift+L/R: -2/+2")));

        inventory.setStack(9, createInfoItem(Items.OAK_LOG, "§6§l🌲 Wood Blocks",
                List.of("§7Logs and planks")));
        // Each slider reuses its row header's icon item. The stack count shows the weight clamped
        // to 1-64.
        inventory.setStack(10, createWeightSlider(Items.OAK_LOG, "Log Weight",
                config.getLogWeight(),
                List.of("§7Oak, Birch, Spruce, Jungle, etc.", "§7",
                        "§eWeight: §f" + config.getLogWeight() + "§7/20")));
        inventory.setStack(11, createWeightSlider(Items.OAK_PLANKS, "Plank Weight",
                config.getPlankWeight(),
                List.of("§7All plank types", "§7",
                        "§eWeight: §f" + config.getPlankWeight() + "§7/20")));

        inventory.setStack(18, createInfoItem(Items.IRON_ORE, "§b§l⛏ Mineral Ores",
                List.of("§7Common and rare ores")));
        inventory.setStack(19, createWeightSlider(Items.IRON_ORE, "Common Ore Weight",
                config.getOreWeight(),
                List.of("§7Coal, Iron, Copper, Gold, etc.", "§7",
                        "§eWeight: §f" + config.getOreWeight() + "§7/20")));
        inventory.setStack(20, createWeightSlider(Items.DIAMOND_ORE, "Rare Ore Weight",
                config.getRareOreWeight(),
                List.of("§7Diamond, Emerald, Ancient Debris", "§7",
                        "§eWeight: §f" + config.getRareOreWeight() + "§7/20")));

        inventory.setStack(27, createInfoItem(Items.WHITE_WOOL, "§d§l🎨 Decorative",
                List.of("§7Wool and structural blocks")));
        inventory.setStack(28, createWeightSlider(Items.WHITE_WOOL, "Wool Weight",
                config.getWoolWeight(),
                List.of("§7All wool colors", "§7",
                        "§eWeight: §f" + config.getWoolWeight() + "§7/20")));
        inventory.setStack(29, createWeightSlider(Items.STONE_BRICKS, "Structural Weight",
                config.getStructuralWeight(),
                List.of("§7Stone, Cobble, Dirt, Sand, etc.", "§7",
                        "§eWeight: §f" + config.getStructuralWeight() + "§7/20")));

        inventory.setStack(36, createInfoItem(Items.POPPY, "§a§l🌿 Nature",
                List.of("§7Plants and leaves")));
        inventory.setStack(37, createWeightSlider(Items.POPPY, "Plant Weight",
                config.getPlantWeight(),
                List.of("§7Flowers, Grass, Vines, etc.", "§7",
                        "§eWeight: §f" + config.getPlantWeight() + "§7/20")));
        inventory.setStack(38, createWeightSlider(Items.OAK_LEAVES, "Leaves Weight",
                config.getLeavesWeight(),
                List.of("§7All leaf types", "§7",
                        "§eWeight: §f" + config.getLeavesWeight() + "§7/20")));

        inventory.setStack(45, createActionItem(Items.BARRIER, "§c§lReset to Defaults",
                List.of("§7Reset all settings to default values")));

        inventory.setStack(47, createActionItem(Items.ARROW, "§a§l← Previous",
                List.of("§7Back to animal spawn control")));
        inventory.setStack(49, createInfoItem(Items.MAP, "§6§lBlock Spawn Control",
                List.of("§7Control block category weights")));
        inventory.setStack(53, createActionItem(Items.OAK_DOOR, "§c§lClose",
                List.of("§7Close admin panel")));
    }

    /**
     * Builds a labelled display item. Each lore string becomes one lore line, with its §
     * formatting codes kept in the text.
     */
    private ItemStack createInfoItem(Item item, String name, List<String> lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        List<Component> loreLines = new ArrayList<>();
        for (String line : lore) {
            loreLines.add(Component.literal(line));
        }
        stack.set(DataComponents.LORE, new ItemLore(loreLines));
        return stack;
    }

    /**
     * Builds an ON/OFF button whose name is green (§a) when enabled and red (§c) when disabled.
     * For example, enabled "Plants" becomes "§aPlants: ON".
     */
    private ItemStack createToggleItem(Item item, String name, boolean enabled, List<String> description) {
        ItemStack stack = new ItemStack(item);
        String displayName = (enabled ? "§a" : "§c") + name + ": " + (enabled ? "ON" : "OFF");
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(displayName));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal(enabled ? "§7Status: §aEnabled" : "§7Status: §cDisabled"));
        // Empty lines separate the status, the description and the click hint in the tooltip.
        lore.add(Component.literal(""));
        for (String line : description) {
            lore.add(Component.literal(line));
        }
        lore.add(Component.literal(""));
        lore.add(Component.literal("§7Click to toggle"));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        // Clearing the attribute modifiers drops tooltip lines such as a pickaxe's attack damage,
        // so the tooltip shows only the lore.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
        // Enabled toggles get the enchantment glint, so their state shows without hovering.
        if (enabled) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        return stack;
    }

    /**
     * Builds a numeric setting item. value is the display text, which may include units, and
     * currentValue only drives the stack size.
     */
    private ItemStack createAdjustItem(Item item, String name, String value, int currentValue, List<String> description) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§b" + name));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal("§7Current: §e" + value));
        lore.add(Component.literal(""));
        for (String line : description) {
            lore.add(Component.literal(line));
        }
        // The generic ±1/±10 hint lines are added unless a description line already contains
        // "click:". The descriptions passed in this file all use "L/R:" wording instead.
        boolean hasCustomControls = description.stream().anyMatch(line -> line.contains("click:"));
        if (!hasCustomControls) {
            lore.add(Component.literal(""));
            lore.add(Component.literal("§7Left click: -1 | Right click: +1"));
            lore.add(Component.literal("§7Shift+Left: -10 | Shift+Right: +10"));
        }
        stack.set(DataComponents.LORE, new ItemLore(lore));
        // The stack size is a rough gauge: value/10, clamped to 1-64. So 5 shows 1, 250 shows 25
        // and 5000 shows 64.
        stack.setCount(Math.min(64, Math.max(1, currentValue / 10)));
        return stack;
    }

    /**
     * Builds a "1 in N" chance item whose lore shows the base rate and a per-difficulty table
     * derived from it.
     */
    private ItemStack createChanceItem(Item item, String name, int baseChance, boolean isHostileSpawn, List<String> description) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§b" + name));
        List<Component> lore = new ArrayList<>();
        // The percent is 100/N with three decimals, so N=50 gives "1 in 50 (2.000%)".
        lore.add(Component.literal("§7Base: §e1 in " + baseChance + " §7(" + String.format("%.3f", 100.0 / baseChance) + "%)"));
        lore.add(Component.literal(""));
        for (String line : description) {
            lore.add(Component.literal(line));
        }
        lore.add(Component.literal(""));
        lore.add(Component.literal("§7Actual chances per break:"));
        // Hostile spawns show as rarer on Easy and more frequent on Hard. N=50 gives Easy 1 in 100
        // (1.000%) and Hard 1 in 16 (6.250%), since the division rounds down and is floored at 1.
        if (isHostileSpawn) {
            int easyChance = baseChance * 2;
            int normalChance = baseChance;
            int hardChance = Math.max(1, baseChance / 3);
            lore.add(Component.literal("§a  Easy: §e1 in " + easyChance + " §7(" + String.format("%.3f", 100.0 / easyChance) + "%)"));
            lore.add(Component.literal("§e  Normal: §e1 in " + normalChance + " §7(" + String.format("%.3f", 100.0 / normalChance) + "%)"));
            lore.add(Component.literal("§c  Hard: §e1 in " + hardChance + " §7(" + String.format("%.3f", 100.0 / hardChance) + "%)"));
        } else {
            // Other chances scale the opposite way. N=50 gives Easy 1 in 25 (4.000%) and Hard 1 in
            // 150 (0.667%).
            int easyChance = Math.max(1, baseChance / 2);
            int normalChance = baseChance;
            int hardChance = baseChance * 3;
            lore.add(Component.literal("§a  Easy: §e1 in " + easyChance + " §7(" + String.format("%.3f", 100.0 / easyChance) + "%)"));
            lore.add(Component.literal("§e  Normal: §e1 in " + normalChance + " §7(" + String.format("%.3f", 100.0 / normalChance) + "%)"));
            lore.add(Component.literal("§c  Hard: §e1 in " + hardChance + " §7(" + String.format("%.3f", 100.0 / hardChance) + "%)"));
        }
        lore.add(Component.literal("§8  Peaceful: §80%"));
        lore.add(Component.literal(""));
        lore.add(Component.literal("§7Left click: -1 (Shift: -10)"));
        lore.add(Component.literal("§7Right click: +1 (Shift: +10)"));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        // Uses the same value/10 gauge as adjust items, so N=50 shows a stack of 5.
        stack.setCount(Math.min(64, Math.max(1, baseChance / 10)));
        return stack;
    }

    /**
     * Builds one wave-tier countdown item. The tier is zero-based, so the first tier is labelled
     * "Tier 0".
     */
    private ItemStack createWaveCountdownItem(int tier, int threshold, int countdown) {
        ItemStack stack = new ItemStack(Items.CLOCK);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§bTier " + tier + " (" + threshold + "+ breaks)"));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal("§7Countdown: §e" + countdown + " breaks"));
        lore.add(Component.literal("§7Left click: -1"));
        lore.add(Component.literal("§7Right click: +1"));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        // The stack count is the countdown capped at 64: a countdown of 12 shows 12 items and 100
        // shows 64.
        stack.setCount(Math.min(64, countdown));
        return stack;
    }

    /**
     * Produces the same kind of item as createInfoItem. It acts as a button only because clicked
     * has a case for its slot number.
     */
    private ItemStack createActionItem(Item item, String name, List<String> lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        List<Component> loreLines = new ArrayList<>();
        for (String line : lore) {
            loreLines.add(Component.literal(line));
        }
        stack.set(DataComponents.LORE, new ItemLore(loreLines));
        return stack;
    }

    /**
     * Builds a weight item with the description first and the click hints after. The count is the
     * weight clamped to 1-64, so a weight of 0 or less still shows one item.
     */
    private ItemStack createWeightSlider(Item item, String name, int weight, List<String> description) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§b" + name));
        List<Component> lore = new ArrayList<>();
        for (String line : description) {
            lore.add(Component.literal(line));
        }
        lore.add(Component.literal(""));
        lore.add(Component.literal("§7Left click: -1 (Shift: -2)"));
        lore.add(Component.literal("§7Right click: +1 (Shift: +2)"));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        stack.setCount(Math.min(64, Math.max(1, weight)));
        return stack;
    }

    /**
     * Returning EMPTY means a shift-click in the player's own inventory (slots 54-89, passed to
     * the base class) moves nothing, so items cannot enter the panel that way either.
     */
    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(net.minecraft.world.entity.player.Player player, int slot) {
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(net.minecraft.world.entity.player.Player player) {
        // Delegates to canUse, so one rule decides whether the menu may stay open.
        return canUse(player);
    }

    public boolean canUse(net.minecraft.world.entity.player.Player player) {
        // The singleplayer host passes. Every other clicking player needs the gamemaster command
        // permission.
        if (this.player != null && this.player.level().getServer() != null
                && this.player.level().getServer().isSingleplayerOwner(player.nameAndId())) {
            return true;
        }
        // Any other player must be a ServerPlayer with the gamemaster command permission.
        if (player instanceof ServerPlayer serverPlayer) {
            return serverPlayer.permissions().hasPermission(net.minecraft.server.permissions.Permissions.COMMANDS_GAMEMASTER);
        }
        // A Player that is not a ServerPlayer is refused.
        return false;
    }

    /**
     * Turns a click on a panel slot into a config action. The clicked item itself never moves, so
     * the panel works as a set of buttons.
     */
    @Override
    public void clicked(int slotIndex, int button, ContainerInput actionType, net.minecraft.world.entity.player.Player player) {
        // Negative indices, such as clicks outside the window, and indices 54 and above (the
        // player's own inventory) get the normal base-class handling.
        if (slotIndex < 0 || slotIndex >= 54) {
            super.clicked(slotIndex, button, actionType, player);
            return;
        }

        // Only a ServerPlayer is handled here. Any other Player falls through to the base-class
        // click at the end.
        if (player instanceof ServerPlayer serverPlayer) {
            StateSaverAndLoader state = StateSaverAndLoader.getServerState(serverPlayer.level().getServer());
            OneBlockConfig config = state.getConfig();

            // Shift-clicks arrive as QUICK_MOVE, so shift selects the larger step. rightClick
            // means button 1, and any other button counts as a left click.
            boolean shift = actionType == ContainerInput.QUICK_MOVE;
            boolean rightClick = button == 1;

            boolean changed = false;

            // The bottom-bar slots are checked before the page, so they behave the same on every
            // page. Slot 45 resets every setting, not just the current page's.
            if (slotIndex == 45) {
                config.resetToDefaults();
                changed = true;
            } else if (slotIndex == 47) {
                // Page turns only change the view, so they redraw and return without marking the
                // state dirty. On the first page this check turns slot 47 into a no-op.
                if (currentPage > 0) {
                    currentPage--;
                    refreshDisplay();
                    return;
                }
            } else if (slotIndex == 51) {
                // With MAX_PAGES at 5 the last index is 4, so clicking slot 51 at index 4, where
                // it is empty, does nothing.
                if (currentPage < MAX_PAGES - 1) {
                    currentPage++;
                    refreshDisplay();
                    return;
                }
            } else if (slotIndex == 53) {
                // Closing the container ends the menu, which in turn calls removed below.
                serverPlayer.closeContainer();
                return;
            } else {
                // Any other slot is looked up in the current page's switch. Slots with no case,
                // such as headers and empty cells, leave changed false, so nothing is saved.
                if (currentPage == 0) {
                    switch (slotIndex) {
                        case 1 -> { config.setMobWavesEnabled(!config.areMobWavesEnabled()); changed = true; }
                        case 2 -> { config.setItemDropsEnabled(!config.areItemDropsEnabled()); changed = true; }
                        case 3 -> { config.setFriendlyMobsEnabled(!config.areFriendlyMobsEnabled()); changed = true; }
                        case 4 -> { config.setEndPortalFrameEnabled(!config.isEndPortalFrameEnabled()); changed = true; }
                        case 5 -> { config.setPlantsEnabled(!config.arePlantsEnabled()); changed = true; }
                        // The rule is the current value plus ±1, or ±10 with shift, floored at 1.
                        // For example, 5 with shift+left gives -5, stored as 1.
                        case 10 -> { config.setEnemyWaveChance(Math.max(1, config.getEnemyWaveChance() + (shift ? (rightClick ? 10 : -10) : (rightClick ? 1 : -1)))); changed = true; }
                        case 11 -> { config.setMaxWaveSize(Math.max(1, config.getMaxWaveSize() + (shift ? (rightClick ? 10 : -10) : (rightClick ? 1 : -1)))); changed = true; }
                        // Divisor steps are ten times larger: 250 with a right click becomes 260,
                        // and with shift+right becomes 350.
                        case 12 -> { config.setWaveSizeDivisor(Math.max(1, config.getWaveSizeDivisor() + (shift ? (rightClick ? 100 : -100) : (rightClick ? 10 : -10)))); changed = true; }
                        case 13 -> { config.setHostileMobSpawnRadius(Math.max(1, config.getHostileMobSpawnRadius() + (shift ? (rightClick ? 5 : -5) : (rightClick ? 1 : -1)))); changed = true; }
                        case 14 -> { config.setFriendlyMobChance(Math.max(1, config.getFriendlyMobChance() + (shift ? (rightClick ? 10 : -10) : (rightClick ? 1 : -1)))); changed = true; }
                        case 19 -> { config.setItemDropChance(Math.max(1, config.getItemDropChance() + (shift ? (rightClick ? 10 : -10) : (rightClick ? 1 : -1)))); changed = true; }
                        // Drop Count is clamped to 1-64. For example, 60 with shift+right gives
                        // 68, stored as 64.
                        case 20 -> { config.setItemDropCount(Math.max(1, Math.min(64, config.getItemDropCount() + (shift ? (rightClick ? 8 : -8) : (rightClick ? 1 : -1))))); changed = true; }
                        case 21 -> { config.setLavaBucketChance(Math.max(1, config.getLavaBucketChance() + (shift ? (rightClick ? 10 : -10) : (rightClick ? 1 : -1)))); changed = true; }
                        case 22 -> { config.setWaterBucketChance(Math.max(1, config.getWaterBucketChance() + (shift ? (rightClick ? 10 : -10) : (rightClick ? 1 : -1)))); changed = true; }
                        case 23 -> { config.setSpawnerDropsEnabled(!config.areSpawnerDropsEnabled()); changed = true; }
                        case 24 -> { config.setBlockEntityDropsEnabled(!config.areBlockEntityDropsEnabled()); changed = true; }
                        case 25 -> { config.setFallingBlockDropsEnabled(!config.areFallingBlockDropsEnabled()); changed = true; }
                        case 26 -> { config.setFiddlyBlockDropsEnabled(!config.areFiddlyBlockDropsEnabled()); changed = true; }
                        case 28 -> { config.setAllowBreakingOtherPlayersBlocks(!config.isAllowBreakingOtherPlayersBlocks()); changed = true; }
                        case 29 -> { config.setCountBreaksForOriginalOwner(!config.isCountBreaksForOriginalOwner()); changed = true; }
                        case 37 -> { config.setEndPortalFrameChance(Math.max(1, config.getEndPortalFrameChance() + (shift ? (rightClick ? 10 : -10) : (rightClick ? 1 : -1)))); changed = true; }
                        // This requirement may reach 0, and it moves in steps of 100, or 1000 with
                        // shift.
                        case 38 -> { config.setEndPortalFrameRequirement(Math.max(0, config.getEndPortalFrameRequirement() + (shift ? (rightClick ? 1000 : -1000) : (rightClick ? 100 : -100)))); changed = true; }
                    }
                } else if (currentPage == 1) {
                    switch (slotIndex) {
                        case 1 -> { config.setBiomeCyclingEnabled(!config.isBiomeCyclingEnabled()); changed = true; }
                        case 2 -> { config.setBiomeSwitchInterval(Math.max(1, config.getBiomeSwitchInterval() + (shift ? (rightClick ? 100 : -100) : (rightClick ? 10 : -10)))); changed = true; }
                        case 3 -> { config.setBiomeVotingEnabled(!config.isBiomeVotingEnabled()); changed = true; }
                        // The vote cooldown is kept between 1 and 1440 minutes, and 1440 minutes
                        // is 24 hours.
                        case 4 -> { config.setBiomeVoteCooldownMinutes(Math.max(1, Math.min(1440, config.getBiomeVoteCooldownMinutes() + (shift ? (rightClick ? 10 : -10) : (rightClick ? 1 : -1))))); changed = true; }
                        // The progression cap never drops below 1000. For example, 1200 with
                        // shift+left gives 200, stored as 1000.
                        case 10 -> { config.setProgressionCap(Math.max(1000, config.getProgressionCap() + (shift ? (rightClick ? 1000 : -1000) : (rightClick ? 100 : -100)))); changed = true; }
                        // Hidden, and so not toggled, while the multiplayer pack is disabled.
                        case 11 -> { if (MultiplayerPackControl.isEnabled()) { config.setUseGlobalBreakCount(!config.useGlobalBreakCount()); changed = true; } }
                        // Slots 19-24 map to tiers 0-5. The tier check skips slots beyond the
                        // configured tier count, and those slots are empty on screen.
                        case 19, 20, 21, 22, 23, 24 -> {
                            int tier = slotIndex - 19;
                            if (tier < config.getWaveTierCount()) {
                                int threshold = config.getWaveThreshold(tier);
                                int currentCountdown = config.getWaveCountdown(threshold);
                                // Countdowns ignore shift and move by exactly one, floored at 1.
                                // For example, a countdown of 1 with a left click stays 1.
                                config.setWaveCountdown(tier, Math.max(1, currentCountdown + (rightClick ? 1 : -1)));
                                changed = true;
                            }
                        }
                    }
                } else if (currentPage == 2) {
                    switch (slotIndex) {
                        case 1 -> { config.setShowBreaksInTab(!config.isShowBreaksInTab()); changed = true; }
                        case 2 -> { config.setOneBlockDialogEnabled(!config.isOneBlockDialogEnabled()); changed = true; }
                        case 3 -> { config.setDialogDurationSeconds(Math.max(1, config.getDialogDurationSeconds() + (shift ? (rightClick ? 10 : -10) : (rightClick ? 1 : -1)))); changed = true; }
                        case 4 -> { config.setVisualEffectsEnabled(!config.isVisualEffectsEnabled()); changed = true; }
                        case 5 -> { config.setWaveCompletionFeedback(!config.isWaveCompletionFeedback()); changed = true; }
                        case 6 -> { config.setWaveIncomingAlert(!config.isWaveIncomingAlert()); changed = true; }
                        // The alert duration moves in 20-tick steps, or 40 with shift, with a
                        // 20-tick floor. For example, 40 ticks with shift+left gives 0, stored as
                        // 20.
                        case 7 -> { config.setWaveAlertDurationTicks(Math.max(20, config.getWaveAlertDurationTicks() + (shift ? (rightClick ? 40 : -40) : (rightClick ? 20 : -20)))); changed = true; }
                        case 10 -> { config.setSpawnItemsInChest(!config.isSpawnItemsInChest()); changed = true; }
                        case 11 -> { config.setGentleItemDropOneBlock(!config.isGentleItemDropOneBlock()); changed = true; }
                        case 12 -> { config.setGentleItemDropAll(!config.isGentleItemDropAll()); changed = true; }
                        case 13 -> { config.setKeepInventoryOnDeath(!config.isKeepInventoryOnDeath()); changed = true; }
                        // The logger is updated right after the toggle, using the server of the
                        // player the panel was opened for.
                        case 14 -> { config.setVerboseLogging(!config.isVerboseLogging()); changed = true; VerboseLogger.updateState(this.player.level().getServer()); }
                    }
                } else if (currentPage == 3) {
                    switch (slotIndex) {
                        // Weight changes pass the raw sum to the setter with no clamp in this
                        // method. For example, a weight of 1 with shift+left passes -1.
                        case 10 -> { config.setFarmAnimalWeight(config.getFarmAnimalWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 19 -> { config.setResourceAnimalWeight(config.getResourceAnimalWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 28 -> { config.setMountAnimalWeight(config.getMountAnimalWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 37 -> { config.setPetAnimalWeight(config.getPetAnimalWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 40 -> { config.setUtilityAnimalWeight(config.getUtilityAnimalWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 43 -> { config.setRareAnimalWeight(config.getRareAnimalWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                    }
                } else if (currentPage == 4) {
                    switch (slotIndex) {
                        // Block weights follow the same ±1/±2 rule as animal weights, again
                        // unclamped in this method.
                        case 10 -> { config.setLogWeight(config.getLogWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 11 -> { config.setPlankWeight(config.getPlankWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 19 -> { config.setOreWeight(config.getOreWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 20 -> { config.setRareOreWeight(config.getRareOreWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 28 -> { config.setWoolWeight(config.getWoolWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 29 -> { config.setStructuralWeight(config.getStructuralWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 37 -> { config.setPlantWeight(config.getPlantWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                        case 38 -> { config.setLeavesWeight(config.getLeavesWeight() + (shift ? (rightClick ? 2 : -2) : (rightClick ? 1 : -1))); changed = true; }
                    }
                }
            }

            // Only real edits reach this point. setDirty marks the saved state for writing, the
            // log records the zero-based page and slot, and the redraw shows the new values.
            if (changed) {
                state.setDirty();
                VerboseLogger.log("[OneBlock] Player " + player.getName().getString() + " modified config in admin panel (page " + currentPage + ", slot " + slotIndex + ")");
                refreshDisplay();
            }
            // Returning without calling super keeps the clicked display item in its slot and off
            // the cursor.
            return;
        }

        // Reached only when the clicking Player is not a ServerPlayer.
        super.clicked(slotIndex, button, actionType, player);
    }

    @Override
    public void removed(net.minecraft.world.entity.player.Player player) {
        // The base-class close handling runs first, then the display items are dropped from this
        // menu's own container.
        super.removed(player);
        inventory.clear();
    }

    /**
     * A SimpleContainer with shorter names, setStack and clear, used throughout this class. It
     * adds no state of its own.
     */
    private static class CompatContainer extends SimpleContainer {
        CompatContainer(int size) {
            super(size);
        }

        void setStack(int slot, ItemStack stack) {
            this.setItem(slot, stack);
        }

        void clear() {
            this.clearContent();
        }
    }
}
