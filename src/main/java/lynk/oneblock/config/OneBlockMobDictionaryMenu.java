/*
 * Builds the hostile and friendly mob dictionaries as paged menus in which operators can switch
 * mobs off and on for everyone. buildRows turns the current pool into Row values from one of three
 * sources. These are a custom table's weighted entries, gated by break count and biome; the
 * default hostile wave pools; or the default friendly land and aquatic pools. open keys the rows
 * by entity type in a map. Every page's icon supplier reads that map, and every click handler
 * rebuilds it through buildRows after toggling. Later icons therefore show the new state while the
 * page order stays as first built.
 */
package lynk.oneblock.config;

import codx.codxlib.api.ui.menu.CodxMenu;
import codx.codxlib.api.ui.menu.CodxMenuButton;
import codx.codxlib.api.ui.menu.CodxMenuClick;
import codx.codxlib.api.ui.menu.PagedMenuBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lynk.oneblock.biome.BiomeEngine;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.drops.MenuStacks;
import lynk.oneblock.events.FriendlySpawn;
import lynk.oneblock.events.MobSpawn;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The mob dictionaries — {@link #openHostile} (wave pools) and
 * {@link #openFriendly} (passive landings + aquatics). An overview page and
 * paged mob pages, with percentages as the share the custom/default pool
 * assigns to each mob.
 *
 * <p>Operator actions: a click toggles a mob OFF (disabled) for everyone,
 * and a second click enables it again.
 */
public final class OneBlockMobDictionaryMenu {

    private static final int PER_PAGE = 45;

    private OneBlockMobDictionaryMenu() {}

    /**
     * One rendered mob. chance is a fraction of its own pool, between 0 and 1, and note is null
     * when there is nothing extra to show. Each source sets disabled and unlocked separately.
     */
    private record Row(EntityType<?> type, double chance, boolean disabled,
                       boolean unlocked, String category, String note) {}

    public static void openHostile(ServerPlayer player) {
        open(player, true);
    }

    public static void openFriendly(ServerPlayer player) {
        open(player, false);
    }

    private static void open(ServerPlayer player, boolean hostile) {
        Map<EntityType<?>, Row> live = new LinkedHashMap<>();
        for (Row r : buildRows(player, hostile)) live.put(r.type(), r);

        // Rows keep the order in which buildRows produced them; unlike the item dictionary,
        // nothing is sorted here.
        List<EntityType<?>> order = new ArrayList<>(live.keySet());
        boolean op = canToggle(player);

        PagedMenuBuilder builder = CodxMenu.paged(hostile ? "§6§lHostile Mob Dictionary" : "§6§lFriendly Mob Dictionary");

        builder.page("Overview", l -> {
            l.put(4, CodxMenuButton.of(() -> overviewIcon(live, hostile), null));
            if (hostile) {
                l.info(8, Items.BOOK, "§e§lHow to read this", new String[]{
                        "§7Hostile waves pick evenly from the",
                        "§7unlocked pool. Harder mobs join at",
                        "§f" + String.format("%,d", 2500L) + "§7 total breaks.",
                        "",
                        "§7A custom table replaces this pool",
                        "§7with its own weighted list."});
            } else {
                l.info(8, Items.BOOK, "§e§lHow to read this", new String[]{
                        "§7Land visitors are weighted by the",
                        "§7Animal Spawn Control categories.",
                        "§7Aquatic mobs are a separate pool that",
                        "§7needs a §b3×3 water pool§7 at island level.",
                        "",
                        "§7A custom table replaces both pools."});
            }
            l.info(31, Items.LEVER, "§e§lOperators", new String[]{
                    "§7Click any mob to disable it —",
                    "§7it stops spawning §ffor everyone§7.",
                    "§7Click again to re-enable.",
                    "",
                    "§7Saved to §8config/" + DropTables.path().getFileName()});
            if (op) {
                l.action(36, Items.ARROW, "§7« Back to Admin Panel",
                        click -> OneBlockAdminMenu.open(click.player()),
                        new String[]{"§7Return to §f/oneblock admin§7."});
            }
        });

        // Math.max keeps at least one mob page, so an empty pool still shows an empty "Mobs" page.
        // 90 mobs give two pages titled "Mobs 1/2" and "Mobs 2/2".
        int pageCount = Math.max(1, (order.size() + PER_PAGE - 1) / PER_PAGE);
        for (int p = 0; p < pageCount; p++) {
            List<EntityType<?>> pageMobs = new ArrayList<>(order.subList(
                    p * PER_PAGE, Math.min(order.size(), (p + 1) * PER_PAGE)));
            String title = pageCount == 1 ? "Mobs" : "Mobs " + (p + 1) + "/" + pageCount;
            builder.page(title, l -> {
                int slot = 0;
                for (EntityType<?> t : pageMobs) {
                    // Reads live each time it runs, so the icon reflects rows rebuilt by
                    // onMobClick.
                    l.put(slot++, CodxMenuButton.of(() -> mobIcon(live.get(t), hostile),
                            click -> onMobClick(click, t, live, hostile)));
                }
            });
        }

        builder.open(player);
    }

    /**
     * Per-type weights for the spawn path at the given state — entries the
     * progress/biome gate filters out are kept at weight 0 (they cannot spawn
     * right now). Only the SHARE among enabled, spawnable entries matters for
     * reading the dictionary.
     */
    private static Map<EntityType<?>, Double> mobWeights(
            List<DropTables.ResolvedMob> entries, long playerBreaks, String activeBiome) {
        // Key order follows the first appearance of each type in entries.
        Map<EntityType<?>, Double> weights = new LinkedHashMap<>();
        for (DropTables.ResolvedMob m : entries) {
            if (m.minBreaks() <= playerBreaks
                    && DropTables.biomeAllows(m.biomes(), activeBiome)) {
                // Weights for a repeated type add up. With zombie at weight 2 needing 0 breaks and
                // zombie at weight 3 needing 500, the zombie weight is 2.0 at 100 breaks and 5.0
                // at 500. An entry gated at 0 earlier still lets later passing entries merge onto
                // it.
                weights.merge(m.type(), m.weight(), Double::sum);
            } else {
                // Preserve the key (at 0) so callers can still render locks.
                weights.putIfAbsent(m.type(), 0.0);
            }
        }
        return weights;
    }

    /**
     * Disabled types are left out of the denominator, so switching one off raises the share of the
     * rest.
     */
    private static double totalEnabled(Map<EntityType<?>, Double> weights) {
        double total = 0;
        for (Map.Entry<EntityType<?>, Double> e : weights.entrySet()) {
            if (!DropTables.isMobDisabled(e.getKey())) total += e.getValue();
        }
        return total;
    }

    /**
     * The rows the menu renders: under the custom table the weighted entries;
     * on default hostile pools the early and late wave pools; on default
     * friendly pools the land weight shares plus the aquatic pool. Disabled
     * mobs show as disabled everywhere.
     */
    private static List<Row> buildRows(ServerPlayer player, boolean hostile) {
        MinecraftServer server = player.level().getServer();
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);

        boolean custom = hostile ? DropTables.customHostileMobsActive()
                : DropTables.customFriendlyMobsActive();
        if (custom) {
            long playerBreaks = state.getPlayerBlockBreaks(player.getUUID());
            String activeBiome = BiomeEngine.activeId(player.level(), player.getUUID());
            List<DropTables.ResolvedMob> entries = hostile
                    ? DropTables.customHostileMobs()
                    : DropTables.customFriendlyMobs();
            Map<EntityType<?>, Double> weights =
                    mobWeights(entries, playerBreaks, activeBiome);
            double totalEnabled = totalEnabled(weights);
            // Nothing can spawn in the active biome: fall back to ignoring the biome filter.
            if (totalEnabled <= 0 && activeBiome != null) {
                // Clearing activeBiome here also changes the biome test used for the row notes
                // below, so notes match the weights actually shown.
                activeBiome = null;
                weights = mobWeights(entries, playerBreaks, null);
                totalEnabled = totalEnabled(weights);
            }

            // Earliest unlock and biome restrictions per type, for the row notes.
            Map<EntityType<?>, Long> minBreaks = new LinkedHashMap<>();
            Map<EntityType<?>, List<String>> otherBiomes = new LinkedHashMap<>();
            for (DropTables.ResolvedMob m : entries) {
                // Keeps the smallest minBreaks per type, so a type shows as locked only until its
                // earliest entry unlocks.
                minBreaks.merge(m.type(), m.minBreaks(), Math::min);
                if (!DropTables.biomeAllows(m.biomes(), activeBiome)) {
                    // Only the first rejected entry's biome list is kept for the "Only in" note.
                    otherBiomes.putIfAbsent(m.type(), m.biomes());
                }
            }

            List<Row> rows = new ArrayList<>();
            for (Map.Entry<EntityType<?>, Double> e : weights.entrySet()) {
                boolean off = DropTables.isMobDisabled(e.getKey());
                // minBreaks.get cannot return null here, because weights and minBreaks are both
                // keyed from the same entries.
                boolean locked = !off && minBreaks.get(e.getKey()) > playerBreaks;
                // A biome lock needs weight 0, no break lock, and at least one entry rejected by
                // the biome test. A break lock takes priority over it in both the flag and the
                // note.
                boolean biomeLocked = !off && !locked && e.getValue() <= 0
                        && otherBiomes.containsKey(e.getKey());
                // Example: enabled weights of zombie 2 and skeleton 6 give totalEnabled 8, so
                // zombie shows 0.25 and skeleton 0.75. Locked, biome-locked and disabled rows show
                // 0.
                double chance = (off || locked || biomeLocked || totalEnabled <= 0)
                        ? 0.0 : e.getValue() / totalEnabled;
                String note = locked
                        ? "Unlocks at " + String.format("%,d", minBreaks.get(e.getKey()))
                                + " total breaks"
                        : biomeLocked
                                ? "Only in " + BiomeEngine
                                        .names(otherBiomes.get(e.getKey()))
                        : null;
                rows.add(new Row(e.getKey(), chance, off, !off && !locked && !biomeLocked,
                        "Custom table", note));
            }
            return rows;
        }

        if (hostile) {
            long breaks = state.getPlayerBlockBreaks(player.getUUID());
            // current is the pool at the player's break count, and all is the pool at 2500 breaks.
            // Rows are listed from all, and types outside current are marked as late waves with a
            // note.
            List<EntityType<?>> current = MobSpawn.defaultPoolFor(breaks);
            List<EntityType<?>> all = MobSpawn.defaultPoolFor(2500L);
            long enabledCount = current.stream().filter(t -> !DropTables.isMobDisabled(t)).count();
            // Waves pick evenly, so each enabled type in current gets the same share. Four types
            // with one disabled give 1/3 each, and if all are disabled every share is 0.
            double per = enabledCount > 0 ? 1.0 / enabledCount : 0;
            List<Row> rows = new ArrayList<>();
            for (EntityType<?> t : all) {
                boolean off = DropTables.isMobDisabled(t);
                boolean unlocked = current.contains(t);
                // A disabled type can still be flagged unlocked here; only its chance drops to 0.
                double chance = (unlocked && !off) ? per : 0;
                String category = unlocked ? "Early waves" : "Late waves";
                String note = unlocked ? null : "Joins waves at "
                        + String.format("%,d", 2500L) + " total breaks";
                rows.add(new Row(t, chance, off, unlocked, category, note));
            }
            return rows;
        }

        // Friendly: land visitors by weight share + the aquatic pool.
        List<FriendlySpawn.PassiveEntry> land = FriendlySpawn.passiveEntries(
                state.getConfig());
        // Land shares divide by the summed weight of the enabled land entries. Weights of 10, 10
        // and 20 give 25%, 25% and 50%.
        double landTotal = 0;
        for (FriendlySpawn.PassiveEntry e : land) {
            if (!DropTables.isMobDisabled(e.type())) landTotal += e.weight();
        }
        List<Row> rows = new ArrayList<>();
        for (FriendlySpawn.PassiveEntry e : land) {
            boolean off = DropTables.isMobDisabled(e.type());
            double chance = (off || landTotal <= 0) ? 0 : e.weight() / landTotal;
            // Default land rows are always unlocked; disabling is the only thing that sets their
            // share to 0.
            rows.add(new Row(e.type(), chance, off, true, e.category(), null));
        }
        List<EntityType<?>> aquatic = FriendlySpawn.aquaticTypes();
        long aquaticEnabled = aquatic.stream().filter(t -> !DropTables.isMobDisabled(t)).count();
        // Aquatic mobs form a separate even split, independent of the land shares. Three aquatic
        // types with none disabled give 1/3 each.
        double aquaticPer = aquaticEnabled > 0 ? 1.0 / aquaticEnabled : 0;
        for (EntityType<?> t : aquatic) {
            boolean off = DropTables.isMobDisabled(t);
            rows.add(new Row(t, off ? 0 : aquaticPer, off, true, "Aquatic",
                    "Needs a 3×3 water pool at island level"));
        }
        return rows;
    }

    private static void onMobClick(CodxMenuClick click, EntityType<?> type,
                                   Map<EntityType<?>, Row> live, boolean hostile) {
        ServerPlayer p = click.player();
        if (!canToggle(p)) {
            p.sendSystemMessage(Component.literal(
                    "§e[OneBlock] §7Only operators can disable or enable mobs."));
            return;
        }
        boolean nowDisabled = DropTables.toggleMobDisabled(type);
        p.sendSystemMessage(Component.literal("§e[OneBlock] §b" + prettyName(type)
                + (nowDisabled ? " §7is now §cdisabled§7 for everyone."
                : " §7can spawn again.")));
        // Every row is rebuilt, not just the clicked one, because toggling a mob changes the
        // denominator for every other share. Rows are put, never removed, and the page order is
        // unchanged.
        for (Row r : buildRows(p, hostile)) live.put(r.type(), r);
    }

    /** Only operators (or the singleplayer host) may toggle entries. */
    private static boolean canToggle(ServerPlayer p) {
        MinecraftServer s = p.level().getServer();
        // The singleplayer host passes even without the gamemaster permission; with no server,
        // only the permission check applies.
        if (s != null && s.isSingleplayerOwner(p.nameAndId())) return true;
        return p.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    private static ItemStack mobIcon(Row r, boolean hostile) {
        String name = prettyName(r.type());
        String pct = OneBlockDictionaryMenu.formatPct(r.chance());
        String title;
        if (r.disabled()) title = "§c§m" + name + "§r §7— §cOFF";
        else if (!r.unlocked()) title = "§8" + name + " §7— locked";
        else title = "§b" + name + " §7— §e" + pct;
        List<String> lore = new ArrayList<>();
        // Rows that are locked or disabled read 0%, whatever chance they hold.
        lore.add("§7Share of its pool: " + ((r.unlocked() && !r.disabled())
                ? "§e" + pct : "§80%"));
        lore.add("§7Category: §b" + r.category());
        lore.add("§8" + BuiltInRegistries.ENTITY_TYPE.getKey(r.type()));
        if (r.note() != null) {
            lore.add("");
            // Notes on rows that can spawn are shown in blue, and notes explaining a lock in red.
            lore.add((r.unlocked() ? "§b" : "§c") + r.note());
        }
        lore.add("");
        lore.add(r.disabled()
                ? "§aClick to re-enable §8(operators)"
                : "§7Click to disable §8(operators)");
        return MenuStacks.of(spawnEggFor(r.type(), hostile), 1, title, lore);
    }

    private static ItemStack overviewIcon(Map<EntityType<?>, Row> live, boolean hostile) {
        int total = live.size();
        int available = 0, disabled = 0;
        // Each row counts once: as disabled first, otherwise as spawning if unlocked, with the
        // remainder reported as locked.
        for (Row r : live.values()) {
            if (r.disabled()) disabled++;
            else if (r.unlocked()) available++;
        }
        boolean custom = hostile ? DropTables.customHostileMobsActive()
                : DropTables.customFriendlyMobsActive();
        List<String> lore = new ArrayList<>();
        if (custom) {
            lore.add("§7Mode: §6Custom table §7(§f" + DropTables.tableName() + "§7)");
        } else {
            lore.add("§7Mode: §aDefault pools");
        }
        lore.add("");
        lore.add("§7Mobs in pool: §e" + total);
        lore.add("§7Spawning now: §a" + available);
        // The locked line is omitted when nothing is locked, as on the default friendly pools,
        // where every row is unlocked.
        if (total - available - disabled > 0) {
            lore.add("§7Still locked: §8" + (total - available - disabled));
        }
        lore.add("§7Disabled by operators: §c" + disabled);
        return MenuStacks.of(Items.WRITABLE_BOOK, 1,
                hostile ? "§6§lHostile Mob Dictionary" : "§6§lFriendly Mob Dictionary", lore);
    }

    /** The mob's item for icons: its spawn egg when one is registered,
     * else a neutral per-category stand-in. */
    private static Item spawnEggFor(EntityType<?> type, boolean hostile) {
        // Derives the egg id from the entity id, so minecraft:cave_spider becomes
        // minecraft:cave_spider_spawn_egg.
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        Identifier egg = Identifier.tryParse(
                key.getNamespace() + ":" + key.getPath() + "_spawn_egg");
        Item item = egg == null ? null
                : BuiltInRegistries.ITEM
                        .getOptional(egg).orElse(null);
        if (item != null && item != Items.AIR) return item;
        return hostile ? Items.ZOMBIE_HEAD : Items.EGG;
    }

    /** Snake-case registry path rendered English-style: "zombie" -> "Zombie",
     * "cave_spider" -> "Cave Spider". */
    private static String prettyName(EntityType<?> type) {
        // Only the registry path is used, so the namespace is dropped. Each character after an
        // underscore is capitalised.
        String path = BuiltInRegistries.ENTITY_TYPE
                .getKey(type).getPath();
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
