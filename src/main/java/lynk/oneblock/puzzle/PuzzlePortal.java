/*
 * Sends a player from a world into the oneblock:puzzle_dimension world at a fixed spot above its
 * island. It then hands a task to the server's executor. That task loads the chunk holding the
 * fixed puzzle centre and asks PuzzleService to pick and build the puzzle there.
 */
package lynk.oneblock.puzzle;

import java.util.EnumSet;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2709;
import net.minecraft.class_2806;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

public class PuzzlePortal {
	private static final class_2338 PUZZLE_CENTER = new class_2338(0, 64, 0);
	private static final int ISLAND_TOP_Y = 64;

	public static void create(class_1937 world, class_3222 player) {
		if (world.method_8608()) return;
		class_3218 targetWorld = world.method_8503().method_3847(
				class_5321.method_29179(class_1937.field_25179.method_58273(), class_2960.method_60655("oneblock", "puzzle_dimension")));
		// A null lookup means no world is registered under that key, so the player is told and is
		// not moved.
		if (targetWorld == null) {
			player.method_7353(class_2561.method_43470("§cPuzzle dimension not found."), false);
			return;
		}

		// With ISLAND_TOP_Y at 64, dest is (0, 65, 0) and the player lands at (0.5, 66, 0.5),
		// centred on the block. Passing the player's own yaw and pitch keeps their facing.
		class_2338 dest = new class_2338(0, ISLAND_TOP_Y + 1, 0);
		player.method_7353(class_2561.method_43470("§dTeleporting to the Puzzle Dimension..."), false);
		player.method_48105(targetWorld, dest.method_10263() + 0.5, dest.method_10264() + 1, dest.method_10260() + 0.5,
				EnumSet.noneOf(class_2709.class), player.method_36454(), player.method_36455(), false);

		targetWorld.method_8503().execute(() -> {
			// Shifting right by 4 turns block coordinates into chunk coordinates: 0 >> 4 = 0.
			// Chunk (0, 0) is therefore brought to status field_12803 before any puzzle blocks are
			// placed in it.
			int cx2 = PUZZLE_CENTER.method_10263() >> 4;
			int cz2 = PUZZLE_CENTER.method_10260() >> 4;
			targetWorld.method_8402(cx2, cz2, class_2806.field_12803, true);
			// A puzzle is built only if this dimension has none yet, so later trips reuse the
			// existing one.
			PuzzleService.ensureSelectedAndGenerated(targetWorld, PUZZLE_CENTER, ISLAND_TOP_Y);
			player.method_7353(class_2561.method_43470("§aA puzzle materializes before you..."), false);
		});
	}
}
