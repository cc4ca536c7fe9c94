/*
 * Builds a paged dictionary of the item drop pool in which operators can switch items off and on
 * for everyone. open reads the player's entries from RandomItemUtil.dictionary into a map keyed by
 * item and sorts the keys once. It then registers an overview page and item pages of up to 45
 * buttons. Each icon supplier reads that shared map. Each click handler toggles the item in
 * DropTables and then rewrites the map from a fresh dictionary call, so icons built afterwards
 * show the new state while the page order stays as sorted at open.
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
import java.util.Map;
import java.util.UUID;

import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.MenuStacks;
import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.RandomItemUtil;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A paged dictionary of every item in the item drop pool: an overview page,
 * then one page per 45 items showing each item's chance per item roll and
 * its lock or disabled state.
 *
 * <p>Operator actions: a click toggles an item OFF (disabled) for everyone,
 * and a second click enables it again.
 */
public final class OneBlockItemDictionaryMenu {

    /**
     * Buttons per item page, placed from slot 0 up to slot 44.
     */
    private static final int PER_PAGE = 45;

    private OneBlockItemDictionaryMenu() {}

    public static void open(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // Insertion-ordered and shared by every page lambda and click handler; if the dictionary
        // repeats an item, the later entry wins.
        Map<Item, RandomItemUtil.ItemDictEntry> live = new LinkedHashMap<>();
        for (RandomItemUtil.ItemDictEntry e : RandomItemUtil.dictionary(player.level(), uuid)) {
            live.put(e.item(), e);
        }

        List<Item> order = new ArrayList<>(live.keySet());
        // Sorts by status rank, then by chance from highest to lowest (the negation reverses the
        // ascending order), then by display name. For example, an unlocked 5% item comes before an
        // unlocked 2% item, which comes before any locked item, and disabled items come last.
        order.sort(Comparator
                .<Item>comparingInt(it -> statusRank(live.get(it)))
                .thenComparingDouble(it -> -live.get(it).chance())
                .thenComparing(OneBlockItemDictionaryMenu::prettyName));

        // The mode is read once here, so the overview shows the mode that was active when the menu
        // opened.
        boolean custom = DropTables.customItemsActive();
        boolean op = canToggle(player);

        PagedMenuBuilder builder = CodxMenu.paged("§6§lItem Dictionary");

        builder.page("Overview", l -> {
            l.put(4, CodxMenuButton.of(() -> overviewIcon(live, custom), null));
            // Math.max keeps the "1 in N" text at 1 or more when the configured chance is zero or
            // negative.
            l.info(8, Items.BOOK, "§e§lHow to read this", new String[]{
                    "§7Item drops are a separate roll from",
                    "§7block spawns (§f1 in " + Math.max(1, itemDropChance(player))
                            + "§7 breaks).",
                    "§7Percentages are the odds §fper item roll§7.",
                    "",
                    "§7Lava/water buckets keep their own",
                    "§7bonus odds on top of the pool."});
            l.info(31, Items.LEVER, "§e§lOperators", new String[]{
                    "§7Click any item to disable it —",
                    "§7it stops dropping §ffor everyone§7.",
                    "§7Click again to re-enable.",
                    "",
                    "§7Saved to §8config/" + DropTables.path().getFileName()});
            if (op) {
                l.action(36, Items.ARROW, "§7« Back to Admin Panel",
                        click -> OneBlockAdminMenu.open(click.player()),
                        new String[]{"§7Return to §f/oneblock admin§7."});
            }
        });

        // Ceiling division: 46 items give (46 + 44) / 45 = 2 pages. An empty pool gives 0 pages,
        // so only the overview is built.
        int pageCount = (order.size() + PER_PAGE - 1) / PER_PAGE;
        for (int p = 0; p < pageCount; p++) {
            List<Item> pageItems = new ArrayList<>(order.subList(
                    p * PER_PAGE, Math.min(order.size(), (p + 1) * PER_PAGE)));
            String title = "Items " + (p + 1) + "/" + pageCount;
            builder.page(title, l -> {
                int slot = 0;
                for (Item it : pageItems) {
                    // The supplier looks the item up in live each time it runs, so it picks up
                    // entries replaced by onItemClick.
                    l.put(slot++, CodxMenuButton.of(() -> itemIcon(live.get(it)),
                            click -> onItemClick(click, it, live)));
                }
            });
        }

        builder.open(player);
    }

    /**
     * Falls back to 100 when the level reports no server, so the overview text still has a number.
     */
    private static int itemDropChance(ServerPlayer player) {
        var s = player.level().getServer();
        return s == null
                ? 100
                : StateSaverAndLoader.getServerState(s).getConfig().getItemDropChance();
    }

    /** Sort rank: what can still drop first, locked next, disabled last. */
    private static int statusRank(RandomItemUtil.ItemDictEntry e) {
        if (e.disabled()) return 2;
        return e.unlocked() ? 0 : 1;
    }

    private static void onItemClick(CodxMenuClick click, Item item,
                                    Map<Item, RandomItemUtil.ItemDictEntry> live) {
        ServerPlayer p = click.player();
        // Permission is checked again at click time because any viewer of the menu can click a
        // button.
        if (!canToggle(p)) {
            p.sendSystemMessage(Component.literal(
                    "§e[OneBlock] §7Only operators can disable or enable items."));
            return;
        }
        // The toggle's return value picks the message. Afterwards the whole dictionary is re-read
        // into live. Entries are only put, never removed, so an item missing from the new
        // dictionary keeps its old entry.
        boolean nowDisabled = DropTables.toggleItemDisabled(item);
        p.sendSystemMessage(Component.literal("§e[OneBlock] §b" + prettyName(item)
                + (nowDisabled ? " §7is now §cdisabled§7 for everyone."
                : " §7can drop again.")));
        for (RandomItemUtil.ItemDictEntry e
                : RandomItemUtil.dictionary(p.level(), p.getUUID())) {
            live.put(e.item(), e);
        }
    }

    /** Only operators (or the singleplayer host) may toggle entries. */
    private static boolean canToggle(ServerPlayer p) {
        MinecraftServer s = p.level().getServer();
        // The singleplayer host passes even without the gamemaster permission; with no server,
        // only the permission check applies.
        if (s != null && s.isSingleplayerOwner(p.nameAndId())) return true;
        return p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    private static ItemStack itemIcon(RandomItemUtil.ItemDictEntry e) {
        // An air stack would be empty, so paper is shown as the icon instead.
        Item icon = e.item() == Items.AIR ? Items.PAPER : e.item();
        String name = prettyName(e.item());
        String pct = OneBlockDictionaryMenu.formatPct(e.chance());
        String title;
        if (e.disabled()) title = "§c§m" + name + "§r §7— §cOFF";
        else if (!e.unlocked()) title = "§8" + name + " §7— locked";
        else title = "§b" + name + " §7— §e" + pct;
        List<String> lore = new ArrayList<>();
        // Locked and disabled items both read 0%, whatever chance the entry holds.
        lore.add("§7Chance per item roll: " + (e.unlocked() && !e.disabled()
                ? "§e" + pct : "§80%"));
        lore.add("§8" + BuiltInRegistries.ITEM.getKey(e.item()));
        if (e.lockReason() != null) {
            lore.add("");
            lore.add("§c" + e.lockReason());
        }
        lore.add("");
        lore.add(e.disabled()
                ? "§aClick to re-enable §8(operators)"
                : "§7Click to disable §8(operators)");
        return MenuStacks.of(icon, 1, title, lore);
    }

    private static ItemStack overviewIcon(Map<Item, RandomItemUtil.ItemDictEntry> live, boolean custom) {
        int total = live.size();
        int available = 0, disabled = 0;
        // Each entry counts once: as disabled first, otherwise as available if unlocked. The
        // remainder is shown as locked, so 120 total with 80 available and 5 disabled shows 35
        // locked.
        for (RandomItemUtil.ItemDictEntry e : live.values()) {
            if (e.disabled()) disabled++;
            else if (e.unlocked()) available++;
        }
        List<String> lore = new ArrayList<>();
        if (custom) {
            lore.add("§7Mode: §6Custom table §7(§f" + DropTables.tableName() + "§7)");
            lore.add("§7The table's item list replaces the");
            lore.add("§7whole default pool.");
        } else {
            lore.add("§7Mode: §aDefault pool");
        }
        lore.add("");
        lore.add("§7Items in pool: §e" + total);
        lore.add("§7Available to you now: §a" + available);
        lore.add("§7Still locked: §8" + (total - available - disabled));
        lore.add("§7Disabled by operators: §c" + disabled);
        return MenuStacks.of(Items.WRITABLE_BOOK, 1, "§6§lItem Dictionary", lore);
    }

    /** Snake-case registry path rendered English-style: "diamond_sword" ->
     * "Diamond Sword". */
    static String prettyName(Item item) {
        // Only the registry path is used, so the namespace is dropped. Consecutive underscores
        // give consecutive spaces.
        String path = BuiltInRegistries.ITEM
                .getKey(item).getPath();
        StringBuilder sb = new StringBuilder(path.length());
        boolean capitalize = true;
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
