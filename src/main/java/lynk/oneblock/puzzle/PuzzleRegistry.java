/*
 * Holds puzzle factories and builds a fresh layout from one picked by the given random source.
 */
package lynk.oneblock.puzzle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_5819;

public final class PuzzleRegistry {
	private static final List<Supplier<PuzzleLayout>> PUZZLES = new ArrayList<>();

	public static void register(Supplier<PuzzleLayout> factory) { PUZZLES.add(factory); }

	public static PuzzleLayout random(class_5819 rng) {
		// Fails until bootstrap or register has added at least one factory.
		if (PUZZLES.isEmpty()) throw new IllegalStateException("No puzzles registered");
		return PUZZLES.get(rng.method_43048(PUZZLES.size())).get();
	}

	public static void bootstrap() {
		register(LampPadPuzzle::new);
	}
}
