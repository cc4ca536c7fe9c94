/*
 * Builds a paged chest menu that lists every block the pool can produce, with the viewing player's
 * current odds. open fetches one dictionary snapshot from RandomBlockUtil into a block-keyed map
 * and sorts its keys. It then builds an overview page and pages of block buttons whose icon and
 * click lambdas all read that one map. A permitted player's click toggles the block in DropTables
 * and refills the same map, so icons built after that show the new state. The formatting helpers
 * turn registry ids, fractions and hardness values into display text.
 */
package lynk.oneblock.config;

import codx.codxlib.api.ui.menu.CodxMenu;
import codx.codxlib.api.ui.menu.CodxMenuButton;
import codx.codxlib.api.ui.menu.CodxMenuClick;
import codx.codxlib.api.ui.menu.PagedMenuBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.MenuStacks;
import lynk.oneblock.util.RandomBlockUtil;
import lynk.oneblock.util.RandomBlockUtil.DictEntry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/**
 * A paged, categorized catalog of every block the pool can produce, showing
 * the <em>player's live odds</em>.
 *
 * <p>Because default-mode odds follow the player's break count, two players
 * may see different percentages for the same block, and the flavour text
 * explains it. Blocks still locked show {@code 0%} plus the reason they are
 * out of reach, so the dictionary doubles as a progression guide. Operators
 * may disable any block right here, which stops it spawning for everyone.
 */
public final class OneBlockDictionaryMenu {

    /**
     * Each block page fills slots 0 through 44, one block per slot.
     */
    private static final int PER_PAGE = 45;

    /** Browse groupings shown on the overview page, one category per row. */
    private static final String[][] CATEGORY_ROWS = {
            {"Structural"}, {"Midgame"}, {"Logs"}, {"Planks"}, {"Wool"},
            {"Leaves"}, {"Plants"}, {"Ores"}, {"Rare Ores"},
            {"Nether"}, {"End"}
    };

    private OneBlockDictionaryMenu() {}

    public static void open(ServerPlayer player) {
        final UUID uuid = player.getUUID();
        // The map keeps the dictionary's insertion order, and a block returned twice keeps its
        // first position but its last entry; the sort below fixes the display order anyway.
        final Map<Block, DictEntry> live = new LinkedHashMap<>();
        for (DictEntry e : RandomBlockUtil.dictionary(player.level(), uuid)) live.put(e.block(), e);

        List<Block> order = new ArrayList<>(live.keySet());
        // Keys in order are status rank, then higher chance first (negated), then fewer breaks to
        // unlock, with a negative unlockBreaks mapped to Long.MAX_VALUE so it sorts after every
        // real threshold, then display name as a stable tiebreak.
        order.sort(Comparator
                .comparingInt((Block b) -> statusRank(live.get(b)))
                .thenComparingDouble(b -> -live.get(b).chance())
                .thenComparingLong(b -> live.get(b).unlockBreaks() < 0 ? Long.MAX_VALUE : live.get(b).unlockBreaks())
                .thenComparing(OneBlockDictionaryMenu::prettyName));

        // Both flags are captured once when the menu opens; clicks re-check permission themselves,
        // so op only decides whether the back button is shown.
        final boolean custom = RandomBlockUtil.isCustomPoolActive();
        final boolean op = canToggle(player);

        PagedMenuBuilder builder = CodxMenu.paged("§6§lBlock Dictionary");
        builder.page("Overview", l -> {
            l.put(4, CodxMenuButton.of(() -> overviewIcon(live, custom), null));
            l.info(8, Items.BOOK, "§e§lHow to read this", new String[]{
                    "§7Percentages are §fyour§7 current odds —",
                    "§7they follow your break count and rise",
                    "§7as harder blocks unlock.",
                    "",
                    "§7Blocks are sorted: available first,",
                    "§7then by how soon they unlock."
            });
            // The eleven category icons take slots 18 to 28, which keeps them clear of the
            // operator note in slot 31 and the back arrow in slot 36.
            int slot = 18;
            for (String[] row : CATEGORY_ROWS) {
                String cat = row[0];
                l.put(slot++, CodxMenuButton.of(() -> categoryIcon(cat, live), null));
            }
            l.info(31, Items.LEVER, "§e§lOperators", new String[]{
                    "§7Click any block to disable it —",
                    "§7it stops spawning §ffor everyone§7 and",
                    "§7its share is spread over the rest.",
                    "§7Click again to re-enable.",
                    "",
                    "§7Saved to §8config/" + DropTables.path().getFileName()
            });
            if (op) {
                l.action(36, Items.ARROW, "§7« Back to Admin Panel",
                        click -> OneBlockAdminMenu.open(click.player()),
                        new String[]{"§7Return to §f/oneblock admin§7."});
            }
        });

        // Ceiling division: 100 blocks gives (100 + 44) / 45 = 3 pages holding 45, 45 and 10
        // blocks; an empty dictionary gives no block pages, only Overview.
        int pageCount = (order.size() + PER_PAGE - 1) / PER_PAGE;
        for (int p = 0; p < pageCount; p++) {
            // The slice is taken outside the lambda because p changes every iteration and cannot
            // be captured. It is copied into a list that belongs to this page alone.
            List<Block> pageBlocks = new ArrayList<>(order.subList(
                    p * PER_PAGE, Math.min(order.size(), (p + 1) * PER_PAGE)));
            builder.page("Blocks " + (p + 1) + "/" + pageCount, l -> {
                int slot = 0;
                // The lambdas capture the block, not its entry, so after a click refreshes the
                // map, live.get(b) returns the new entry; the block keeps its page and slot
                // because order is not re-sorted.
                for (Block b : pageBlocks) {
                    l.put(slot++, CodxMenuButton.of(() -> blockIcon(live.get(b)),
                            click -> onBlockClick(click, b, live)));
                }
            });
        }
        builder.open(player);
    }

    /** Sort order: what you can spawn, then what unlocks by breaking, then the rest, disabled last. */
    private static int statusRank(DictEntry e) {
        // Disabled is tested first, so an unlocked but disabled block still ranks 3 and sorts
        // last.
        if (e.disabled()) return 3;
        if (e.unlocked()) return 0;
        // A locked block with a non-negative unlockBreaks ranks 1; a negative value ranks 2.
        return e.unlockBreaks() >= 0 ? 1 : 2;
    }

    private static void onBlockClick(CodxMenuClick click, Block block, Map<Block, DictEntry> live) {
        ServerPlayer p = click.player();
        // The menu is the same for every viewer, so permission is checked again on each click
        // rather than trusting the op flag taken at open.
        if (!canToggle(p)) {
            p.sendSystemMessage(Component.literal("§e[OneBlock] §7Only operators can disable or enable blocks."));
            return;
        }
        // The returned value is the block's state after the toggle, and the message below uses it.
        boolean nowDisabled = DropTables.toggleDisabled(block);
        p.sendSystemMessage(Component.literal("§e[OneBlock] §b" + prettyName(block)
                + (nowDisabled ? " §7is now §cdisabled§7 for everyone."
                               : " §7can spawn again.")));
        // refresh the snapshot so the lore flips immediately
        for (DictEntry e : RandomBlockUtil.dictionary(p.level(), p.getUUID())) {
            // Only blocks present in the new dictionary are overwritten; any other key keeps its
            // earlier entry.
            live.put(e.block(), e);
        }
    }

    /** Disabling a block changes the table for everybody, so it is a moderator
     *  action: gamemaster, or the single-player host. */
    private static boolean canToggle(ServerPlayer p) {
        MinecraftServer s = p.level().getServer();
        // The server is null-checked before asking whether this player hosts the single-player
        // world; any other player needs gamemaster permission.
        if (s != null && s.isSingleplayerOwner(p.nameAndId())) return true;
        return p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    private static ItemStack blockIcon(DictEntry e) {
        Item item = e.block().asItem();
        // Blocks whose item form is AIR are shown as paper so the slot still has an icon.
        if (item == Items.AIR) item = Items.PAPER; // some blocks have no item form
        String name = prettyName(e.block());
        String pct = formatPct(e.chance());

        String title;
        // Disabled wins over locked, which wins over the normal title, matching statusRank.
        if (e.disabled()) title = "§c§m" + name + "§r §7— §cOFF";
        else if (!e.unlocked()) title = "§8" + name + " §7— locked";
        else title = "§b" + name + " §7— §e" + pct;

        List<String> lore = new ArrayList<>();
        // A locked entry always reads 0% here, whatever its chance field holds.
        lore.add("§7Chance: " + (e.unlocked() ? "§e" + pct : "§80%"));
        lore.add("§7Category: §b" + e.category());
        // A negative hardness is left off the lore.
        if (e.hardness() >= 0) lore.add("§7Hardness: §b" + formatHardness(e.hardness()));
        lore.add("§8" + BuiltInRegistries.BLOCK.getKey(e.block()));
        if (e.lockReason() != null) {
            lore.add("");
            lore.add("§c" + e.lockReason());
        }
        lore.add("");
        lore.add(e.disabled() ? "§aClick to re-enable §8(operators)" : "§7Click to disable §8(operators)");

        return MenuStacks.of(item, 1, title, lore);
    }

    private static ItemStack overviewIcon(Map<Block, DictEntry> live, boolean custom) {
        // Locked is derived rather than counted: with 100 blocks, 60 available and 5 disabled, the
        // lore shows 35 still locked.
        int total = live.size();
        int available = 0, disabled = 0;
        for (DictEntry e : live.values()) {
            if (e.disabled()) disabled++;
            else if (e.unlocked()) available++;
        }
        List<String> lore = new ArrayList<>();
        if (custom) {
            lore.add("§7Mode: §6Custom table §7(§f" + DropTables.tableName() + "§7)");
            lore.add("§7Progression gates are replaced by");
            lore.add("§7the table's own weights.");
        } else {
            lore.add("§7Mode: §aDefault progression");
        }
        lore.add("");
        lore.add("§7Blocks in pool: §e" + total);
        lore.add("§7Available to you now: §a" + available);
        lore.add("§7Still locked: §8" + (total - available - disabled));
        lore.add("§7Disabled by operators: §c" + disabled);
        return MenuStacks.of(Items.WRITABLE_BOOK, 1, "§6§lBlock Dictionary", lore);
    }

    private static ItemStack categoryIcon(String category, Map<Block, DictEntry> live) {
        // Only unlocked entries in the category add to share, so the figure is the category's
        // current slice of the player's spawns; locked ones count only towards total.
        double share = 0;
        int total = 0, available = 0;
        for (DictEntry e : live.values()) {
            if (!category.equals(e.category())) continue;
            total++;
            if (e.unlocked()) {
                available++;
                share += e.chance();
            }
        }
        List<String> lore = new ArrayList<>();
        lore.add("§7Share of all spawns: §e" + formatPct(share));
        lore.add("§7Available: §a" + available + " §7of §e" + total);
        return MenuStacks.of(categoryItem(category), 1, "§b§l" + category, lore);
    }

    private static Item categoryItem(String category) {
        // Any name without a case, including "Structural", falls to stone.
        return switch (category) {
            case "Midgame" -> Items.COBBLESTONE;
            case "Logs" -> Items.OAK_LOG;
            case "Planks" -> Items.OAK_PLANKS;
            case "Wool" -> Items.WHITE_WOOL;
            case "Leaves" -> Items.OAK_LEAVES;
            case "Plants" -> Items.POPPY;
            case "Ores" -> Items.IRON_ORE;
            case "Rare Ores" -> Items.DIAMOND_ORE;
            case "Nether" -> Items.NETHERRACK;
            case "End" -> Items.END_STONE;
            default -> Items.STONE;
        };
    }

    // ------------------------------------------------------------------------
    //  Formatting
    // ------------------------------------------------------------------------

    /** {@code "end_stone"} → {@code "End Stone"}. */
    static String prettyName(Block block) {
        // Only the registry path is used, so the namespace is dropped. Each letter after an
        // underscore is upper-cased, and the rest keep their case: "red_nether_bricks" becomes
        // "Red Nether Bricks".
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        StringBuilder sb = new StringBuilder(path.length());
        boolean capitalize = true;
        for (char c : path.toCharArray()) {
            if (c == '_') { sb.append(' '); capitalize = true; }
            else { sb.append(capitalize ? Character.toUpperCase(c) : c); capitalize = false; }
        }
        return sb.toString();
    }

    /**
     * A fraction (0–1) as a percentage, never rounding a real chance down to 0.
     */
    static String formatPct(double chance) {
        // Zero or negative gives "0%". A chance of 0.00005 is 0.005 percent, so it shows "<0.01%"
        // instead of rounding to "0.00%". A chance of 0.1234 gives "12.34%". Locale.ROOT keeps the
        // decimal point fixed.
        double pct = chance * 100.0;
        if (pct <= 0.0) return "0%";
        if (pct < 0.01) return "<0.01%";
        return String.format(Locale.ROOT, "%.2f%%", pct);
    }

    private static String formatHardness(float hardness) {
        // Whole values drop the fraction, so 3.0 shows "3". Others show one decimal, so 1.5 shows
        // "1.5".
        if (hardness == Math.floor(hardness)) return String.valueOf((int) hardness);
        return String.format(Locale.ROOT, "%.1f", hardness);
    }
}
