/*
 * Maps a Difficulty to the fixed wave-tuning values in Scale. PEACEFUL has zero counts and 999999
 * breaks per wave, and HARD has the most mobs and the shortest gap between waves.
 */
package lynk.oneblock.util;

import net.minecraft.world.Difficulty;

public final class OneBlockDifficulty {
	public static class Scale {
		public final int baseCount; public final double eliteChance; public final int equipmentTier; public final int breaksPerWave;
		/**
		 * Fields are final, so a Scale cannot change after construction.
		 */
		public Scale(int baseCount, double eliteChance, int equipmentTier, int breaksPerWave) { this.baseCount = baseCount; this.eliteChance = eliteChance; this.equipmentTier = equipmentTier; this.breaksPerWave = breaksPerWave; }
	}

	/**
	 * Each call builds a new Scale. For example, NORMAL gives 2 base mobs, a 0.15 elite chance,
	 * tier 1 equipment and 45 breaks per wave.
	 */
	public static Scale forDifficulty(Difficulty d) { return switch (d) { case PEACEFUL -> new Scale(0, 0.0, 0, 999999); case EASY -> new Scale(0, 0.05, 0, 60); case NORMAL -> new Scale(2, 0.15, 1, 45); case HARD -> new Scale(4, 0.30, 2, 30); }; }
}
