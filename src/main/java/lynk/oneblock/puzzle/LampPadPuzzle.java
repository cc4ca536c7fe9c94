/*
 * Builds a 5x5 pad one block above the centre and sets another block on each of its corners. The
 * puzzle counts as solved once every corner still holds that block with its field_12548 property
 * true.
 */
package lynk.oneblock.puzzle;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_5281;

public class LampPadPuzzle implements PuzzleLayout {
	/**
	 * Corner cells relative to center. generate and isSolved both use this array, so they always
	 * look at the same four positions.
	 */
	private static final class_2338[] LAMP_OFFSETS = new class_2338[] {
			new class_2338(-2, 1, -2), new class_2338(2, 1, -2),
			new class_2338(-2, 1, 2),  new class_2338(2, 1, 2)
	};

	@Override
	public class_2338 generate(class_5281 world, class_2338 center, int islandTopY) {
		class_2680 PAD = class_2246.field_10093.method_9564();
		class_2680 LAMP = class_2246.field_10524.method_9564(); // Redstone lamp

		// 5x5 pad, then lamps replace its four corners
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				world.method_8652(center.method_10069(x, 1, z), PAD, 3);
			}
		}
		// This runs after the pad loop so these blocks overwrite the pad corners. In the other
		// order the corners would end up as pad blocks and isSolved would never pass.
		for (class_2338 off : LAMP_OFFSETS) {
			world.method_8652(center.method_10081(off), LAMP, 3);
		}
		return center.method_10062();
	}

	@Override
	public boolean isSolved(class_3218 world, class_2338 center, int islandTopY) {
		for (class_2338 off : LAMP_OFFSETS) {
			class_2680 s = world.method_8320(center.method_10081(off));
			if (!s.method_27852(class_2246.field_10524)) return false;
			// A block without the property yields false, which counts as unsolved.
			if (!(Boolean) s.method_28500(class_2741.field_12548).orElse(false)) return false;
		}
		return true;
	}
}
