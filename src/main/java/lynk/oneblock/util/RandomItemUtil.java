/*
 * Turns a block break into item drops: random items from a per-player pool, spilled as entities
 * above the position or put into a chest that replaces the block, or else the block's own loot.
 * SpawnItem reads the saved config for the count and the mode. Each item comes from getRandomItem,
 * which defers to the custom drop table when it is active and otherwise rolls the buckets and then
 * picks uniformly from itemPool. itemPool rebuilds the candidate list on every call from the
 * static base pool and the config switches, then gates Nether and End items on dimension visits.
 * dictionary reads the same sources to report each item's odds or lock reason.
 */
package lynk.oneblock.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lynk.oneblock.biome.BiomeEngine;
import lynk.oneblock.datapack.MultiplayerPackControl;
import lynk.oneblock.drops.DropTables;
import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class RandomItemUtil {
    private RandomItemUtil() {}

    /* ================= 黑名单 ================= */
    private static final Set<Item> BLACKLIST = Set.of(
            Items.STRUCTURE_BLOCK, Items.JIGSAW, Items.STRUCTURE_VOID, Items.COMMAND_BLOCK,
            Items.CHAIN_COMMAND_BLOCK, Items.REPEATING_COMMAND_BLOCK, Items.COMMAND_BLOCK_MINECART,
            Items.DEBUG_STICK, Items.LIGHT, Items.AIR
    );

    /* ================= 下界物品 ================= */
    private static final Set<Item> NETHER_ITEMS = Set.of(
            Items.NETHERRACK, Items.BASALT, Items.SMOOTH_BASALT, Items.BLACKSTONE,
            Items.POLISHED_BLACKSTONE, Items.POLISHED_BLACKSTONE_BRICKS,
            Items.NETHER_BRICKS, Items.RED_NETHER_BRICKS, Items.MAGMA_BLOCK,
            Items.CRIMSON_NYLIUM, Items.WARPED_NYLIUM, Items.SOUL_SAND, Items.SOUL_SOIL,
            Items.NETHER_WART_BLOCK, Items.WARPED_WART_BLOCK, Items.SHROOMLIGHT,
            Items.CRIMSON_FUNGUS, Items.WARPED_FUNGUS, Items.CRIMSON_ROOTS,
            Items.WARPED_ROOTS, Items.NETHER_SPROUTS, Items.WEEPING_VINES,
            Items.TWISTING_VINES, Items.CRIMSON_STEM, Items.WARPED_STEM,
            Items.CRIMSON_HYPHAE, Items.WARPED_HYPHAE,
            Items.STRIPPED_CRIMSON_STEM, Items.STRIPPED_WARPED_STEM,
            Items.STRIPPED_CRIMSON_HYPHAE, Items.STRIPPED_WARPED_HYPHAE,
            Items.CRIMSON_PLANKS, Items.WARPED_PLANKS, Items.NETHER_QUARTZ_ORE,
            Items.NETHER_GOLD_ORE, Items.ANCIENT_DEBRIS, Items.QUARTZ,
            Items.GLOWSTONE_DUST, Items.GOLD_NUGGET
    );

    /**
     * Items gated on an End visit: removed from the pool until then, and added once unlocked even
     * where the base pool would not hold them.
     */
    private static final Set<Item> END_ITEMS = Set.of(
            Items.END_STONE, Items.END_STONE_BRICKS, Items.PURPUR_BLOCK,
            Items.PURPUR_PILLAR, Items.PURPUR_SLAB, Items.PURPUR_STAIRS,
            Items.END_ROD, Items.CHORUS_PLANT, Items.CHORUS_FLOWER,
            Items.CHORUS_FRUIT, Items.SHULKER_SHELL
    );

    /** 基础允许池：一次性过滤 Registry */
    private static final List<Item> BASE_ALLOWED = buildBaseAllowedPool();

    /* ================= 调用入口 ================= */
    public static void SpawnItem(ServerLevel world, BlockPos pos) {
        // A null player makes getRandomItem use whichever player the saved stats yield first, or
        // new UUID(0, 0) when there are none.
        SpawnItem(world, pos, null);
    }

    /**
     * One-block drop policy: prefer original break loot (Block.getDrops); never use random fallbacks.
     */
    public static void spawnGentleBlockDrops(ServerLevel world, BlockPos pos, BlockState state,
                                             BlockEntity blockEntity, ServerPlayer player, ItemStack toolStack) {
        // Only these three arguments are checked; blockEntity, player and toolStack go straight to
        // Block.getDrops.
        if (world == null || pos == null || state == null) return;
        List<ItemStack> drops = Block.getDrops(state, world, pos, blockEntity, player, toolStack);
        if (drops.isEmpty()) return;

        // Drops are centred over the block, 1.02 above its base, so they sit just above its top
        // face rather than inside it.
        double dropX = pos.getX() + 0.5;
        double dropY = pos.getY() + 1.02;
        double dropZ = pos.getZ() + 0.5;

        for (ItemStack drop : drops) {
            if (drop == null || drop.isEmpty()) continue;
            // Each stack is copied before it becomes an entity, so the entity never shares a stack
            // with the drops list.
            ItemEntity entity = new ItemEntity(world, dropX, dropY, dropZ, drop.copy());
            // Zero velocity replaces the random toss an ItemEntity gets on creation, so the drop
            // stays where it was placed.
            entity.setDeltaMovement(0.0, 0.0, 0.0);
            world.addFreshEntity(entity);
        }
    }

    public static void SpawnItem(ServerLevel world, BlockPos pos, UUID playerUuid) {
        // Config is read from the server-wide saved state on every call, so changes apply to the
        // next spawn.
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(world.getServer());
        int itemCount = state.getConfig().getItemDropCount();
        // Chest mode overwrites the block at pos with a chest and fills it; otherwise the items
        // spawn as loose entities.
        if (state.getConfig().isSpawnItemsInChest()) {
            spawnItemInChest(world, pos, playerUuid, itemCount, state);
        } else {
            boolean gentleDrop = state.getConfig().isGentleItemDropOneBlock();
            RandomSource rnd = world.getRandom();
            for (int i = 0; i < itemCount; i++) {
                ItemStack stack = getRandomItem(world, playerUuid, state, rnd);
                // Each item spawns at x and z plus 0.5 and one block up, which is the centre of
                // the block's top face.
                ItemEntity ent = new ItemEntity(world, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, stack);
                if (gentleDrop) {
                    ent.setDeltaMovement(0.0, 0.0, 0.0);
                } else {
                    // Random toss: x and z each fall in [-0.1, 0.1) and y is a fixed 0.2 upward;
                    // nextDouble 0.75 gives 0.75 * 0.2 - 0.1 = 0.05.
                    ent.setDeltaMovement(rnd.nextDouble() * 0.2 - 0.1,
                            0.2,
                            rnd.nextDouble() * 0.2 - 0.1);
                }
                world.addFreshEntity(ent);
            }
        }
    }

    /* ================= 内部实现 ================= */
    private static void spawnItemInChest(ServerLevel world,
                                         BlockPos pos,
                                         UUID playerUuid,
                                         int itemCount,
                                         StateSaverAndLoader state) {
        // The block is replaced first so its block entity exists; if that block entity is not a
        // chest, nothing is filled and no effects play.
        world.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        BlockEntity be = world.getBlockEntity(pos);
        if (be instanceof ChestBlockEntity chest) {
            // Slot order runs outward from 13, the centre of the 27 slots, so small counts cluster
            // in the middle row; 3 items fill slots 13, 12 and 14.
            int[] slots = {13, 12, 14, 11, 15, 10, 16, 9, 17, 8, 18, 7, 19, 6, 20, 5, 21, 4, 22, 3, 23, 2, 24, 1, 25, 0, 26};
            RandomSource rnd = world.getRandom();
            // Counts above 27 are capped at the slot list's length, and a count of zero or less
            // fills nothing.
            for (int i = 0; i < Math.min(itemCount, slots.length); i++) {
                chest.setItem(slots[i], getRandomItem(world, playerUuid, state, rnd));
            }
            // Effects play only after a chest was filled and only when the config enables them.
            if (state.getConfig().isVisualEffectsEnabled()) {
                world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                        pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                        30, 0.4, 0.4, 0.4, 0.15);
                world.sendParticles(ParticleTypes.END_ROD,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        15, 0.2, 0.5, 0.2, 0.05);
                world.playSound(null, pos,
                        SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.BLOCKS, 1.0F, 1.5F);
            }
        }
    }

    /** 真正的随机出物 */
    private static ItemStack getRandomItem(ServerLevel world,
                                           UUID playerUuid,
                                           StateSaverAndLoader state,
                                           RandomSource rnd) {
        // A null player borrows another known player's break count and biome, so the table and
        // pool lookups still get an id.
        UUID lookupId = (playerUuid != null) ? playerUuid : getAnyKnownPlayer(state);
        // The custom table's items replace the pool and the bucket rolls.
        if (DropTables.customItemsActive()) {
            return DropTables.pickCustomItemStack(rnd, state.getPlayerBlockBreaks(lookupId), BiomeEngine.activeId(world, lookupId));
        }
        // 岩浆桶 & 水桶优先判定
        int lavaBucketChance = state.getConfig().getLavaBucketChance();
        // Both chances are "1 in N": N = 4 gives 25%, and N <= 0 disables the roll. Water rolls
        // only if lava missed, so L = 4 and W = 4 give water 3/4 * 1/4 = 18.75%. Disabled buckets never roll.
        if (lavaBucketChance > 0 && !DropTables.isItemDisabled(Items.LAVA_BUCKET) && rnd.nextInt(lavaBucketChance) == 0)  return new ItemStack(Items.LAVA_BUCKET);
        int waterBucketChance = state.getConfig().getWaterBucketChance();
        if (waterBucketChance > 0 && !DropTables.isItemDisabled(Items.WATER_BUCKET) && rnd.nextInt(waterBucketChance) == 0)  return new ItemStack(Items.WATER_BUCKET);

        // Disabled items never drop.
        List<Item> filtered = itemPool(state, lookupId);
        // Disabled items are removed only after the pool is built, which is why the bucket rolls
        // above check them on their own.
        filtered.removeIf(DropTables::isItemDisabled);

        // 随机抽取
        if (filtered.isEmpty()) return new ItemStack(Items.APPLE);
        // Uniform pick: each remaining item has chance 1 / size, so 400 items give 0.25% each.
        return new ItemStack(filtered.get(rnd.nextInt(filtered.size())));
    }

    /** The default pool for the player: the base pool, the enabled categories, and the unlocked dimensions. */
    private static List<Item> itemPool(StateSaverAndLoader state, UUID lookupId) {
        // 每次调用都拷贝默认允许池 + 实体/方块/刷怪笼变动
        List<Item> candidates = new ArrayList<>(BASE_ALLOWED);

        // 收集所有非方块物品
        BuiltInRegistries.ITEM.stream()
                .filter(it -> !(it instanceof BlockItem))
                .forEach(candidates::add);

        // 如果开启了实体/下落/未固定方块 => 添加对应方块物品
        if (state.getConfig().areBlockEntityDropsEnabled()
                || state.getConfig().areFallingBlockDropsEnabled()
                || state.getConfig().areFiddlyBlockDropsEnabled()) {
            // Block items outside the base pool come in only through an enabled category; the
            // branches are exclusive, so an item matching several categories is added once.
            BuiltInRegistries.ITEM.stream()
                    .filter(it -> it instanceof BlockItem)
                    .forEach(item -> {
                        Block block = ((BlockItem) item).getBlock();
                        // With spawners off, the spawner is skipped here even though it would pass
                        // the block-entity check.
                        if (!state.getConfig().areSpawnerDropsEnabled() && item == Items.SPAWNER) {
                            return;
                        }
                        if (state.getConfig().areBlockEntityDropsEnabled() && block instanceof EntityBlock) {
                            candidates.add(item);
                        } else if (state.getConfig().areFallingBlockDropsEnabled() && block instanceof FallingBlock) {
                            candidates.add(item);
                        } else if (state.getConfig().areFiddlyBlockDropsEnabled() && isFiddlyBlock(block)) {
                            candidates.add(item);
                        }
                    });
        }

        // 刷怪笼是否允许（只在需要时添加）
        if (state.getConfig().areSpawnerDropsEnabled()) {
            // Added whenever spawners are enabled, so they drop even with all three block
            // categories off; a second copy from the loop above is collapsed by distinct below.
            candidates.add(Items.SPAWNER);
        } else {
            candidates.remove(Items.SPAWNER);
        }

        // 去重 + 黑名单（不含刷怪笼）+ 禁怪蛋
        List<Item> filtered = candidates.stream()
                .distinct()
                .filter(it -> !BLACKLIST.contains(it))
                .filter(it -> !(it instanceof SpawnEggItem egg && isBannedSpawnEgg(egg)))
                .collect(Collectors.toCollection(ArrayList::new));

        // 多人模式 & 维度解锁
        boolean mp = MultiplayerPackControl.isEnabled();
        // In multiplayer pack mode each player unlocks dimensions by their own visits; otherwise
        // one visit by anyone unlocks them for everyone.
        boolean netherUnlocked = mp ? state.hasVisitedNether(lookupId) : state.anyoneVisitedNether();
        boolean endUnlocked = mp ? state.hasVisitedEnd(lookupId) : state.anyoneVisitedEnd();

        if (!netherUnlocked) {
            // Locked dimension items are stripped even when the registry scan added them, such as
            // quartz and gold nuggets, which are non-block items.
            filtered.removeAll(NETHER_ITEMS);
        } else {
            // Unlocked items are forced in even when the base filter dropped them, and the
            // distinct pass then removes copies already added by the scan.
            filtered.addAll(NETHER_ITEMS);
            filtered = filtered.stream().distinct().collect(Collectors.toCollection(ArrayList::new));
        }
        if (!endUnlocked) {
            filtered.removeAll(END_ITEMS);
        } else {
            filtered.addAll(END_ITEMS);
            filtered = filtered.stream().distinct().collect(Collectors.toCollection(ArrayList::new));
        }
        // A new mutable list on every call, so getRandomItem can remove disabled items without
        // touching shared state.
        return filtered;
    }

    /** One item of the dictionary: its chance per item roll for the player, or why it is locked. */
    public record ItemDictEntry(Item item, double chance, boolean unlocked, boolean disabled, String lockReason) {}

    /**
     * Every item the player's rolls can give: the custom table's rows, or the default pool split
     * evenly (disabled items left out), with the dimension items still locked at 0%.
     */
    public static List<ItemDictEntry> dictionary(Level world, UUID playerUuid) {
        List<ItemDictEntry> out = new ArrayList<>();
        // Non-server levels, and levels without a server, get an empty list, because the odds need
        // the saved server state.
        if (!(world instanceof ServerLevel sw) || sw.getServer() == null) return out;
        StateSaverAndLoader state = StateSaverAndLoader.getServerState(sw.getServer());
        UUID lookupId = (playerUuid != null) ? playerUuid : getAnyKnownPlayer(state);
        if (DropTables.customItemsActive()) {
            long breaks = state.getPlayerBlockBreaks(lookupId);
            String biome = BiomeEngine.activeId(world, lookupId);
            // live holds the rows eligible at this break count and biome, and their summed weight
            // is the denominator for every chance.
            List<DropTables.ResolvedItem> live = DropTables.spawnableItems(breaks, biome);
            double total = live.stream().mapToDouble(DropTables.ResolvedItem::weight).sum();
            for (DropTables.ResolvedItem e : DropTables.customItems()) {
                // Rows that are not live show 0%; live weights 5, 10 and 5 give the first row 5 /
                // 20 = 25%.
                boolean on = live.contains(e);
                boolean off = DropTables.isItemDisabled(e.item());
                // The reason is null for live or disabled rows; otherwise a break threshold above
                // the player's count takes precedence over a biome limit.
                String reason = on || off ? null : e.minBreaks() > breaks
                        ? RandomBlockUtil.lockedUntil(breaks, e.minBreaks()) : "Only in " + BiomeEngine.names(e.biomes());
                out.add(new ItemDictEntry(e.item(), on ? e.weight() / total : 0, on, off, reason));
            }
            return out;
        }
        List<Item> pool = itemPool(state, lookupId);
        // Enabled items split the pool evenly, as the uniform pick does: 200 enabled items give
        // 0.5% each. When none are enabled every entry is off, so the division is never reached.
        long enabled = pool.stream().filter(it -> !DropTables.isItemDisabled(it)).count();
        for (Item it : pool) {
            boolean off = DropTables.isItemDisabled(it);
            out.add(new ItemDictEntry(it, off ? 0 : 1.0 / enabled, true, off, null));
        }
        // Dimension items missing from the pool are listed as locked at 0%, each with its own
        // disabled flag.
        for (Item it : NETHER_ITEMS) {
            if (!pool.contains(it)) out.add(new ItemDictEntry(it, 0, false, DropTables.isItemDisabled(it), "Unlocks with a Nether visit"));
        }
        for (Item it : END_ITEMS) {
            if (!pool.contains(it)) out.add(new ItemDictEntry(it, 0, false, DropTables.isItemDisabled(it), "Unlocks with an End visit"));
        }
        return out;
    }

    /* ================= 工具方法 ================= */
    private static UUID getAnyKnownPlayer(StateSaverAndLoader state) {
        // Takes whichever key the stats map's key set yields first, or new UUID(0, 0) when no
        // player has stats.
        return state.getAllPlayerStats().keySet().stream().findFirst().orElse(new UUID(0, 0));
    }

    private static boolean isBannedSpawnEgg(SpawnEggItem egg) {
        try {
            // Any exception while reading the egg's entity type leaves the egg allowed.
            EntityType<?> type = SpawnEggItem.getType(new ItemStack(egg));
            // Dragon, wither and warden eggs are always filtered out of the pool.
            return type == EntityType.ENDER_DRAGON || type == EntityType.WITHER || type == EntityType.WARDEN;
        } catch (Exception ignored) { return false; }
    }

    private static boolean isFiddlyBlock(Block block) {
        // Blocks of these classes are kept out of the base pool and return only when fiddly drops
        // are enabled.
        return block instanceof SlabBlock || block instanceof StairBlock ||
                block instanceof FenceBlock || block instanceof WallBlock ||
                block instanceof FenceGateBlock || block instanceof DoorBlock ||
                block instanceof TrapDoorBlock || block instanceof TorchBlock ||
                block instanceof CarpetBlock || block instanceof IronBarsBlock ||
                block instanceof BedBlock || block instanceof AnvilBlock;
    }

    /* ================= 静态初始化：基础允许池 ================= */
    private static List<Item> buildBaseAllowedPool() {
        // Built once when the class loads; itemPool copies it on every call.
        return BuiltInRegistries.ITEM.stream()
                .filter(item -> !BLACKLIST.contains(item))
                .filter(item -> {
                    // Block entities, falling blocks and fiddly blocks are excluded here because
                    // itemPool adds them back according to the config.
                    if (item instanceof BlockItem bi) {
                        Block b = bi.getBlock();
                        if (b instanceof EntityBlock) return false;
                        if (b instanceof FallingBlock) return false;
                        if (isFiddlyBlock(b)) return false;
                        // Any other block is kept only if its default state reports being a
                        // redstone conductor; non-block items all pass.
                        return b.defaultBlockState().isRedstoneConductor(null, null);
                    }
                    return true;
                })
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
