/*
 * Builds a paged admin menu over the drop table that DropTables holds. The first page carries an
 * overview icon, the enable toggle, a reload action, an unresolved-id report and navigation, and
 * it is followed by entry pages for blocks, items and mobs. Each entry button keeps only a list
 * index and calls DropTables.get() again on every render and click, so it never holds a config
 * object. Weight clicks go through adjustWeight, which checks canEdit again, changes the weight
 * and then calls DropTables.save(). The page count is fixed when open runs, so onReload reopens
 * the menu to rebuild the pages from the new list sizes.
 */
package lynk.oneblock.config;

import codx.codxlib.api.ui.menu.CodxMenu;
import codx.codxlib.api.ui.menu.CodxMenuButton;
import codx.codxlib.api.ui.menu.CodxMenuClick;
import codx.codxlib.api.ui.menu.PagedMenuBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.IntFunction;

import lynk.oneblock.biome.BiomeEngine;
import lynk.oneblock.drops.DropTableConfig;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.MenuStacks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/**
 * The admin's view of the custom drop table.
 *
 * <p>Weights here are live-tunable. Every weight button applies and saves
 * immediately:
 * <ul>
 *   <li>left click: weight −1 (hold shift: −5)</li>
 *   <li>right click: weight +1 (hold shift: +5)</li>
 *   <li>weight 0 is valid and means “never spawns”</li>
 * </ul>
 *
 * <p>Adding entries and the parts that can't be clicked through (per-entry
 * item stack counts, the mob friendly flag) stay in the JSON file — the
 * page-1 help and the file path are shown in-game, and
 * “Reload From File” applies hand edits.
 *
 * <p>Permission: always allowed for the singleplayer host; otherwise
 * {@link Permissions#COMMANDS_GAMEMASTER} is required.
 */
public final class OneBlockDropTableMenu {

    /** Entries per paged-menu page. */
    private static final int PER_PAGE = 45;

    /**
     * The class holds only static helpers, so the private constructor means it is never
     * instantiated.
     */
    private OneBlockDropTableMenu() {
    }

    public static void open(ServerPlayer player) {
        // This snapshot is used only to count entries for paging. Every icon and click handler
        // below calls DropTables.get() again when it runs.
        DropTableConfig cfg = DropTables.get();

        // canEdit is given to the builder as its use check, and adjustWeight calls canEdit again
        // on each weight click before anything changes.
        PagedMenuBuilder builder = CodxMenu.paged("§6§lOneBlock Drop Table")
                .canUse(OneBlockDropTableMenu::canEdit);

        // --- Page 1: overview + master switches + controls -----------------
        builder.page("Custom Table", l -> {
            // The header icon comes from a method reference rather than a finished stack, and its
            // click argument is null.
            l.put(4, CodxMenuButton.of(OneBlockDropTableMenu::overviewIcon, null));

            // The getter and setter go through DropTables.get() rather than the captured cfg, so
            // they act on whichever config is current when the toggle is read or clicked.
            l.toggle(20, Items.CONCRETE.lime(), "Custom Table Enabled",
                    () -> DropTables.get().customTableEnabled,
                    v -> {
                        // The flag is assigned before save() is called, so the save sees the new
                        // value.
                        DropTables.get().customTableEnabled = v;
                        DropTables.save();
                    },
                    "§7When on, non-empty lists below §freplace",
                    "§7the built-in pools: blocks skip all",
                    "§7progression gates, items skip bucket",
                    "§7rolls, mobs replace the wave lists.",
                    "§7Players get a warning on join.");
            // onReload re-reads the file and then reopens the whole menu. Pages built earlier are
            // not patched in place.
            l.action(22, Items.WRITABLE_BOOK, "§eReload From File",
                    OneBlockDropTableMenu::onReload,
                    "§7Re-reads §f" + fileName() + "§7 after",
                    "§7hand edits and reopens this menu.");
            // Slot 24 reports ids that did not resolve. Like the header, it is supplied by a
            // method reference and has a null click argument.
            l.put(24, CodxMenuButton.of(OneBlockDropTableMenu::unresolvedIcon, null));

            // Control cheat sheet.
            l.info(31, Items.BOOK, "§e§lHow to edit",
                    "§7Weights here: §fleft-click −1§7, §fright-click +1§7,",
                    "§7hold §fshift§7 for ±5. Weight §f0§7 = never spawns.",
                    "",
                    "§7Adding entries, item stack counts and the",
                    "§7mob §ffriendly§7 flag are set in the JSON:",
                    "§8config/" + fileName(),
                    "§7then use §eReload From File§7.");

            // Navigation.
            l.action(36, Items.ARROW, "§7« Back to Admin Panel",
                    click -> OneBlockAdminMenu.open(click.player()),
                    "§7Return to §f/oneblock admin§7.");
            // The navigation buttons use the even slots 36 to 44 and each opens another menu for
            // the clicking player.
            l.action(38, Items.GRASS_BLOCK, "§bBlock Dictionary",
                    click -> OneBlockDictionaryMenu.open(click.player()),
                    "§7Every block with its live spawn chance.");
            l.action(40, Items.ENDER_EYE, "§bItem Dictionary",
                    click -> OneBlockItemDictionaryMenu.open(click.player()),
                    "§7Every possible item drop with its odds.");
            l.action(42, Items.ZOMBIE_HEAD, "§cHostile Mob Dictionary",
                    click -> OneBlockMobDictionaryMenu.openHostile(click.player()),
                    "§7Every mob the hostile waves can spawn.");
            l.action(44, Items.EGG, "§aFriendly Mob Dictionary",
                    click -> OneBlockMobDictionaryMenu.openFriendly(click.player()),
                    "§7Every passive & aquatic visitor.");
        });

        // --- Blocks / Items / Mobs pages ------------------------------------
        // An empty part gets a single hint page instead of entry pages.
        addEntryPages(builder, "Blocks", size(cfg.blocks),
                OneBlockDropTableMenu::blockButton);
        // The order of these three calls sets the page order after page 1: Blocks, then Items,
        // then Mobs.
        addEntryPages(builder, "Items", size(cfg.items),
                OneBlockDropTableMenu::itemButton);
        addEntryPages(builder, "Mobs", size(cfg.mobs),
                OneBlockDropTableMenu::mobButton);

        // The menu is shown only after every page has been registered on the builder.
        builder.open(player);
    }

    /**
     * Always allowed for the singleplayer host; otherwise requires the gamemaster
     * permission.
     */
    private static boolean canEdit(ServerPlayer p) {
        // getServer() can return null here. In that case the singleplayer shortcut is skipped and
        // only the gamemaster permission decides.
        MinecraftServer s = p.level().getServer();
        // The singleplayer host short-circuits the permission check. A null server falls through
        // to the gamemaster check.
        if (s != null && s.isSingleplayerOwner(p.nameAndId())) return true;
        return p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * A null list counts as 0 entries. Every count in this class goes through here, so an absent
     * list shows as "empty" and gets a hint page.
     */
    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * Only the last path component is returned, for short hints. The overview icon prints the full
     * DropTables.path() instead.
     */
    private static String fileName() {
        return DropTables.path().getFileName().toString();
    }

    // =========================================================================
    // Page 1 — overview
    // =========================================================================

    /** The header icon: a snapshot of what the table holds and what's live. */
    private static ItemStack overviewIcon() {
        // The config is fetched again each time the icon is built, so the header follows toggles,
        // reloads and weight edits.
        DropTableConfig cfg = DropTables.get();
        List<String> lore = new ArrayList<>();
        lore.add("§7Table: §f" + DropTables.tableName());
        lore.add("§7Enabled: " + (cfg.customTableEnabled ? "§aYes" : "§cNo"));
        lore.add("");
        lore.add(partLine("Blocks", size(cfg.blocks), DropTables.customBlocksActive()));
        lore.add(partLine("Items", size(cfg.items), DropTables.customItemsActive()));
        // The Mobs line counts as active when either the hostile or the friendly custom mob set is
        // active.
        lore.add(partLine("Mobs", size(cfg.mobs),
                DropTables.customHostileMobsActive()
                        || DropTables.customFriendlyMobsActive()));
        // The tier line appears only when tiers exist. A separator goes before every tier except
        // the first, so two tiers read "a, b" with no trailing comma.
        if (size(cfg.tiers) > 0) {
            StringBuilder tiers = new StringBuilder();
            for (int i = 0; i < cfg.tiers.size(); i++) {
                if (i > 0) tiers.append("§7, ");
                tiers.append("§e").append(cfg.tiers.get(i));
            }
            lore.add("§7Tiers (breaks): " + tiers);
        }
        // These three counts come from DropTables and are not derived from the entry lists shown
        // here.
        lore.add("§7Disabled via dictionaries: §c"
                + DropTables.disabledCount() + "§7 blocks, §c"
                + DropTables.disabledItemCount() + "§7 items, §c"
                + DropTables.disabledMobCount() + "§7 mobs");
        lore.add("");
        lore.add("§8" + DropTables.path());
        return MenuStacks.of(Items.CHEST, 1, "§6§lCustom Drop Table", lore);
    }

    /** One status line: entry count plus whether custom mode replaces it. */
    private static String partLine(String label, int entries, boolean active) {
        // An empty count wins over the active flag: 0 entries with active=true still reads
        // "empty". The noun is singular only for exactly 1, so 1 gives "1 entry" and 3 gives "3
        // entries".
        String state = entries == 0 ? "§8empty"
                : active ? "§aACTIVE" : "§7inactive";
        return "§7" + label + ": §e" + entries + " §7entr"
                + (entries == 1 ? "y" : "ies") + " — " + state;
    }

    private static ItemStack unresolvedIcon() {
        // When the list is empty a lime success icon is returned. Otherwise at most 8 ids are
        // listed.
        List<String> bad = DropTables.unresolvedIds();
        if (bad.isEmpty()) {
            return MenuStacks.of(Items.CONCRETE.lime(), 1, "§a§lAll ids resolve",
                    List.of("§7Every id in the file exists in this",
                            "§7Minecraft version's registries."));
        }
        List<String> lore = new ArrayList<>();
        lore.add("§7These ids don't exist in this Minecraft");
        lore.add("§7version and are skipped:");
        // The loop stops at 8 entries or at the end of the list, whichever comes first.
        for (int i = 0; i < bad.size() && i < 8; i++) {
            lore.add("§c- " + bad.get(i));
        }
        // With 11 bad ids, 8 are listed, then "… and 3 more" is added, and the title reads "11
        // unresolved ids". With exactly 1 bad id the title reads "1 unresolved id".
        if (bad.size() > 8) {
            lore.add("§c… and " + (bad.size() - 8) + " more (see log)");
        }
        return MenuStacks.of(Items.CONCRETE.red(), 1,
                "§c§l" + bad.size() + " unresolved id" + (bad.size() == 1 ? "" : "s"), lore);
    }

    private static void onReload(CodxMenuClick click) {
        // The reload must run before get() is called, or the chat message would report the old
        // counts.
        DropTables.reload();
        DropTableConfig cfg = DropTables.get();
        ServerPlayer p = click.player();
        p.sendSystemMessage(Component.literal("§e[OneBlock] §7Drop table reloaded: §e"
                + size(cfg.blocks) + "§7 blocks, §e"
                + size(cfg.items) + "§7 items, §e"
                + size(cfg.mobs) + "§7 mobs."));
        // The warning is sent only when at least one id failed to resolve after the reload.
        List<String> bad = DropTables.unresolvedIds();
        if (!bad.isEmpty()) {
            p.sendSystemMessage(Component.literal("§e[OneBlock] §c"
                    + bad.size() + " id(s) did not resolve — check the Drop Table menu."));
        }
        open(p); // Re-open so the pages pick up new entry counts.
    }

    // =========================================================================
    // Entry pages (shared by blocks / items / mobs)
    // =========================================================================

    /**
     * Adds real pages for {@code count} entries, {@link #PER_PAGE} to a
     * page, each slot holding whatever {@code buttonFor.apply(index)}
     * returns — or a hint page when the part has no entries. Titles number
     * only when a part actually spills over into page 2.
     */
    private static void addEntryPages(PagedMenuBuilder builder, String label, int count,
                                      IntFunction<CodxMenuButton> buttonFor) {
        // With no entries the part gets exactly one hint page with a barrier in slot 22. The early
        // return keeps the paging loop from running with 0 pages.
        if (count == 0) {
            builder.page(label, l -> l.info(22, Items.BARRIER,
                    "§7No " + label.toLowerCase(Locale.ROOT) + " entries",
                    "§7Add entries to §f" + fileName() + "§7 (or use",
                    "§7the web generator), then §eReload From File§7."));
            return;
        }
        // This is ceiling division: 45 entries make 1 page, 46 make (46+44)/45 = 2, and 90 make 2.
        int pages = (count + PER_PAGE - 1) / PER_PAGE;
        for (int p = 0; p < pages; p++) {
            // start and end are final locals so each page lambda captures its own range. For 46
            // entries, page 2 covers index 45 only, from start 45 to end 46.
            final int start = p * PER_PAGE;
            final int end = Math.min(count, start + PER_PAGE);
            // A page number appears only when a part spans more than one page. With 46 blocks the
            // titles are "Blocks 1/2" and "Blocks 2/2", and with 10 blocks the title is just
            // "Blocks".
            String title = pages == 1 ? label : label + " " + (p + 1) + "/" + pages;
            builder.page(title, l -> {
                for (int i = start; i < end; i++) {
                    // Subtracting start puts the first entry of each page in slot 0, so every page
                    // fills slots 0 to 44 at most.
                    l.put(i - start, buttonFor.apply(i));
                }
            });
        }
    }

    // =========================================================================
    // Buttons
    // =========================================================================

    /**
     * A weighted block entry. The button re-reads its entry by index on
     * every render and every click, so a reload that shrank the list turns
     * stale buttons into a harmless "entry removed" state instead of a
     * wrong-entry edit.
     */
    private static CodxMenuButton blockButton(final int index) {
        // The first lambda builds the icon and the second handles clicks. Both look up the entry
        // again by index, so neither keeps an entry object between calls.
        return CodxMenuButton.of(
                () -> {
                    DropTableConfig.BlockEntry e =
                            entryAt(DropTables.get().blocks, index);
                    // A null entry means the index is now past the end of the list, so a
                    // placeholder is shown instead of another entry's data.
                    if (e == null) return removedIcon();
                    // The block registry decides whether the id is valid, but iconFor below looks
                    // the same id up in the item registry to choose the icon.
                    boolean ok = resolves(BuiltInRegistries.BLOCK.getOptional(parse(e.id)),
                            parse(e.id), true);
                    List<String> lore = baseLore(e.id, e.weight, ok, e.biomes);
                    lore.add(controlsLore());
                    return MenuStacks.of(
                            iconFor(e.id, ok, Items.PAPER), 1,
                            entryTitle(e.id, e.weight, ok), lore);
                },
                click -> adjustWeight(click,
                        () -> {
                            DropTableConfig.BlockEntry e =
                                    entryAt(DropTables.get().blocks, index);
                            // For an index past the end nothing is changed. adjustWeight still
                            // calls save() afterwards.
                            if (e != null) e.weight = newWeight(e.weight, click);
                        }));
    }

    private static CodxMenuButton itemButton(final int index) {
        return CodxMenuButton.of(
                () -> {
                    DropTableConfig.ItemEntry e =
                            entryAt(DropTables.get().items, index);
                    // The same stale-index placeholder is used as for blocks.
                    if (e == null) return removedIcon();
                    // Item ids are checked against the item registry, and the false flag makes
                    // resolves cast to Item.
                    boolean ok = resolves(BuiltInRegistries.ITEM.getOptional(parse(e.id)),
                            parse(e.id), false);
                    List<String> lore = baseLore(e.id, e.weight, ok, e.biomes);
                    // Min and max are ordered for display only, so minCount 5 and maxCount 2 show
                    // as "2–5" and the entry itself is not changed.
                    int lo = Math.min(e.minCount, e.maxCount);
                    int hi = Math.max(e.minCount, e.maxCount);
                    lore.add("§7Stack size: §b" + lo + "§7–§b" + hi
                            + " §8(edit in JSON)");
                    lore.add(controlsLore());
                    return MenuStacks.of(
                            iconFor(e.id, ok, Items.PAPER), 1,
                            entryTitle(e.id, e.weight, ok), lore);
                },
                click -> adjustWeight(click,
                        () -> {
                            DropTableConfig.ItemEntry e =
                                    entryAt(DropTables.get().items, index);
                            // The edit path is the same as for blocks: the entry is fetched again,
                            // changed if it still exists, and then saved.
                            if (e != null) e.weight = newWeight(e.weight, click);
                        }));
    }

    private static CodxMenuButton mobButton(final int index) {
        return CodxMenuButton.of(
                () -> {
                    DropTableConfig.MobEntry e =
                            entryAt(DropTables.get().mobs, index);
                    if (e == null) return removedIcon();
                    // Mob ids are checked inline against the entity registry because resolves only
                    // handles blocks and items. The found type's key must equal the parsed id.
                    Identifier rl = parse(e.id);
                    boolean ok = rl != null && BuiltInRegistries.ENTITY_TYPE
                            .getOptional(rl)
                            .map(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).equals(rl))
                            .orElse(false);
                    List<String> lore = baseLore(e.id, e.weight, ok, e.biomes);
                    // The friendly flag is shown but never edited here; it only picks the wave
                    // label and the fallback egg icon.
                    lore.add("§7Spawns with: " + (e.friendly ? "§afriendly waves"
                            : "§chostile waves") + " §8(edit in JSON)");
                    lore.add(controlsLore());
                    // A spawn egg is looked up only for ids that resolve. Unknown mobs always show
                    // a barrier.
                    Item icon = ok ? spawnEggFor(e.id, e.friendly) : Items.BARRIER;
                    return MenuStacks.of(icon, 1, entryTitle(e.id, e.weight, ok), lore);
                },
                click -> adjustWeight(click,
                        () -> {
                            DropTableConfig.MobEntry e =
                                    entryAt(DropTables.get().mobs, index);
                            if (e != null) e.weight = newWeight(e.weight, click);
                        }));
    }

    // =========================================================================
    // Editing core
    // =========================================================================

    /** Applies a weight mutation (permission-checked), then persists. */
    private static void adjustWeight(CodxMenuClick click, Runnable mutate) {
        // The permission is checked on every click. A failed check returns before both the
        // mutation and the save.
        if (!canEdit(click.player())) return;
        mutate.run();
        // The save runs after the mutation so it includes the new weight.
        DropTables.save();
    }

    /** Left/right click step by 1, shift by 5; weight floors at 0. */
    private static double newWeight(double current, CodxMenuClick click) {
        // The sign comes from the button and the size from shift: right gives +1, shift-right
        // gives +5, left gives −1 and shift-left gives −5.
        double delta = (click.rightClick() ? 1 : -1) * (click.shift() ? 5 : 1);
        // The result is clamped at 0. A weight of 3 with shift-left gives max(0, −2) = 0, and 0.5
        // with left gives 0.
        return Math.max(0, current + delta);
    }

    /** The live entry at {@code index}, or null once a reload removed it. */
    private static <T> T entryAt(List<T> list, int index) {
        // A null list or an index at or past the size gives null. Indices come from 0 to count−1
        // at build time, so only a list that shrank later hits this case.
        return list == null || index >= list.size() ? null : list.get(index);
    }

    private static Identifier parse(String id) {
        // A null id gives null without parsing. Otherwise tryParse yields null for a malformed id,
        // and callers treat that as unknown.
        return id == null ? null : Identifier.tryParse(id);
    }

    /** Did the id parse AND land on exactly this registry entry? */
    private static boolean resolves(Optional<?> found, Identifier rl, boolean isBlock) {
        // A present lookup is not enough on its own. The found value's registry key must equal the
        // parsed id.
        if (rl == null || found.isEmpty()) return false;
        Object value = found.get();
        // isBlock must match the registry that produced found, because the cast depends on it.
        Identifier key = isBlock ? BuiltInRegistries.BLOCK.getKey((Block) value)
                : BuiltInRegistries.ITEM.getKey((Item) value);
        return key.equals(rl);
    }

    /** A barrier for unknown ids, else the entry's own item, else the fallback. */
    private static Item iconFor(String id, boolean ok, Item fallback) {
        // Unknown ids always show a barrier, before any item lookup.
        if (!ok) return Items.BARRIER;
        Identifier rl = parse(id);
        Item item = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        // Both a missing item and AIR fall back to the given icon, so blocks with no item form get
        // paper.
        return item == null || item == Items.AIR ? fallback : item;
    }

    /**
     * The mob's {@code x_spawn_egg} item when the registry has one, else an
     * egg (friendly) or a zombie head (hostile).
     */
    private static Item spawnEggFor(String mobId, boolean friendly) {
        // The suffix goes onto the whole id, so "minecraft:cow" is looked up as
        // "minecraft:cow_spawn_egg".
        Identifier egg = parse(mobId + "_spawn_egg");
        Item item = egg == null ? null : BuiltInRegistries.ITEM.getOptional(egg).orElse(null);
        // AIR counts as not found, so it falls through to the egg or the zombie head.
        if (item != null && item != Items.AIR) return item;
        return friendly ? Items.EGG : Items.ZOMBIE_HEAD;
    }

    /**
     * The checks run in order: an unknown id gives a struck-through red name, a weight of 0 or
     * less gives a grey "off" title, and anything else shows the formatted weight.
     */
    private static String entryTitle(String id, double weight, boolean ok) {
        String name = prettyPath(id);
        if (!ok) return "§c§m" + name + "§r §7— §cunknown id";
        if (weight <= 0) return "§8" + name + " §7— §8w 0 (off)";
        return "§b" + name + " §7— §ew " + formatWeight(weight);
    }

    private static List<String> baseLore(String id, double weight, boolean ok) {
        return baseLore(id, weight, ok, null);
    }

    private static List<String> baseLore(String id, double weight, boolean ok,
                                         List<String> biomes) {
        List<String> lore = new ArrayList<>();
        // A weight of 0 or less gets the "(never spawns)" suffix, which matches the grey title
        // from entryTitle.
        lore.add("§7Weight: §e" + formatWeight(weight)
                + (weight <= 0 ? " §8(never spawns)" : ""));
        lore.add("§8" + id);
        // The biome line appears only for a non-null, non-empty list. BiomeEngine.names formats
        // it.
        if (biomes != null && !biomes.isEmpty()) {
            lore.add("§7Only in: §d" + BiomeEngine.names(biomes)
                    + " §8(edit in JSON)");
        }
        // Unknown ids get an extra red line in addition to the struck-through title.
        if (!ok) {
            lore.add("§cNot in this Minecraft version — skipped.");
        }
        return lore;
    }

    private static String controlsLore() {
        return "§7Left §f−1§7 · Right §f+1§7 · Shift §f±5";
    }

    private static ItemStack removedIcon() {
        return MenuStacks.of(Items.BARRIER, 1, "§8Entry removed",
                List.of("§7This entry no longer exists —",
                        "§7close and reopen the menu."));
    }

    /** Weights read as integers when integral: "6", "0.5". */
    private static String formatWeight(double w) {
        // Whole numbers drop the decimal, so 6.0 shows as "6". Other values get one decimal with a
        // fixed locale, so 0.5 shows as "0.5" and 0.75 as "0.8".
        if (w == Math.floor(w)) return String.valueOf((long) w);
        return String.format(Locale.ROOT, "%.1f", w);
    }

    /** "minecraft:birch_log" → "Birch Log" — display only, ids stay raw. */
    private static String prettyPath(String id) {
        // A null or blank id gives a placeholder so the title is never empty.
        if (id == null || id.isBlank()) return "(no id)";
        int colon = id.indexOf(':');
        // Everything up to and including the first colon is removed, and an id with no colon is
        // used whole.
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        StringBuilder sb = new StringBuilder(path.length());
        boolean capitalize = true;
        // Each underscore becomes a space and the next character is upper-cased, so "mod:red_sand"
        // becomes "Red Sand". All other characters keep their case.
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
}
