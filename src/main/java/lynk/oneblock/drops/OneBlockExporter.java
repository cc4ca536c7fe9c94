package lynk.oneblock.drops;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lynk.oneblock.persit.StateSaverAndLoader;
import lynk.oneblock.util.RandomBlockUtil;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/** Fills the drop table's blocks/items/mobs lists with every id this server knows about (so the file shows the
 *  choices), and snapshots the current settings + player data into the one JSON file ({@link DropTables#path()}). */
public final class OneBlockExporter {
    /**
     * Static-only holder; instances are never created.
     */
    private OneBlockExporter() {}

    /**
     * Every count is the list size after the export, not the number just added. For example, 5
     * existing blocks plus 20 new ones gives blocks = 25.
     */
    public record Result(int blocks, int items, int mobs, int players, Path path) {}

    /** Discover every block/item/mob behind {@code server}, append the ones not already in the drop table, refresh
     *  the settings snapshot and re-save the one file. Existing entries (and their hand-set weights) are kept. */
    public static Result export(MinecraftServer server) {
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
        OneBlockFileConfig file = DropTables.file();
        DropTableConfig table = DropTables.get();

        // Blocks. Only blocks RandomBlockUtil considers spawnable are adopted. Anything already in the table is left
        // untouched; the new entries are appended sorted by id.
        Set<String> haveBlocks = new HashSet<>();
        // Null entries and entries without an id stay in the list but block nothing, so their ids
        // can be appended again.
        for (DropTableConfig.BlockEntry b : table.blocks) if (b != null && b.id != null) haveBlocks.add(b.id);
        List<String> nb = new ArrayList<>();
        for (Block b : BuiltInRegistries.BLOCK) {
            if (b.defaultBlockState().isAir()) continue;
            if (!RandomBlockUtil.isSpawnableBlock(b)) continue;
            String bid = BuiltInRegistries.BLOCK.getKey(b).toString();
            if (!haveBlocks.contains(bid)) nb.add(bid);
        }
        // Only the new ids are sorted. Existing entries keep their order and stay ahead of the
        // appended block.
        nb.sort(String::compareTo);
        // New blocks get weight 10.0, matching the new item and mob entries.
        for (String bid : nb) table.blocks.add(new DropTableConfig.BlockEntry(bid, 10.0));

        // Items
        Set<String> haveItems = new HashSet<>();
        for (DropTableConfig.ItemEntry it : table.items) if (it != null && it.id != null) haveItems.add(it.id);
        List<String> ni = new ArrayList<>();
        for (Item it : BuiltInRegistries.ITEM) {
            if (it == Items.AIR) continue;
            String iid = BuiltInRegistries.ITEM.getKey(it).toString();
            if (!haveItems.contains(iid)) ni.add(iid);
        }
        ni.sort(String::compareTo);
        // New items get weight 10.0 and a count of exactly 1 (min 1, max 1).
        for (String iid : ni) table.items.add(new DropTableConfig.ItemEntry(iid, 10.0, 1, 1));

        // Mobs
        Set<String> haveMobs = new HashSet<>();
        for (DropTableConfig.MobEntry m : table.mobs) if (m != null && m.id != null) haveMobs.add(m.id);
        List<DropTableConfig.MobEntry> nm = new ArrayList<>();
        // The overworld only serves as the level the probe entities are created in.
        ServerLevel level = server.overworld();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            String mid = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            // Ids already in the table are skipped before classify, so their entities are never
            // built.
            if (haveMobs.contains(mid)) continue;
            Boolean friendly = classify(type, level);
            if (friendly == null) continue; // not a living mob we can spawn (projectiles, items, blocks, …)
            nm.add(new DropTableConfig.MobEntry(mid, 10.0, friendly));
        }
        nm.sort((a, b) -> a.id.compareTo(b.id));
        table.mobs.addAll(nm);

        // Settings + players snapshot
        file.settings = OneBlockSettings.fromConfig(state.getConfig());
        // Rebuilt from scratch, so players gone from the saved state drop out of the snapshot.
        file.players.clear();
        for (Map.Entry<UUID, StateSaverAndLoader.PlayerStats> e : state.getAllPlayerStats().entrySet()) {
            StateSaverAndLoader.PlayerStats s = e.getValue();
            OneBlockFileConfig.PlayerSnapshot snap = new OneBlockFileConfig.PlayerSnapshot();
            snap.uuid = e.getKey().toString();
            // A missing name is written as an empty string, not null.
            snap.name = s.playerName == null ? "" : s.playerName;
            snap.breaks = s.totalOneBlockBreaks;
            snap.visitedNether = s.hasVisitedNether;
            snap.visitedEnd = s.hasVisitedEnd;
            // Flattened to [x, y, z]. An unknown position stays null.
            snap.oneBlockPos = s.oneBlockPos == null ? null
                    : new int[] { s.oneBlockPos.getX(), s.oneBlockPos.getY(), s.oneBlockPos.getZ() };
            file.players.add(snap);
        }

        // Saved only after every list and the snapshot have changed, so the file is written once
        // per export.
        DropTables.save();
        return new Result(table.blocks.size(), table.items.size(), table.mobs.size(), file.players.size(), DropTables.path());
    }

    /** Friendly(true)/hostile(false)/not-a-living-mob(null). Any failure to create the entity counts as null. */
    private static Boolean classify(EntityType<?> type, ServerLevel level) {
        try {
            // The entity is built only so its class can be checked. It is discarded at once so it
            // does not outlive the check.
            Entity e = type.create(level, EntitySpawnReason.EVENT);
            if (e == null) return null;
            // Only a Mob counts as living here. Other entities, even living ones that are not Mob,
            // come back null and are left out of the table.
            boolean living = e instanceof Mob;
            // Any Mob that does not implement Enemy counts as friendly.
            boolean friendly = living && !(e instanceof Enemy);
            e.discard();
            return living ? friendly : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
