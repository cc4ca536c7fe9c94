/*
 * Builds a paged in-game menu over the biome settings held in DropTables.biomes(): one page of
 * system settings, then as many pages of per-biome weight buttons as the filtered entry list
 * needs. Icon suppliers read the current config each time they build an icon, and click handlers
 * check canEdit, change the shared BiomeConfig (or the forced biome kept by BiomeEngine) and call
 * DropTables.save(). Changing the mode also writes the legacy cycling and voting booleans into the
 * saved server state. Reloading re-reads the file and reopens the menu, so the page count matches
 * the new entries.
 */
package lynk.oneblock.config;

import codx.codxlib.api.ui.menu.CodxMenu;
import codx.codxlib.api.ui.menu.CodxMenuButton;
import codx.codxlib.api.ui.menu.CodxMenuClick;
import codx.codxlib.api.ui.menu.PagedMenuBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lynk.oneblock.biome.BiomeEngine;
import lynk.oneblock.drops.BiomeConfig;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.MenuStacks;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * In-game editor for the biome settings: mode, default length, default boost,
 * progress display, fixed and forced biome, plus pages with a weight button per biome.
 *
 * Per-biome block, mob and boost lists are edited in the config file and
 * reloaded from this menu.
 */
public final class OneBlockBiomeMenu {
    /** Biome slots per page. */
    private static final int PER_PAGE = 45;

    /**
     * The order here is the order cycleMode steps through. mode() maps any stored value not in
     * this list to CYCLE. A mode added here without a case in describe gets an empty description
     * in the mode icon.
     */
    private static final List<String> MODES = List.of("OFF", "CYCLE", "WEIGHTED", "SCHEDULE", "FIXED", "VOTE");

    private OneBlockBiomeMenu() {
    }

    public static void open(ServerPlayer player) {
        // Page one is added before addEntryPages runs, so the settings page always comes before
        // the biome pages.
        PagedMenuBuilder builder = CodxMenu.paged("§2§lOneBlock Biomes")
                .canUse(OneBlockBiomeMenu::canEdit)
                // save the config after any edit
                .onChange(DropTables::save);

        // ---- Page 1: biome system settings ------------------------------------
        builder.page("Biome Mode", l -> {
            // The overview is built for the player who opened the menu, captured here, so its
            // "Your biome" line always describes that player.
            l.put(4, CodxMenuButton.of(() -> overviewIcon(player), null));
            // mode cycler
            l.put(19, CodxMenuButton.of(OneBlockBiomeMenu::modeIcon, OneBlockBiomeMenu::cycleMode));
            // default biome length (used by Cycle/Weighted when the biome sets none)
            l.adjustInt(20, Items.CLOCK, "Default Length",
                    () -> DropTables.biomes().defaultDurationBreaks,
                    v -> {
                        // The setter clamps to at least 1 itself, so the stored length stays
                        // positive whatever value reaches it.
                        DropTables.biomes().defaultDurationBreaks = Math.max(1, v);
                        DropTables.save();
                    },
                    CodxMenuButton.Step.of(10, 100).min(1).format(v -> v + " breaks"),
                    "§7How long a biome lasts in §fCycle§7 and",
                    "§7§fWeighted§7 mode when the biome itself",
                    "§7doesn't set its own length.");
            // default boost
            l.adjustInt(21, Items.EXPERIENCE_BOTTLE, "Biome Boost",
                    () -> (int) Math.round(DropTables.biomes().biomeBoost * 100),
                    v -> {
                        // The button works in hundredths: a stored boost of 1.5 shows as 150 and
                        // is labelled "1.50×". A set value is divided back by 100 and floored at
                        // 0.1, so 5 would store 0.1, not 0.05.
                        DropTables.biomes().biomeBoost = Math.max(0.1, v / 100.0);
                        DropTables.save();
                    },
                    CodxMenuButton.Step.of(10, 50).range(10, 1000).format(v -> String.format(Locale.ROOT, "%.2f×", v / 100.0)),
                    "§7Default multiplier for the blocks a",
                    "§7biome favours (used when the biome has",
                    "§7no boost value of its own).");
            // visibility
            l.toggle(22, Items.NAME_TAG, "Show Progress",
                    () -> DropTables.biomes().showProgress,
                    v -> {
                        DropTables.biomes().showProgress = v;
                        DropTables.save();
                    },
                    "§7Show §fBiome 37/100§7 beside the break",
                    "§7count in the tab list and in the",
                    "§7floating milestone messages.");
            // fixed biome + forced override
            l.put(23, CodxMenuButton.of(OneBlockBiomeMenu::fixedIcon, OneBlockBiomeMenu::cycleFixed));
            // The forced biome lives in BiomeEngine, not BiomeConfig, so its click handler calls
            // no save. Its lore says it lasts until cleared or the server restarts.
            l.put(24, CodxMenuButton.of(OneBlockBiomeMenu::forcedIcon, OneBlockBiomeMenu::cycleForced));
            // how to edit
            l.info(31, Items.BOOK, "§e§lHow to edit",
                    "§7Weights on the next pages: §fleft −1§7,",
                    "§f§7right §f+1§7, shift for §f±5§7.",
                    "",
                    "§7Biome ids, per-biome block and mob",
                    "§7pools, boosts and hard §ffrom-breaks§7",
                    "§7schedules are edited in",
                    "§8config/" + fileName(), "§7or on the codx website, then use",
                    "§eReload From File§7.");
            // navigation + file reload
            l.action(36, Items.ARROW, "§7« Back to Admin Panel",
                    click -> OneBlockAdminMenu.open(click.player()),
                    "§7Return to §f/oneblock admin§7.");
            // The reload does not edit values in place: onReload reopens the menu so the biome
            // pages are rebuilt from the re-read entries.
            l.action(38, Items.WRITABLE_BOOK, "§eReload From File",
                    OneBlockBiomeMenu::onReload,
                    "§7Re-read §8config/" + fileName(), "§7and reopen this menu.");
        });

        // ---- Biome entry pages (PER_PAGE slots each) --------------------------
        addEntryPages(builder);
        builder.open(player);
    }

    // ---- helpers ----------------------------------------------------------------

    private static ItemStack overviewIcon(ServerPlayer viewer) {
        BiomeConfig cfg = DropTables.biomes();
        List<String> lore = new ArrayList<>();
        lore.add("§7Mode: §e" + mode());
        lore.add("§7Biomes configured: §e" + entries().size());
        MinecraftServer server = viewer.level().getServer();
        BiomeEngine.Active active = BiomeEngine.active(server, viewer.getUUID());
        // A null result is shown as biomes being off. A negative duration is shown as the name
        // alone. Any other value shows progress, e.g. 37/100 with 63 left.
        if (active == null) {
            lore.add("§7Your biome: §8none (biomes are off)");
        } else if (active.duration() < 0) {
            lore.add("§7Your biome: §a" + active.displayName());
        } else {
            lore.add("§7Your biome: §a" + active.displayName() + " §7("
                    + active.breaksInto() + "§7/§e" + active.duration() + "§7, §e"
                    + active.remaining() + "§7 left)");
        }
        // A blank forced id means no override, so the warning line only appears while a biome is
        // forced.
        if (!BiomeEngine.forced().isBlank()) {
            lore.add("§6⚠ Forced to §f" + BiomeEngine.displayName(BiomeEngine.forced()));
        }
        lore.add("");
        lore.add("§7Default length: §e" + cfg.defaultDurationBreaks + "§7 breaks");
        lore.add("§8" + DropTables.path());
        return MenuStacks.of(Items.GRASS_BLOCK, 1, "§2§lBiome System", lore);
    }

    private static ItemStack modeIcon() {
        String mode = mode();
        List<String> lore = new ArrayList<>();
        // Every mode is listed, and the one that mode() reports is marked, so the current choice
        // is visible next to the others.
        for (String m : MODES) {
            lore.add((m.equals(mode) ? "§a▶ " : "§8  ") + m + " §7— " + describe(m));
        }
        lore.add("");
        lore.add("§7Click to switch mode.");
        return MenuStacks.of(Items.COMPASS, 1, "§e§lMode: §f" + mode, lore);
    }

    private static String describe(String mode) {
        return switch (mode) {
            case "OFF" -> "biomes change nothing";
            case "CYCLE" -> "rotate in list order";
            case "WEIGHTED" -> "random by chance";
            case "SCHEDULE" -> "hard set per breaks";
            case "FIXED" -> "always one biome";
            case "VOTE" -> "players vote";
            default -> "";
        };
    }

    private static void cycleMode(CodxMenuClick click) {
        if (!canEdit(click.player())) {
            return;
        }
        BiomeConfig cfg = DropTables.biomes();
        // mode() only returns members of MODES, so this index is never -1.
        int index = MODES.indexOf(mode());
        // Left click moves forward and right click back, and floorMod wraps at both ends: from OFF
        // (0) a right click gives floorMod(-1, 6) = 5, which is VOTE.
        int next = Math.floorMod(index + (click.rightClick() ? -1 : 1), MODES.size());
        cfg.mode = MODES.get(next);
        // The mode is saved before the legacy flags are synced, so it stays stored even when the
        // sync step returns early.
        DropTables.save();
        syncLegacyToggles(click.player(), cfg.mode);
    }

    /** Keep the legacy booleans in sync with the mode:
     * biome cycling = the mode is not OFF, biome voting = the mode is VOTE. */
    private static void syncLegacyToggles(ServerPlayer player, String mode) {
        MinecraftServer server = player.level().getServer();
        // Without a server there is no saved state to update, so only the mode itself changes.
        if (server == null) {
            return;
        }
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
        OneBlockConfig config = state.getConfig();
        // For example SCHEDULE sets cycling on and voting off, and OFF sets both off.
        config.setBiomeCyclingEnabled(!"OFF".equals(mode));
        config.setBiomeVotingEnabled("VOTE".equals(mode));
        // Marks the saved data as changed so the new flags are written with it.
        state.setDirty();
        // apply the updated settings
        DropTables.syncSettings(config);
    }

    private static ItemStack fixedIcon() {
        BiomeConfig cfg = DropTables.biomes();
        // A null or blank fixed id is shown with the "(first biome)" label.
        String current = cfg.fixedBiome == null || cfg.fixedBiome.isBlank()
                ? "(first biome)" : BiomeEngine.displayName(cfg.fixedBiome);
        List<String> lore = new ArrayList<>();
        lore.add("§7Used by §fFixed§7 mode.");
        lore.add("§7Current: §a" + current);
        lore.add("");
        lore.add("§7Click to pick the next biome,");
        lore.add("§7right-click for the previous one.");
        // The fixed biome can be edited in any mode, and this line flags when the current mode
        // does not use it.
        if (!"FIXED".equals(mode())) {
            lore.add("§8Mode is not Fixed — no effect yet.");
        }
        return MenuStacks.of(Items.CHERRY_SAPLING, 1, "§b§lFixed Biome: §f" + current, lore);
    }

    private static void cycleFixed(CodxMenuClick click) {
        if (!canEdit(click.player())) {
            return;
        }
        List<String> options = new ArrayList<>();
        // The leading "" is the "none" choice, so cycling passes through an unset value between
        // the last and first biome.
        options.add("");
        options.addAll(BiomeEngine.ids());
        BiomeConfig cfg = DropTables.biomes();
        // A null fixed id is treated as "" so that step can match it to the none option.
        cfg.fixedBiome = step(options, cfg.fixedBiome == null ? "" : cfg.fixedBiome, click);
        DropTables.save();
    }

    private static ItemStack forcedIcon() {
        String forced = BiomeEngine.forced();
        List<String> lore = new ArrayList<>();
        lore.add("§7Overrides the mode for everyone,");
        lore.add("§7until it is cleared or the server");
        lore.add("§7restarts. Same as §f/oneblock biome set§7.");
        lore.add("");
        lore.add("§7Current: " + (forced.isBlank() ? "§8none" : "§a" + BiomeEngine.displayName(forced)));
        lore.add("§7Click to pick the next biome,");
        lore.add("§7right-click for the previous one.");
        return MenuStacks.of(forced.isBlank() ? Items.BARRIER : Items.BEACON, 1,
                "§6§lForce Biome: §f" + (forced.isBlank() ? "none" : BiomeEngine.displayName(forced)), lore);
    }

    private static void cycleForced(CodxMenuClick click) {
        if (!canEdit(click.player())) {
            return;
        }
        List<String> options = new ArrayList<>();
        options.add("");
        options.addAll(BiomeEngine.ids());
        // Goes straight to the engine with no DropTables.save(), matching the forced biome not
        // being part of the config file.
        BiomeEngine.setForced(step(options, BiomeEngine.forced(), click));
    }

    /** Rotate {@code current} within {@code options} (may contain ""). */
    private static String step(List<String> options, String current, CodxMenuClick click) {
        // Matching ignores case, and an id not in the list counts as index 0. With options ["", a,
        // b] and current "x", a left click gives a and a right click gives b, the same as from "".
        // With no biome ids the list is just [""], and every click returns "".
        int index = -1;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equalsIgnoreCase(current)) {
                index = i;
                break;
            }
        }
        int next = Math.floorMod((index < 0 ? 0 : index) + (click.rightClick() ? -1 : 1), options.size());
        return options.get(next);
    }

    private static void onReload(CodxMenuClick click) {
        // The chat message is built after the reload, so its biome count and mode describe the
        // re-read file.
        DropTables.reload();
        click.player().sendSystemMessage(Component.literal(
                "§e[OneBlock] §7Reloaded §f" + fileName() + "§7 — §e" + entries().size()
                        + "§7 biome(s), mode §e" + mode() + "§7."));
        open(click.player());
    }

    private static void addEntryPages(PagedMenuBuilder builder) {
        List<BiomeConfig.Entry> list = entries();
        // With no usable entries, a single info page stands in for the weight pages.
        if (list.isEmpty()) {
            builder.page("Biomes", l -> l.info(22, Items.BARRIER, "§7No biomes configured",
                    "§7Add them to §f" + fileName() + "§7 (or use",
                    "§7the codx website), then §eReload From File§7."));
            return;
        }
        // Ceiling division: 46 entries give (46 + 44) / 45 = 2 pages, holding 45 and 1 buttons.
        int pages = (list.size() + PER_PAGE - 1) / PER_PAGE;
        for (int p = 0; p < pages; p++) {
            int start = p * PER_PAGE;
            int end = Math.min(list.size(), start + PER_PAGE);
            String title = pages == 1 ? "Biomes" : "Biomes " + (p + 1) + "/" + pages;
            // Each lambda captures its own start and end. Slot i - start puts every page's first
            // biome in slot 0 and uses at most slots 0 to 44.
            builder.page(title, l -> {
                for (int i = start; i < end; i++) {
                    l.put(i - start, entryButton(i));
                }
            });
        }
    }

    /**
     * The button keeps only an index and looks the entry up again on each render and click. After
     * a reload that shortens the list, an index past the end shows the "Entry removed" icon and
     * clicks do nothing.
     */
    private static CodxMenuButton entryButton(int index) {
        return CodxMenuButton.of(
                () -> {
                    BiomeConfig.Entry e = entryAt(index);
                    if (e == null) {
                        return MenuStacks.of(Items.BARRIER, 1, "§8Entry removed", List.of("§7Close and reopen the menu."));
                    }
                    return MenuStacks.of(iconFor(e), 1, title(e), lore(e));
                },
                click -> {
                    if (!canEdit(click.player())) {
                        return;
                    }
                    BiomeConfig.Entry e = entryAt(index);
                    if (e == null) {
                        return;
                    }
                    // Right adds and left subtracts, and shift multiplies by 5. For example weight
                    // 3 with shift-left gives max(0, 3 - 5) = 0, so weights never go negative.
                    double delta = (click.rightClick() ? 1 : -1) * (click.shift() ? 5 : 1);
                    e.weight = Math.max(0.0, e.weight + delta);
                    DropTables.save();
                });
    }

    private static String title(BiomeConfig.Entry e) {
        String name = e.displayName == null || e.displayName.isBlank() ? e.id : e.displayName;
        // A weight of 0 or less is greyed out to show the biome is never drawn.
        if (e.weight <= 0) {
            return "§8" + name + " §7— §8w 0 (never drawn)";
        }
        return "§a" + name + " §7— §ew " + formatWeight(e.weight);
    }

    private static List<String> lore(BiomeConfig.Entry e) {
        BiomeConfig cfg = DropTables.biomes();
        List<String> lore = new ArrayList<>();
        lore.add("§8" + e.id);
        lore.add("§7Chance weight: §e" + formatWeight(e.weight)
                + (e.weight <= 0 ? " §8(never drawn)" : "") + " §8(Weighted/Vote)");
        // A missing or non-positive length falls back to the default length, which the label marks
        // as the default.
        lore.add("§7Length: §e" + (e.durationBreaks != null && e.durationBreaks > 0
                ? e.durationBreaks + " breaks"
                : cfg.defaultDurationBreaks + " §8(default)"));
        if (e.fromBreaks != null) {
            lore.add("§7Schedule: from §e" + e.fromBreaks + "§7 breaks");
        }
        // Either bound may be set alone. A missing minimum shows as 0 and a missing maximum as ∞,
        // e.g. only maxBreaks 500 reads 0–500.
        if (e.minBreaks != null || e.maxBreaks != null) {
            lore.add("§7Available: §e" + (e.minBreaks == null ? 0 : e.minBreaks)
                    + "§7–§e" + (e.maxBreaks == null ? "∞" : e.maxBreaks) + "§7 breaks");
        }
        int blocks = e.blocks == null ? 0 : e.blocks.size();
        int boosts = e.blockBoosts == null ? 0 : e.blockBoosts.size();
        int mobs = e.mobs == null ? 0 : e.mobs.size();
        // When the entry lists its own blocks, their count is shown as replacing the pool.
        // Otherwise the number of boosted block ids is shown.
        lore.add(blocks > 0
                ? "§7Blocks: §b" + blocks + " §7(replaces the pool)"
                : "§7Blocks: §8none §7— boosts §b" + boosts + "§7 id(s)");
        lore.add("§7Mobs: " + (mobs > 0 ? "§b" + mobs : "§8none"));
        // Only warns while SCHEDULE is the active mode, since fromBreaks is only described as
        // mattering there.
        if ("SCHEDULE".equals(mode()) && e.fromBreaks == null) {
            lore.add("§6⚠ No §ffromBreaks§6 — treated as 0.");
        }
        lore.add("");
        lore.add("§7Left §f−1§7 · Right §f+1§7 · Shift §f±5");
        return lore;
    }

    /** Icon item for a biome id; unknown ids get a map. */
    private static Item iconFor(BiomeConfig.Entry e) {
        // Lowercasing makes the lookup ignore case, and a null id becomes "", which falls to the
        // map icon.
        return switch (e.id == null ? "" : e.id.toLowerCase(Locale.ROOT)) {
            case "plains" -> Items.GRASS_BLOCK;
            case "forest" -> Items.OAK_LOG;
            case "desert" -> Items.SAND;
            case "jungle" -> Items.JUNGLE_LOG;
            case "taiga" -> Items.SPRUCE_LOG;
            case "swamp" -> Items.LILY_PAD;
            case "savanna" -> Items.ACACIA_LOG;
            case "snowy" -> Items.SNOW_BLOCK;
            case "nether" -> Items.NETHERRACK;
            case "end" -> Items.END_STONE;
            case "ocean" -> Items.WATER_BUCKET;
            case "mushroom" -> Items.RED_MUSHROOM_BLOCK;
            case "cherry" -> Items.CHERRY_SAPLING;
            default -> Items.MAP;
        };
    }

    /**
     * Builds a fresh filtered list on every call, skipping null entries and null or blank ids.
     * Page building and entryAt both use it, so button indices refer to this filtered order, not
     * the raw config list.
     */
    private static List<BiomeConfig.Entry> entries() {
        List<BiomeConfig.Entry> out = new ArrayList<>();
        List<BiomeConfig.Entry> src = DropTables.biomes().entries;
        if (src != null) {
            for (BiomeConfig.Entry e : src) {
                if (e != null && e.id != null && !e.id.isBlank()) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    private static BiomeConfig.Entry entryAt(int index) {
        List<BiomeConfig.Entry> list = entries();
        // Indices come from the page loop and are never negative, so only the upper bound needs
        // checking.
        return index < list.size() ? list.get(index) : null;
    }

    private static String mode() {
        String m = DropTables.biomes().mode;
        // Input is trimmed and uppercased, so " weighted " reads as WEIGHTED. Null or any unknown
        // value falls back to CYCLE.
        m = m == null ? "CYCLE" : m.trim().toUpperCase(Locale.ROOT);
        return MODES.contains(m) ? m : "CYCLE";
    }

    private static String formatWeight(double w) {
        // Whole weights print without decimals (3.0 gives "3"), and others print with one decimal
        // (2.75 gives "2.8").
        return w == Math.floor(w) ? String.valueOf((long) w) : String.format(Locale.ROOT, "%.1f", w);
    }

    private static String fileName() {
        // Only the last path element is shown in lore and chat messages.
        return DropTables.path().getFileName().toString();
    }

    /**
     * Used both as the menu's canUse check and again inside the cycle and weight click handlers,
     * so those clicks do nothing for a player without rights.
     */
    static boolean canEdit(ServerPlayer p) {
        MinecraftServer s = p.level().getServer();
        // The singleplayer host can always edit. Anyone else needs gamemaster command
        // permission.
        if (s != null && s.isSingleplayerOwner(p.nameAndId())) {
            return true;
        }
        return p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }
}
