/*
 * Builds a paged chest menu for editing the dungeon section of the drop config, with edits gated
 * by canEdit and saved through DropTables. The first page holds section-wide settings, and each
 * setter clamps its value before saving. addEntryPages then adds the entry pages, 45 dungeons per
 * page. Every read goes back through cfg() to DropTables.dungeons(), so buttons show the live
 * config rather than a snapshot, and entry buttons keep only an index. Enabling dungeons and
 * switching the datapack both pass through OneBlockAdminMenu.openConfirm, which reopens this menu
 * afterwards.
 */
package lynk.oneblock.config;

import codx.codxlib.api.ui.menu.CodxMenu;
import codx.codxlib.api.ui.menu.CodxMenuButton;
import codx.codxlib.api.ui.menu.CodxMenuClick;
import codx.codxlib.api.ui.menu.PagedMenuBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lynk.oneblock.datapack.DungeonPackControl;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.DungeonConfig;
import lynk.oneblock.drops.DungeonConfig.Entry;
import lynk.oneblock.drops.MenuStacks;
import lynk.oneblock.dungeon.DungeonManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The in-game editor for the structure dungeon settings.
 *
 * <p>The first page holds the section settings (portal chance, timer, border
 * padding, the bundled datapack); the following pages list one editable row
 * per {@link Entry dungeon}, where weight and enabled state can be changed.
 * Structures, dimensions, gates and biomes are edited in the config file.
 */
public final class OneBlockDungeonMenu {
    /**
     * Entry pages fill slots 0 to 44 only, so 45 dungeons fit on one page and the 46th starts a
     * second.
     */
    private static final int PER_PAGE = 45; // 9 * 5 inventory rows

    /**
     * The list order sets the cycling order in cycleReturnMode, and every value returnMode() gives
     * back is in this list.
     */
    private static final List<String> RETURN_MODES = List.of("SPAWN", "RANDOM");

    private OneBlockDungeonMenu() {}

    /**
     * Builds a fresh menu on every call, so reopening after a reload or a confirmation also
     * rebuilds the entry pages from the current entry list.
     */
    public static void open(ServerPlayer player) {
        // The server is taken once here and handed to the icon suppliers and click handlers below.
        // reloadHint and reloadMessage allow for it being null.
        MinecraftServer server = player.level().getServer();
        PagedMenuBuilder builder = CodxMenu.paged("§5§lStructure Dungeons")
                .canUse(OneBlockDungeonMenu::canEdit)
                .onChange(DropTables::save);

        // The first page groups its settings in rows starting at slots 9, 18 and 27, with an info
        // header in each row's first slot. Navigation and help sit in the last row.
        builder.page("Dungeon Mode", l -> {
            l.put(4, CodxMenuButton.of(() -> overviewIcon(server), null));

            l.info(9, Items.END_PORTAL_FRAME, "§5§l🌀 Portal", "§7When and how a dungeon opens");
            // The top-level off-switch. Everything below is inert while it is off.
            l.put(10, CodxMenuButton.of(() -> enabledIcon(server), click -> toggleDungeons(click, server)));
            // The setter clamps to at least 1, so the "1 in v" label never shows zero or a
            // negative chance.
            l.adjustInt(11, Items.CLOCK, "Portal Chance", () -> cfg().chance,
                    v -> { cfg().chance = Math.max(1, v); DropTables.save(); },
                    CodxMenuButton.Step.of(10, 100).min(1).format(v -> "1 in " + v),
                    "§7Chance per break that a portal opens.", "§7Rolled separately from item drops and", "§7mob waves, so it never competes.");
            // Lifetime is stored in ticks and clamped to at least 20. The label divides by 20 with
            // integer division, so 610 ticks shows as "30s".
            l.adjustInt(12, Items.ENDER_EYE, "Portal Lifetime", () -> cfg().portalLifetimeTicks,
                    v -> { cfg().portalLifetimeTicks = Math.max(20, v); DropTables.save(); },
                    CodxMenuButton.Step.of(100, 600).range(20, 24000).format(v -> (v / 20) + "s"),
                    "§7How long an unused portal stays open.");
            l.toggle(13, Items.PAPER, "Announce Openings", () -> cfg().message,
                    v -> { cfg().message = v; DropTables.save(); },
                    "§7Tell the player in chat when a dungeon", "§7portal opens above their block.");
            l.toggle(14, Items.ENDER_PEARL, "Avoid Repeats", () -> cfg().avoidRepeats,
                    v -> { cfg().avoidRepeats = v; DropTables.save(); },
                    "§7ON: never offer a player the same", "§7dungeon twice in a row while another",
                    "§7one is unlocked.", "§7OFF: every portal is an independent", "§7weighted roll.");

            l.info(18, Items.COMPASS, "§b§l⏳ Inside The Dungeon", "§7Timer, border and return portal");
            // The lower bound is 0, not 1, because 0 is the "no timer" value shown by the
            // formatter.
            l.adjustInt(19, Items.CLOCK, "Kick-Out Timer", () -> cfg().timerSeconds,
                    v -> { cfg().timerSeconds = Math.max(0, v); DropTables.save(); },
                    CodxMenuButton.Step.of(30, 300).range(0, 7200).format(v -> v == 0 ? "no timer" : v + "s"),
                    "§7Send the player home after this long.", "§7§f0§7 = they may stay as long as they like.",
                    "§8Individual dungeons can override this", "§8in the JSON (§ftimerSeconds§8).");
            // As with the timer, 0 means no warning, so the clamp stops at 0.
            l.adjustInt(20, Items.BELL, "Timer Warning", () -> cfg().timerWarningSeconds,
                    v -> { cfg().timerWarningSeconds = Math.max(0, v); DropTables.save(); },
                    CodxMenuButton.Step.of(5, 30).range(0, 600).format(v -> v == 0 ? "no warning" : v + "s left"),
                    "§7Warn the player this long before the", "§7timer sends them home.");
            // Return mode has two named values rather than on/off, so it uses a custom icon and
            // click handler instead of toggle.
            l.put(21, CodxMenuButton.of(OneBlockDungeonMenu::returnModeIcon, OneBlockDungeonMenu::cycleReturnMode));
            // Clamped at 0 so the border can sit directly on the structure's edge but never inside
            // it.
            l.adjustInt(22, Items.BARRIER, "Border Padding", () -> cfg().borderPadding,
                    v -> { cfg().borderPadding = Math.max(0, v); DropTables.save(); },
                    CodxMenuButton.Step.of(8, 32).range(0, 512).format(v -> v + " blocks"),
                    "§7How far outside the structure the", "§7world border is drawn.",
                    "§8Individual dungeons can override this", "§8in the JSON (§fborderPadding§8).");

            l.info(27, Items.SCAFFOLDING, "§6§l🚧 Above The OneBlock", "§7Keeping room for the portal");
            l.toggle(28, Items.OAK_PLANKS, "Allow Building Above", () -> cfg().allowBuildAbove,
                    v -> { cfg().allowBuildAbove = v; DropTables.save(); },
                    "§7ON: players may build directly above", "§7their OneBlock (a portal may then have", "§7no room to open).",
                    "§7OFF: that column is kept clear.");
            // The clamp keeps at least one block clear, so turning building off always reserves
            // some room for the portal.
            l.adjustInt(29, Items.LADDER, "Clear Height", () -> cfg().noBuildHeight,
                    v -> { cfg().noBuildHeight = Math.max(1, v); DropTables.save(); },
                    CodxMenuButton.Step.of(1, 3).range(1, 16).format(v -> v + " blocks"),
                    "§7How many blocks above the OneBlock", "§7stay free while building is blocked.");
            // The dungeon dimensions ship in the bundled datapack.
            l.put(31, CodxMenuButton.of(() -> packIcon(server), click -> togglePack(click, server)));

            l.action(36, Items.ARROW, "§7« Back to Admin Panel",
                    click -> OneBlockAdminMenu.open(click.player()),
                    "§7Return to §f/oneblock admin§7.");
            // onReload re-reads the file and rebuilds the whole menu, so values edited in the file
            // appear without closing the menu by hand.
            l.action(38, Items.WRITABLE_BOOK, "§eReload From File", OneBlockDungeonMenu::onReload,
                    "§7Re-read §8config/" + fileName(), "§7and reopen this menu.");
            l.info(42, Items.BOOK, "§e§lHow to edit",
                    "§7On the next page: §fleft-click§7 −1 weight,",
                    "§7§fright-click§7 +1, §fshift§7 for ±5, and",
                    "§7§fshift + left§7 to enable/disable a dungeon.",
                    "",
                    "§7Structures, dimensions, break/tier gates",
                    "§7and biome restrictions are edited in",
                    "§8config/" + fileName(), "§7or on the codx website.");
        });

        // Added after the first page so the dungeon list follows the section settings in page
        // order.
        addEntryPages(builder);
        builder.open(player);
    }

    // ---------------------------------------------------------------- dungeon mode

    private static ItemStack overviewIcon(MinecraftServer server) {
        // Shows a summary of the section. The "enabled" count uses enabledCount, which needs both
        // the enabled flag and a weight above 0, while the total counts every entry that has an
        // id.
        DungeonConfig cfg = cfg();
        List<String> lore = new ArrayList<>();
        lore.add("§7Mode: " + (cfg.enabled ? "§aon" : "§coff"));
        lore.add("§7Chance: §e1 in " + cfg.chance + "§7 breaks");
        lore.add("§7Dungeons: §e" + enabledCount() + "§7/§e" + entries().size() + "§7 enabled");
        lore.add("§7Timer: " + (cfg.timerSeconds == 0 ? "§8none" : "§e" + cfg.timerSeconds + "s"));
        lore.add("§7Return portal: §e" + returnMode());
        lore.add("§7Datapack: " + (DungeonPackControl.isEnabled(server) ? "§aloaded" : "§cnot loaded")
                + " §7· dimensions ready: §e" + DungeonManager.readyDimensions(server));
        lore.add("");
        lore.add("§7A portal opens above the OneBlock; jump");
        lore.add("§7in to land in a private dimension built");
        lore.add("§7around a structure, with a world border");
        lore.add("§7just outside it and a return portal.");
        lore.add("§8" + DropTables.path());
        return MenuStacks.of(Items.NETHER_STAR, 1, "§5§lStructure Dungeons", lore);
    }

    /**
     * The mode's main switch. A newly enabled mode has no dimensions to send
     * anyone to until the world is reloaded; the lore says so.
     */
    private static ItemStack enabledIcon(MinecraftServer server) {
        // The icon has three states: off, on but waiting for dimensions, and fully on. Lime or red
        // concrete follows only the config flag.
        boolean on = cfg().enabled;
        boolean pack = DungeonPackControl.isEnabled(server);
        List<String> lore = new ArrayList<>();
        lore.add("§7Breaking the OneBlock can open a portal");
        lore.add("§7above it that leads to a private");
        lore.add("§7dimension built around a structure.");
        lore.add("");
        int ready = DungeonManager.readyDimensions(server);
        lore.add("§7Status: " + (on ? "§aon" : "§coff"));
        lore.add("§7Datapack: " + (pack ? "§aloaded" : "§cnot loaded"));
        lore.add("§7Dimensions ready: " + (ready > 0 ? "§a" : "§c") + ready);
        // The flag can be saved as on while no dungeon dimension exists yet. That happens after a
        // confirmed enable before the world is reloaded, so the lore asks for the reload.
        if (on && ready == 0) {
            lore.add("§c§lReload the world to finish enabling.");
            lore.add(reloadHint(server));
        } else if (!on) {
            lore.add("§7Click to turn Structure Dungeons on.");
            if (!pack) lore.add("§8Also switches on the dungeon datapack.");
        } else {
            lore.add("§7Click to turn Structure Dungeons off.");
        }
        return MenuStacks.of(on ? Items.CONCRETE.lime() : Items.CONCRETE.red(), 1,
                "§a§lDungeons Enabled: §f" + (on ? "on" : "off"), lore);
    }

    private static void toggleDungeons(CodxMenuClick click, MinecraftServer server) {
        // Permission is checked again at click time, since the handler runs on its own apart from
        // the menu's canUse gate.
        if (!canEdit(click.player())) return;
        // Turning off calls DungeonManager.clear() before saving, with no confirmation step.
        if (cfg().enabled) {
            // Turning off needs no confirmation.
            cfg().enabled = false;
            DungeonManager.clear();
            DropTables.save();
            return;
        }
        // If dimensions are already loaded, enabling takes effect at once and the reload warning
        // is skipped.
        if (DungeonManager.readyDimensions(server) > 0) {
            cfg().enabled = true;          // dimensions already loaded: flip back with no ceremony
            DropTables.save();
            return;
        }
        // Otherwise the world must be reloaded first, so confirm with the consequence written out.
        boolean packOn = DungeonPackControl.isEnabled(server);
        List<String> body = new ArrayList<>();
        if (packOn) {
            body.add("§7The §foneblock_dungeons§7 datapack is on,");
            body.add("§7but its dimensions haven't been created");
            body.add("§7yet — a world only reads its dimension");
            body.add("§7list while it loads.");
        } else {
            body.add("§7Turns the mode on §aand§7 switches on the");
            body.add("§7bundled §foneblock_dungeons§7 datapack that");
            body.add("§7carries the dungeon dimensions.");
        }
        body.add("");
        body.add("§c§lThe world must be reloaded.");
        body.add(reloadHint(server));
        body.add("§7Until then portals open but can't take");
        body.add("§7you anywhere.");
        // On cancel or after confirming, openConfirm is handed open so the player comes back to
        // this menu.
        OneBlockAdminMenu.openConfirm(click.player(), "§a§lEnable Structure Dungeons?", body, p -> {
            // The flag is set and saved before the datapack switch starts, so a failure has to
            // undo it in the error callback.
            cfg().enabled = true;
            DropTables.save();
            if (packOn) {
                p.sendSystemMessage(Component.literal(
                        "§a[OneBlock] §7Structure Dungeons are on. " + reloadMessage(server)));
                return;
            }
            // Only runs when the pack was off. The success callback only reports; the error
            // callback rolls back.
            DungeonPackControl.set(p.level().getServer(), true,
                    () -> p.sendSystemMessage(Component.literal("§a[OneBlock] §7Structure Dungeons are on and the dungeon datapack is loaded. " + reloadMessage(server))),
                    err -> {
                        // Rolls back the enable saved above, so a failed pack switch does not
                        // leave the mode on with no dimensions to go to.
                        cfg().enabled = false;
                        DropTables.save();
                        p.sendSystemMessage(Component.literal("§c[OneBlock] " + err + " Structure Dungeons stay off."));
                    });
        }, OneBlockDungeonMenu::open);
    }

    /**
     * A null server falls through to the singleplayer wording, as does any server that is not
     * dedicated.
     */
    private static String reloadHint(MinecraftServer server) {
        return server != null && server.isDedicatedServer()
                ? "§7Restart the server."
                : "§7Quit to the title screen and re-open.";
    }

    /**
     * Same test as reloadHint, but this longer wording goes into chat messages after an action
     * finishes.
     */
    private static String reloadMessage(MinecraftServer server) {
        return server != null && server.isDedicatedServer()
                ? "§cRestart the server§7 to create the dungeon dimensions."
                : "§cQuit to the title screen and re-open this world§7 to create the dungeon dimensions — that is enough, the game does not need restarting.";
    }

    // ---------------------------------------------------------------- return portal

    private static ItemStack returnModeIcon() {
        // Works from the normalized mode, so an unknown or null stored value shows as SPAWN here.
        String mode = returnMode();
        List<String> lore = new ArrayList<>();
        lore.add((mode.equals("SPAWN") ? "§a▶ " : "§8  ") + "SPAWN §7— beside where you land");
        lore.add((mode.equals("RANDOM") ? "§a▶ " : "§8  ") + "RANDOM §7— hidden on the surface");
        lore.add("");
        lore.add("§7There is always a way back; this only");
        lore.add("§7decides how hard it is to find.");
        lore.add("§7Click to switch.");
        return MenuStacks.of(mode.equals("RANDOM") ? Items.MAP : Items.RESPAWN_ANCHOR, 1,
                "§b§lReturn Portal: §f" + mode, lore);
    }

    private static void cycleReturnMode(CodxMenuClick click) {
        if (!canEdit(click.player())) return;
        // The index is always found, because returnMode only gives back values in RETURN_MODES.
        // floorMod wraps backwards: from SPAWN (0), a right click gives floorMod(-1, 2) = 1, which
        // is RANDOM.
        int index = RETURN_MODES.indexOf(returnMode());
        cfg().returnPortalMode = RETURN_MODES.get(
                Math.floorMod(index + (click.rightClick() ? -1 : 1), RETURN_MODES.size()));
        DropTables.save();
    }

    // ---------------------------------------------------------------- datapack switch

    private static ItemStack packIcon(MinecraftServer server) {
        // The icon shows whether the pack is loaded now. The click handler reads the same state
        // again when clicked.
        boolean loaded = DungeonPackControl.isEnabled(server);
        List<String> lore = new ArrayList<>();
        lore.add("§7The dungeon dimensions ship in the");
        lore.add("§7bundled §foneblock_dungeons§7 datapack.");
        lore.add("");
        lore.add("§7Status: " + (loaded ? "§aenabled" : "§cdisabled"));
        lore.add(loaded ? "§7Click to disable it." : "§7Click to enable it — dungeon mode needs it.");
        lore.add("§c§lThe world must be reloaded.");
        lore.add(reloadHint(server));
        return MenuStacks.of(loaded ? Items.CONCRETE.lime() : Items.CONCRETE.red(), 1,
                "§d§lDungeon Datapack: §f" + (loaded ? "on" : "off"), lore);
    }

    /**
     * Routed through a confirmation because this changes what the world loads
     * and needs a reload to take effect.
     */
    private static void togglePack(CodxMenuClick click, MinecraftServer server) {
        if (!canEdit(click.player())) return;
        // The action is always the opposite of the pack's current state, read at click time.
        boolean loaded = DungeonPackControl.isEnabled(server);
        boolean enable = !loaded;
        OneBlockAdminMenu.openConfirm(click.player(),
                enable ? "§a§lEnable dungeon dimensions?" : "§c§lDisable dungeon dimensions?",
                enable ? List.of("§7Load the §foneblock_dungeons§7 datapack",
                        "§7so the dungeon dimensions exist.", "",
                        "§c§lThe world must be reloaded.", reloadHint(server))
                       : List.of("§7Unload the §foneblock_dungeons§7 datapack.",
                        "§7Players inside a dungeon are sent home", "§7first; existing dungeon worlds are kept.", "",
                        "§c§lThe world must be reloaded.", reloadHint(server)),
                p -> {
                    // Players are cleared out only when disabling, and before the pack switch is
                    // requested.
                    if (!enable) DungeonManager.clear();
                    DungeonPackControl.set(p.level().getServer(), enable,
                            () -> p.sendSystemMessage(Component.literal("§a[OneBlock] §7Dungeon datapack "
                                    + (enable ? "enabled" : "disabled") + " — " + reloadMessage(server))),
                            err -> p.sendSystemMessage(Component.literal("§c[OneBlock] " + err)));
                },
                OneBlockDungeonMenu::open);
    }

    // ---------------------------------------------------------------- file reload

    private static void onReload(CodxMenuClick click) {
        // Reloading replaces the config that cfg() returns, so the chat count and the reopened
        // menu both show the file's contents.
        DropTables.reload();
        click.player().sendSystemMessage(Component.literal(
                "§e[OneBlock] §7Reloaded §f" + fileName() + "§7 — §e" + entries().size() + "§7 dungeon(s)."));
        open(click.player());
    }

    // ---------------------------------------------------------------- the dungeon list

    private static void addEntryPages(PagedMenuBuilder builder) {
        List<Entry> list = entries();
        // With no entries, a single page still appears, with a hint in its middle slot.
        if (list.isEmpty()) {
            builder.page("Dungeons", l -> l.info(22, Items.BARRIER, "§7No dungeons configured",
                    "§7Add them to §f" + fileName() + "§7 (or use", "§7the codx website), then §eReload From File§7."));
            return;
        }
        // Ceiling division: 46 entries give (46 + 44) / 45 = 2 pages, and exactly 45 give 1 page.
        int pages = (list.size() + PER_PAGE - 1) / PER_PAGE;
        for (int p = 0; p < pages; p++) {
            // start and end are fixed per loop pass and captured by the page lambda below.
            int start = p * PER_PAGE;
            int end = Math.min(list.size(), start + PER_PAGE);
            // Page numbers appear only when there is more than one page, as in "Dungeons 2/3".
            final String title = pages == 1 ? "Dungeons" : "Dungeons " + (p + 1) + "/" + pages;
            builder.page(title, l -> {
                for (int i = start; i < end; i++) {
                    // The slot is relative to the page, so entry 45 lands in slot 0 of the second
                    // page. The button gets the absolute index.
                    l.put(i - start, entryButton(i));
                }
            });
        }
    }

    /**
     * One row per dungeon, looked up by index on every draw and click since
     * the list can change while the menu is open.
     */
    private static CodxMenuButton entryButton(int index) {
        // The supplier looks up the entry again each time it draws. If the list has shrunk below
        // this index, it shows a placeholder instead of failing.
        return CodxMenuButton.of(() -> {
            Entry e = entryAt(index);
            if (e == null) {
                return MenuStacks.of(Items.BARRIER, 1, "§8Dungeon removed",
                        List.of("§7Close and reopen the menu."));
            }
            return MenuStacks.of(iconFor(e), 1, title(e), lore(e));
        }, click -> {
            // Same click-time permission check as the other handlers. A vanished entry ignores the
            // click.
            if (!canEdit(click.player())) return;
            Entry e = entryAt(index);
            if (e == null) return;
            // Shift with left click toggles the entry. Shift with right click falls through to the
            // weight change and adds 5.
            if (click.shift() && !click.rightClick()) {
                e.enabled = !e.enabled;
            } else {
                // The sign comes from the button and the size from shift. Plain left is -1, and
                // shift-right is +5. From weight 0.5, a left click gives max(0, -0.5) = 0.
                double delta = (click.rightClick() ? 1 : -1) * (click.shift() ? 5 : 1);
                e.weight = Math.max(0, e.weight + delta);
            }
            DropTables.save();
        });
    }

    /**
     * Checks come in priority order: a disabled entry shows "disabled" whatever its weight, and
     * only then is a zero weight labelled.
     */
    private static String title(Entry e) {
        String name = DungeonManager.displayName(e);
        if (!e.enabled) return "§8" + name + " §7— §cdisabled";
        if (e.weight <= 0) return "§8" + name + " §7— §8w 0 (never drawn)";
        return "§d" + name + " §7— §ew " + formatWeight(e.weight);
    }

    private static List<String> lore(Entry e) {
        DungeonConfig cfg = cfg();
        List<String> lore = new ArrayList<>();
        lore.add("§7Structure: §b" + e.structure);
        lore.add("§8" + e.dimension);
        lore.add("§7Chance weight: §e" + formatWeight(e.weight)
                + (e.weight <= 0 ? " §8(never drawn)" : ""));

        // A result of 0 or less means no break count gates the entry, so it shows as available
        // from the start.
        long unlock = DropTables.unlockBreaks(e.tier, e.breaks, e.id);
        lore.add(unlock <= 0 ? "§7Unlocks: §afrom the start"
                             : "§7Unlocks at §e" + unlock + "§7 breaks");
        lore.add("§7Biomes: " + (e.biomes == null || e.biomes.isEmpty() ? "§8any"
                : "§b" + String.join("§7, §b", e.biomes)));

        // A per-entry timer overrides the section value. When it is null, the section timer is
        // shown in grey with "(section)", and 0 means none in both cases.
        lore.add("§7Timer: " + (e.timerSeconds != null
                ? (e.timerSeconds == 0 ? "§enone" : "§e" + e.timerSeconds + "s")
                : (cfg.timerSeconds == 0 ? "§8none §8(section)" : "§8" + cfg.timerSeconds + "s §8(section)")));
        // Same override rule as the timer: null falls back to the section's padding.
        lore.add("§7Border padding: " + (e.borderPadding != null
                ? "§e" + e.borderPadding + "§7 blocks"
                : "§8" + cfg.borderPadding + " blocks (section)"));
        // The chunk figure multiplies by 32 chunks per cell, so 4 cells show as about 128 chunks.
        lore.add("§7Search radius: §e" + e.searchRadiusCells + "§7 grid cells §8(~"
                + (e.searchRadiusCells * 32) + " chunks)");

        // Entries can still be edited while the mode is off, so the lore warns that the settings
        // are not in use.
        if (!cfg.enabled) lore.add("§6⚠ Dungeon mode is off — not used.");
        lore.add("");
        lore.add("§7Left §f−1§7 · Right §f+1§7 · Shift §f±5");
        lore.add("§7Shift + left: " + (e.enabled ? "§cdisable" : "§aenable") + "§7 this dungeon");
        return lore;
    }

    private static Item iconFor(Entry e) {
        // A null structure becomes an empty string and gets the stone-brick fallback. Checks run
        // in order and the first match wins, so "bastion_remnant" gets nether bricks and
        // "ruined_portal" matches "ruin".
        String structure = e.structure == null ? "" : e.structure.toLowerCase(Locale.ROOT);
        if (structure.contains("mansion")) return Items.DARK_OAK_PLANKS;
        if (structure.contains("monument")) return Items.PRISMARINE_BRICKS;
        if (structure.contains("desert_pyramid")) return Items.SANDSTONE;
        if (structure.contains("jungle")) return Items.MOSSY_COBBLESTONE;
        if (structure.contains("stronghold")) return Items.END_PORTAL_FRAME;
        if (structure.contains("fortress") || structure.contains("bastion")) return Items.NETHER_BRICKS;
        if (structure.contains("village")) return Items.EMERALD;
        if (structure.contains("outpost")) return Items.CROSSBOW;
        if (structure.contains("igloo")) return Items.SNOW_BLOCK;
        if (structure.contains("shipwreck") || structure.contains("ruin")) return Items.OAK_BOAT;
        if (structure.contains("end_city")) return Items.PURPUR_BLOCK;
        if (structure.contains("trial")) return Items.TUFF;
        return Items.STONE_BRICKS;
    }

    // ---------------------------------------------------------------- helpers

    private static DungeonConfig cfg() {
        // No caching: every caller asks DropTables again, so a reload is seen right away.
        return DropTables.dungeons();
    }

    private static String returnMode() {
        String m = cfg().returnPortalMode;
        // Trims and uppercases, so " random " reads as RANDOM. Null or any value not in
        // RETURN_MODES falls back to SPAWN.
        m = m == null ? "SPAWN" : m.trim().toUpperCase(Locale.ROOT);
        return RETURN_MODES.contains(m) ? m : "SPAWN";
    }

    private static List<Entry> entries() {
        // Skips null entries and entries without an id.
        List<Entry> out = new ArrayList<>();
        // Indexes used by entryAt count only the entries kept here, so a skipped null entry moves
        // every later dungeon down one slot.
        List<Entry> src = cfg().entries;
        if (src != null) {
            for (Entry e : src) if (e != null && e.id != null && !e.id.isBlank()) out.add(e);
        }
        return out;
    }

    private static int enabledCount() {
        int n = 0;
        for (Entry e : entries()) {
            // Counts only entries that can actually be drawn. An enabled entry with weight 0 is
            // left out.
            if (e.enabled && e.weight > 0) n++;
        }
        return n;
    }

    private static Entry entryAt(int index) {
        List<Entry> list = entries();
        // An index past the end gives null, which the entry button treats as a removed dungeon.
        return index < list.size() ? list.get(index) : null;
    }

    private static String formatWeight(double w) {
        // Whole weights print without decimals, so 3.0 shows as "3". Others print with one
        // decimal, so 2.5 shows as "2.5".
        return w == Math.floor(w) ? String.valueOf((long) w) : String.format(Locale.ROOT, "%.1f", w);
    }

    private static String fileName() {
        // Only the file name is shown. The overview icon shows the full path.
        return DropTables.path().getFileName().toString();
    }

    /**
     * Singleplayer hosts may always edit; otherwise the gamemaster permission
     * level is required.
     */
    static boolean canEdit(ServerPlayer p) {
        // The singleplayer host edits without a check of the permission level; other players in
        // the world need it.
        MinecraftServer s = p.level().getServer();
        // With a null server, or a player who is not the singleplayer owner, access depends only
        // on the gamemaster permission.
        if (s != null && s.isSingleplayerOwner(p.nameAndId())) return true;
        return p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }
}
