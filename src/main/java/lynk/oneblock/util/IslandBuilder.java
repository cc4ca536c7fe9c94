package lynk.oneblock.util;

import lynk.oneblock.datapack.NoIslandPackControl;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Builds a starting 3x3 grass island beneath the OneBlock.
 * Islands should be built only when the No Island datapack is disabled (see shouldBuildIslands).
 */
public final class IslandBuilder {
 /**
  * Half-width around the OneBlock: side is 2 × 1 + 1 = 3. Both build and islandExists use it, so
  * changing it resizes both together.
  */
 public static final int ISLAND_HALF = 1; // 3x3

 private IslandBuilder() {}

 public static boolean shouldBuildIslands(ServerLevel world) {
 // With no world or server to ask, islands are built by default.
 if (world == null || world.getServer() == null) return true;
 // State is refreshed first, so the answer follows the server's current datapack setup.
 NoIslandPackControl.refresh(world.getServer());
 return !NoIslandPackControl.isEnabled();
 }

 /**
 * Builds a 3x3 island of grass over dirt directly below the OneBlock. Intended for initial OneBlock placement.
 */
 public static void build(ServerLevel world, BlockPos oneBlockPos) {
 if (world == null || oneBlockPos == null) return;
 // Grass sits one block below the OneBlock and dirt two below, e.g. a OneBlock at y=64 gives grass
 // at 63 and dirt at 62.
 int topY = oneBlockPos.getY() - 1;
 int bottomY = oneBlockPos.getY() - 2;

 for (int dx = -ISLAND_HALF; dx <= ISLAND_HALF; dx++) {
  for (int dz = -ISLAND_HALF; dz <= ISLAND_HALF; dz++) {
  BlockPos topPos = new BlockPos(oneBlockPos.getX() + dx, topY, oneBlockPos.getZ() + dz);
  BlockPos bottomPos = new BlockPos(oneBlockPos.getX() + dx, bottomY, oneBlockPos.getZ() + dz);
  // UPDATE_ALL notifies neighbours and sends the change to clients, and it overwrites whatever block
  // was there.
  world.setBlock(topPos, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
  world.setBlock(bottomPos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
  }
 }
 }

 /**
 * Quick island existence check to prevent duplicate island placement.
 */
public static boolean islandExists(ServerLevel world, BlockPos oneBlockPos) { if (world == null || oneBlockPos == null) return false; int topY = oneBlockPos.getY() - 1; for (int dx = -ISLAND_HALF; dx <= ISLAND_HALF; dx++) { for (int dz = -ISLAND_HALF; dz <= ISLAND_HALF; dz++) { BlockPos p = new BlockPos(oneBlockPos.getX() + dx, topY, oneBlockPos.getZ() + dz); net.minecraft.world.level.block.state.BlockState state = world.getBlockState(p); if (state.isAir() || !state.getFluidState().isEmpty()) return false; } } return true; }
}
