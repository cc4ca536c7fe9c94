/*
 * Tracks one puzzle per dimension key across four concurrent maps: the layout, its centre, its top
 * Y and a done flag. ensureSelectedAndGenerated picks and builds a puzzle the first time a
 * dimension asks for one. onServerTick polls each world's puzzle until it is solved. It then
 * places a reward chest above the overworld spawn block and moves the puzzle world's players
 * there. clear drops all four entries so that dimension can get a new puzzle.
 */
package lynk.oneblock.puzzle;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lynk.oneblock.worldgen.OneBlockChunkGenerator;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2595;
import net.minecraft.class_2709;
import net.minecraft.class_2806;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class PuzzleService {
	private PuzzleService() {}

	/**
	 * All four maps share the dimension key. A layout whose centre or top Y is missing is skipped
	 * by onServerTick.
	 */
	private static final Map<class_5321<class_1937>, PuzzleLayout> PUZZLE_BY_DIM = new ConcurrentHashMap<>();
	private static final Map<class_5321<class_1937>, class_2338> CENTER_BY_DIM = new ConcurrentHashMap<>();
	private static final Map<class_5321<class_1937>, Integer> TOPY_BY_DIM = new ConcurrentHashMap<>();
	private static final Map<class_5321<class_1937>, Boolean> DONE_BY_DIM = new ConcurrentHashMap<>();

	public static void ensureSelectedAndGenerated(class_3218 world, class_2338 center, int islandTopY) {
		// Generation runs inside computeIfAbsent, so concurrent calls for one dimension build at
		// most once. Centre and top Y are stored before the layout entry becomes visible. If
		// generate throws, nothing is recorded.
		PUZZLE_BY_DIM.computeIfAbsent(world.method_27983(), k -> {
			PuzzleLayout p = PuzzleRegistry.random(world.method_8409());
			p.generate(world, center, islandTopY);
			CENTER_BY_DIM.put(k, center.method_10062());
			TOPY_BY_DIM.put(k, islandTopY);
			return p;
		});
	}

	public static void onServerTick(MinecraftServer server) {
		for (class_3218 sw : server.method_3738()) {
			class_5321<class_1937> dim = sw.method_27983();
			// A dimension marked done is skipped on every tick until clear removes the flag.
			if (Boolean.TRUE.equals(DONE_BY_DIM.get(dim))) continue;
			PuzzleLayout p = PUZZLE_BY_DIM.get(dim);
			if (p == null) continue;
			class_2338 center = CENTER_BY_DIM.get(dim);
			Integer topY = TOPY_BY_DIM.get(dim);
			if (center != null && topY != null && p.isSolved(sw, center, topY)) {
				// The flag is set before rewarding, so one solve gives one chest even though the
				// blocks stay solved on later ticks.
				DONE_BY_DIM.put(dim, true);
				rewardAndExit(server, sw);
			}
		}
	}

	private static void rewardAndExit(MinecraftServer server, class_3218 puzzleWorld) {
		class_3218 overworld = server.method_30002();
		if (overworld == null) return;
		class_2338 oneBlock = OneBlockChunkGenerator.getSpawnBlockPos();
		class_2338 chestPos = oneBlock.method_10084();

		// The chest's chunk is loaded first so the placement lands in a loaded chunk. Its
		// coordinates are the block coordinates shifted right by 4.
		int cx = oneBlock.method_10263() >> 4;
		int cz = oneBlock.method_10260() >> 4;
		overworld.method_8402(cx, cz, class_2806.field_12803, true);

		overworld.method_8652(chestPos, class_2246.field_10034.method_9564(), 3);
		// Items are only inserted when the block entity at chestPos is a class_2595.
		if (overworld.method_8321(chestPos) instanceof class_2595 chest) {
			chest.method_5447(0, new class_1799(class_1802.field_8477, 3));
			chest.method_5447(1, new class_1799(class_1802.field_8725, 16));
			chest.method_5447(2, new class_1799(class_1802.field_8463, 1));
		}

		// Iterates a copy, since each teleport moves a player out of puzzleWorld and could change
		// the list being walked.
		List<class_3222> players = List.copyOf(puzzleWorld.method_18456());
		for (class_3222 player : players) {
			// Players land at the spawn block's y + 2, just above the chest placed at y + 1.
			player.method_48105(overworld, oneBlock.method_10263() + 0.5, oneBlock.method_10264() + 2.0, oneBlock.method_10260() + 0.5,
					EnumSet.noneOf(class_2709.class), player.method_36454(), player.method_36455(), false);
			player.method_7353(class_2561.method_43470("§aPuzzle solved! A reward chest appeared on your OneBlock."), false);
		}
	}

	/**
	 * Once all four entries are gone, the next ensureSelectedAndGenerated call picks and builds a
	 * new puzzle.
	 */
	public static void clear(class_5321<class_1937> dim) {
		PUZZLE_BY_DIM.remove(dim);
		CENTER_BY_DIM.remove(dim);
		TOPY_BY_DIM.remove(dim);
		DONE_BY_DIM.remove(dim);
	}
}
