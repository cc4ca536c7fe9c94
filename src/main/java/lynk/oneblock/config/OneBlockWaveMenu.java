/*
 * Builds the admin menu for waves: a first page of switches and adjusters for custom waves and the
 * lock, then pages of wave definitions whose buttons change each definition's weight. Every button
 * reads and writes the shared WaveConfig from DropTables.waves() and calls DropTables.save() after
 * each change; DropTables::save is also registered as the builder's change callback. Definition
 * buttons hold only a list position and look the definition up again each time they draw or are
 * clicked. A reload re-reads the file, calls OneBlockLock.clear() and reopens the menu, which
 * rebuilds the pages.
 */
package lynk.oneblock.config;

import codx.codxlib.api.ui.menu.CodxMenu;
import codx.codxlib.api.ui.menu.CodxMenuButton;
import codx.codxlib.api.ui.menu.CodxMenuClick;
import codx.codxlib.api.ui.menu.PagedMenuBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.MenuStacks;
import lynk.oneblock.drops.WaveConfig;
import lynk.oneblock.events.OneBlockLock;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * In-game wave control: the lock-during-waves settings, reload, and weight
 * levers for the wave definitions (break ranges, biomes and mob lists are
 * edited in the JSON).
 */
public final class OneBlockWaveMenu {
    /**
     * Definition buttons per page, placed in slots 0 to 44. For example, 100 definitions give (100
     * + 44) / 45 = 3 pages holding 45, 45 and 10.
     */
    private static final int PER_PAGE = 45;

    /** Blocks cycled as the lock block ("the OneBlock turns into ..."). */
    private static final List<String> LOCK_BLOCKS = List.of(
            "minecraft:bedrock",
            "minecraft:obsidian",
            "minecraft:crying_obsidian",
            "minecraft:netherite_block",
            "minecraft:barrier"
    );

    /**
     * Static-only holder, so it is never instantiated.
     */
    private OneBlockWaveMenu() {}

    /**
     * The menu is rebuilt on each call, so the number of definition pages always matches the
     * definitions present at that moment.
     */
    public static void open(ServerPlayer player) {
        PagedMenuBuilder builder = CodxMenu.paged("§c§lOneBlock Waves")
                .canUse(OneBlockWaveMenu::canEdit)
                .onChange(DropTables::save);

        builder.page("Waves & Lock", l -> {
            // A null click handler makes this a display-only icon; its stack comes from
            // overviewIcon, which reads the current config.
            l.put(4, CodxMenuButton.of(OneBlockWaveMenu::overviewIcon, null));

            l.info(9, Items.ZOMBIE_HEAD, "§c§l⚔ Wave Definitions", new String[]{
                    "§7Which mobs come when"
            });
            // Changes the shared config in place and saves it at once, so the choice persists even
            // if the menu is closed right away.
            l.toggle(10, Items.BLAZE_POWDER, "Custom Waves",
                    () -> DropTables.waves().enabled,
                    v -> {
                        DropTables.waves().enabled = v;
                        DropTables.save();
                    },
                    new String[]{
                            "§7ON: the definitions below decide which",
                            "§7mobs spawn, how many and how much",
                            "§7warning the player gets.",
                            "§7OFF: the built-in progression pools."
                    });

            l.info(18, Items.BEDROCK, "§6§l🔒 Lock During Waves", new String[]{
                    "§7Freeze the OneBlock while a wave is out"
            });
            l.toggle(19, Items.IRON_BARS, "Lock Enabled",
                    () -> lock().enabled,
                    v -> {
                        lock().enabled = v;
                        // Turning the lock off also calls OneBlockLock.clear(); turning it on
                        // clears nothing.
                        if (!v) {
                            OneBlockLock.clear();
                        }
                        DropTables.save();
                    },
                    new String[]{
                            "§7Turns the OneBlock into an unbreakable",
                            "§7block while a wave is counting down and",
                            "§7running, so players fight instead of",
                            "§7mining straight through it."
                    });
            // Uses steps of 5 and 30 within 0 to 600; the formatter shows 0 as "until cleared"
            // instead of "0s".
            l.adjustInt(20, Items.CLOCK, "Lock Duration",
                    () -> lock().seconds,
                    v -> {
                        // The clamp keeps the value at zero or above even if a value outside the
                        // step range arrives, since 0 already means "until cleared".
                        lock().seconds = Math.max(0, v);
                        DropTables.save();
                    },
                    CodxMenuButton.Step.of(5, 30)
                            .range(0, 600)
                            .format(v -> v == 0 ? "until cleared" : v + "s"),
                    new String[]{
                            "§7How long the block stays locked.",
                            "§7§f0§7 = stay locked until the wave is",
                            "§7cleared.",
                            "§8Individual waves can override this in",
                            "§8the JSON (§flockSeconds§8)."
                    });
            // The icon is rebuilt from the current lock block, and clicking moves through
            // LOCK_BLOCKS.
            l.put(21, CodxMenuButton.of(OneBlockWaveMenu::lockBlockIcon, OneBlockWaveMenu::cycleLockBlock));
            l.toggle(22, Items.PAPER, "Lock Messages",
                    () -> lock().message,
                    v -> {
                        lock().message = v;
                        DropTables.save();
                    },
                    new String[]{
                            "§7Tell the player in chat when their",
                            "§7block locks and unlocks."
                    });

            l.info(31, Items.BOOK, "§e§lHow to edit", new String[]{
                    "§7Weights on the next pages: §fleft −1§7,",
                    "§7right §f+1§7, shift for §f±5§7.",
                    "",
                    "§7Wave mob lists, break ranges, biomes",
                    "§7and sizes are edited in",
                    "§8config/" + fileName(),
                    "§7or on the codx website, then use",
                    "§eReload From File§7."
            });

            // The back button hands the clicking player to the admin panel, not to the player who
            // first opened this menu.
            l.action(36, Items.ARROW, "§7« Back to Admin Panel",
                    click -> OneBlockAdminMenu.open(click.player()),
                    new String[]{ "§7Return to §f/oneblock admin§7." });
            l.action(38, Items.WRITABLE_BOOK, "§eReload From File",
                    OneBlockWaveMenu::onReload,
                    new String[]{
                            "§7Re-read §8config/" + fileName(),
                            "§7and reopen this menu."
                    });
        });

        // Definition pages are added after the first page, so "Waves & Lock" is always page one.
        addDefinitionPages(builder);
        builder.open(player);
    }

    // ── Overview & lock controls ────────────────────────────────────────────

    private static ItemStack overviewIcon() {
        WaveConfig cfg = DropTables.waves();
        List<String> lore = new ArrayList<>();
        lore.add("§7Custom waves: " + (cfg.enabled ? "§aon" : "§coff"));
        lore.add("§7Definitions: §e" + definitions().size());
        // Each lock() call also creates a missing lock section in the shared config.
        lore.add("§7Lock: " + (lock().enabled
                ? "§aon §7(" + (lock().seconds == 0 ? "until cleared" : lock().seconds + "s") + ")"
                : "§coff"));
        lore.add("");
        lore.add("§7A wave is chosen from the definitions");
        lore.add("§7whose break range and biome match the");
        lore.add("§7player; with none matching, the built-in");
        lore.add("§7pools are used.");
        lore.add("§8" + DropTables.path());
        return MenuStacks.of(Items.ZOMBIE_SPAWN_EGG, 1, "§c§lWave System", lore);
    }

    private static ItemStack lockBlockIcon() {
        // A null or blank block id is displayed as bedrock.
        String id = lock().block == null || lock().block.isBlank() ? "minecraft:bedrock" : lock().block;
        // Ids that lookupBlock cannot resolve are shown in red with a warning, but the stored
        // value is left as it is.
        boolean ok = DropTables.lookupBlock(id) != null;
        List<String> lore = new ArrayList<>();
        lore.add("§7The block the OneBlock turns into");
        lore.add("§7while it is locked.");
        lore.add("");
        lore.add("§7Current: " + (ok ? "§f" : "§c") + id);
        if (!ok) {
            lore.add("§cUnknown id — bedrock is used instead.");
        }
        lore.add("§7Click for the next block, right-click");
        lore.add("§7for the previous one. Any block id can");
        lore.add("§7be set in the JSON.");
        // prettyPath turns "minecraft:crying_obsidian" into "Crying Obsidian"; iconFor shows
        // bedrock when the id is not an item.
        return MenuStacks.of(iconFor(id), 1, "§6§lLock Block: §f" + prettyPath(id), lore);
    }

    private static void cycleLockBlock(CodxMenuClick click) {
        // The click handler checks permission again on its own rather than relying only on the
        // menu's canUse check.
        if (!canEdit(click.player())) {
            return;
        }
        WaveConfig.Lock lock = lock();
        String current = lock.block == null ? "" : lock.block;
        // An id not in LOCK_BLOCKS gives index -1, which is treated as position 0 (bedrock). A
        // left-click from there moves to obsidian, and a right-click to barrier.
        int index = LOCK_BLOCKS.indexOf(current);
        // floorMod wraps in both directions: a right-click at index 0 gives floorMod(-1, 5) = 4
        // (barrier), and a left-click at index 4 gives 0.
        int next = Math.floorMod((index < 0 ? 0 : index) + (click.rightClick() ? -1 : 1), LOCK_BLOCKS.size());
        lock.block = LOCK_BLOCKS.get(next);
        DropTables.save();
    }

    private static void onReload(CodxMenuClick click) {
        // The file is re-read before the locks are cleared and the count is reported, so the
        // message shows the new definition count.
        DropTables.reload();
        OneBlockLock.clear();
        click.player().sendSystemMessage(Component.literal(
                "§e[OneBlock] §7Reloaded §f" + fileName() + "§7 — §e" + definitions().size() + "§7 wave definition(s)."));
        // Reopening builds a new menu, so pages added or removed by the reload appear.
        open(click.player());
    }

    // ── Wave definition pages ───────────────────────────────────────────────

    private static void addDefinitionPages(PagedMenuBuilder builder) {
        List<WaveConfig.Definition> list = definitions();
        // With no definitions, one info page stands in for the list so the menu still has a second
        // page.
        if (list.isEmpty()) {
            builder.page("Definitions", l -> l.info(22, Items.BARRIER, "§7No wave definitions", new String[]{
                    "§7Without any, waves use the built-in",
                    "§7progression pools (or the custom drop",
                    "§7table's mob lists).",
                    "",
                    "§7Add them to §f" + fileName() + "§7 or use",
                    "§7the codx website, then §eReload From File§7."
            }));
            return;
        }

        // Ceiling division, so a partial last page is kept; 45 definitions give 1 page and 46 give
        // 2.
        int pages = (list.size() + PER_PAGE - 1) / PER_PAGE;
        for (int p = 0; p < pages; p++) {
            // Final copies so the page lambda captures this page's bounds, not the loop variable.
            final int start = p * PER_PAGE;
            final int end = Math.min(list.size(), start + PER_PAGE);
            final String title = pages == 1 ? "Definitions" : "Definitions " + (p + 1) + "/" + pages;
            builder.page(title, l -> {
                for (int i = start; i < end; i++) {
                    // The button receives the position in the full list, while the slot is
                    // relative to the page.
                    l.put(i - start, definitionButton(i));
                }
            });
        }
    }

    private static CodxMenuButton definitionButton(int index) {
        return CodxMenuButton.of(() -> {
            // The definition is looked up by position on every draw. If a reload shortened the
            // list, a placeholder is shown instead of a stale definition.
            WaveConfig.Definition d = definitionAt(index);
            if (d == null) {
                return MenuStacks.of(Items.BARRIER, 1, "§8Definition removed", List.of(
                        "§7Close and reopen the menu."
                ));
            }
            return MenuStacks.of(iconForDefinition(d), 1, title(d), lore(d));
        }, click -> {
            if (!canEdit(click.player())) {
                return;
            }
            WaveConfig.Definition d = definitionAt(index);
            if (d == null) {
                return;
            }
            // Right adds and left subtracts, and shift multiplies the step by 5. For example, a
            // weight of 3 with shift-left gives -2, which the next line clamps to 0.
            double delta = (click.rightClick() ? 1 : -1) * (click.shift() ? 5 : 1);
            d.weight = Math.max(0, d.weight + delta);
            DropTables.save();
        });
    }

    private static String title(WaveConfig.Definition d) {
        String name = d.name == null || d.name.isBlank() ? "Wave" : d.name;
        // A weight of zero or less is greyed out, because such a definition is marked as never
        // drawn.
        if (d.weight <= 0) {
            return "§8" + name + " §7— §8w 0 (never drawn)";
        }
        return "§c" + name + " §7— §ew " + formatWeight(d.weight);
    }

    private static List<String> lore(WaveConfig.Definition d) {
        List<String> lore = new ArrayList<>();
        // A null toBreaks means the range has no upper end and is shown as "∞".
        lore.add("§7Breaks: §e" + d.fromBreaks + "§7–§e" + (d.toBreaks == null ? "∞" : d.toBreaks));
        lore.add("§7Biomes: " + (d.biomes == null || d.biomes.isEmpty()
                ? "§8any"
                : "§b" + String.join("§7, §b", d.biomes)));
        lore.add("§7Chance weight: §e" + formatWeight(d.weight)
                + (d.weight <= 0 ? " §8(never drawn)" : ""));
        int hostile = 0;
        int friendly = 0;
        // Null mob entries are skipped and counted as neither hostile nor friendly.
        if (d.mobs != null) {
            for (WaveConfig.Mob m : d.mobs) {
                if (m == null) {
                    continue;
                }
                if (m.friendly) {
                    friendly++;
                } else {
                    hostile++;
                }
            }
        }
        lore.add("§7Mobs: §c" + hostile + " hostile§7, §a" + friendly + " friendly"
                + (hostile + friendly == 0 ? " §8(normal pool)" : ""));
        // A missing minSize is shown as 1, and a missing maxSize falls back to minSize. So min 3
        // with no max reads "3–3", and max 5 with no min reads "1–5".
        lore.add("§7Size: " + (d.minSize == null && d.maxSize == null
                ? "§8global setting"
                : "§e" + (d.minSize == null ? 1 : d.minSize) + "§7–§e" + (d.maxSize == null ? d.minSize : d.maxSize)));
        if (d.scalePer1000 != null) {
            lore.add("§7Scaling: §e+" + d.scalePer1000 + "§7 per 1000 breaks");
        }
        lore.add("§7Countdown: " + (d.countdownBreaks == null
                ? "§8global setting"
                : "§e" + d.countdownBreaks + "§7 breaks"));
        // A null value defers to the lock section; 0 is shown as "until cleared", matching the
        // menu's lock-duration meaning.
        lore.add("§7Lock: " + (d.lockSeconds == null
                ? "§8section setting"
                : d.lockSeconds == 0 ? "§euntil cleared" : "§e" + d.lockSeconds + "s"));
        // The lore is still built when custom waves are off, with a note that the definition is
        // not used.
        if (!DropTables.waves().enabled) {
            lore.add("§6⚠ Custom waves are off — not used.");
        }
        lore.add("");
        lore.add("§7Left §f−1§7 · Right §f+1§7 · Shift §f±5");
        return lore;
    }

    /** Icon from the definition's first valid mob egg; a head otherwise. */
    private static Item iconForDefinition(WaveConfig.Definition d) {
        if (d.mobs != null) {
            for (WaveConfig.Mob m : d.mobs) {
                if (m == null || m.id == null || m.id.isBlank()) {
                    continue;
                }
                // Appends "_spawn_egg" to the mob id, so "minecraft:zombie" looks up
                // "minecraft:zombie_spawn_egg". Ids that do not parse give null and are skipped.
                Identifier egg = Identifier.tryParse(m.id + "_spawn_egg");
                Item item = egg == null ? null : BuiltInRegistries.ITEM.getOptional(egg).orElse(null);
                // Air is rejected as well as a missing entry, so mobs without an egg item fall
                // through to the next mob.
                if (item != null && item != Items.AIR) {
                    return item;
                }
            }
        }
        return Items.ZOMBIE_HEAD;
    }

    // ── Data plumbing ───────────────────────────────────────────────────────

    /** Guarantees a lock section on the shared model and returns it. */
    private static WaveConfig.Lock lock() {
        // This creates a missing lock section in memory but does not save it; the next save writes
        // it.
        WaveConfig cfg = DropTables.waves();
        if (cfg.lock == null) {
            cfg.lock = new WaveConfig.Lock();
        }
        return cfg.lock;
    }

    /** The non-null definitions, in file order. */
    private static List<WaveConfig.Definition> definitions() {
        // A new filtered list is built on each call, so positions count only non-null definitions,
        // and the button positions use the same numbering.
        List<WaveConfig.Definition> out = new ArrayList<>();
        List<WaveConfig.Definition> src = DropTables.waves().definitions;
        if (src != null) {
            for (WaveConfig.Definition d : src) {
                if (d != null) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    private static WaveConfig.Definition definitionAt(int index) {
        List<WaveConfig.Definition> list = definitions();
        // A position past the end, for example after a reload removed definitions, returns null.
        return index < list.size() ? list.get(index) : null;
    }

    private static Item iconFor(String id) {
        // An id that does not parse, or names no item, shows bedrock as the icon.
        Identifier rl = Identifier.tryParse(id);
        Item item = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        return item == null || item == Items.AIR ? Items.BEDROCK : item;
    }

    private static String formatWeight(double w) {
        // Whole weights are printed without decimals (5.0 becomes "5"); others get one decimal
        // with a dot regardless of locale (2.5 stays "2.5").
        return w == Math.floor(w) ? String.valueOf((long) w) : String.format(Locale.ROOT, "%.1f", w);
    }

    private static String prettyPath(String id) {
        if (id == null || id.isBlank()) {
            return "(none)";
        }
        // The namespace before the first colon is dropped, and an id without a colon is used
        // whole.
        int colon = id.indexOf(':');
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        StringBuilder sb = new StringBuilder(path.length());
        boolean capitalize = true;
        // Each underscore becomes a space and capitalises the next character; other characters
        // keep their case.
        for (char c : path.toCharArray()) {
            if (c == '_') {
                sb.append(' ');
                capitalize = true;
            } else {
                sb.append(capitalize ? Character.toUpperCase(c) : c);
                capitalize = false;
            }
        }
        return sb.toString();
    }

    private static String fileName() {
        // Only the file name is returned, without its directories, for the menu and chat text.
        return DropTables.path().getFileName().toString();
    }

    /** Always for the single-player host; otherwise needs game-master permission. */
    static boolean canEdit(ServerPlayer p) {
        // Package-private, so other classes in this package can use the same check.
        MinecraftServer s = p.level().getServer();
        if (s != null && s.isSingleplayerOwner(p.nameAndId())) {
            return true;
        }
        return p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }
}
