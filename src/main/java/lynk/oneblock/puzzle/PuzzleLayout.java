/*
 * Puzzle contract: generate builds the puzzle at a centre, and isSolved later checks that same
 * centre.
 */
package lynk.oneblock.puzzle;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5281;

public interface PuzzleLayout {
	class_2338 generate(class_5281 world, class_2338 center, int islandTopY);
	boolean isSolved(class_3218 world, class_2338 center, int islandTopY);
}
