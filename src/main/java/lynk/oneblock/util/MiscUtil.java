/*
 * Holds two helpers: a difficulty-weighted 1-in-N roll for enemy and friendly events, and a way to
 * drop a block as an item entity above a position.
 */
package lynk.oneblock.util;

import lynk.oneblock.worldgen.OneBlockChunkGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class MiscUtil {
private MiscUtil() {}

public static boolean AmILucky(net.minecraft.util.RandomSource random, Difficulty difficulty, boolean spawnEnemy) {
return AmILucky(random, 100, difficulty, spawnEnemy);
}

/**
 * Turns max into odds of 1 in adjusted. For max 30, enemies on HARD give 30/3 = 10, which is 1 in
 * 10, while friendly events on HARD give 90, which is 1 in 90. A max of 0 or less, or PEACEFUL,
 * always returns false.
 */
public static boolean AmILucky(net.minecraft.util.RandomSource random, int max, Difficulty difficulty, boolean spawnEnemy) {
if (max <= 0 || difficulty == Difficulty.PEACEFUL) return false;
int baseLuck = max;
int adjusted = baseLuck;
if (spawnEnemy) {
// Enemies
adjusted = switch (difficulty) {
// Math.max keeps the bound at least 1; max 2 gives 2/3 = 0, which is raised to 1 so the roll
// always succeeds.
case HARD -> Math.max(1, baseLuck / 3); // more enemies when hard
case EASY -> baseLuck * 2; // fewer enemies when easy
case NORMAL -> baseLuck;
default -> baseLuck;
};
} else {
// Friendly / beneficial drops
adjusted = switch (difficulty) {
case EASY -> Math.max(1, baseLuck / 2); // more benefits
case HARD -> baseLuck * 3; // fewer benefits when hard
case NORMAL -> baseLuck;
default -> baseLuck;
};
}
// nextInt(adjusted) is uniform over 0 to adjusted-1, so exactly one outcome in adjusted passes.
return random.nextInt(adjusted) == 0;
}

public static void SpawnBlock(Level world, Block block) { SpawnBlock(world, OneBlockChunkGenerator.getSpawnBlockPos(), block); }
public static void SpawnBlock(Level world, BlockPos spawnPos, Block block) {
// Offsets of 0.5 centre the item on the block, and +1 places it on top of the block instead of
// inside it.
net.minecraft.world.entity.item.ItemEntity entity = new net.minecraft.world.entity.item.ItemEntity(world, spawnPos.getX() + 0.5, spawnPos.getY() + 1, spawnPos.getZ() + 0.5, new net.minecraft.world.item.ItemStack(block));
world.addFreshEntity(entity);
}
}
