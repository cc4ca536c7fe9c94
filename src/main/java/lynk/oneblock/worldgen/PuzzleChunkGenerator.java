package lynk.oneblock.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_3233;
import net.minecraft.class_4208;
import net.minecraft.class_4543;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5217;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5539;
import net.minecraft.class_6748;
import net.minecraft.class_7138;

/**
 * PuzzleChunkGenerator: a void chunk generator that only places a round bedrock
 * island around the origin and sets the dimension's spawn point on top of it.
 */
public class PuzzleChunkGenerator extends class_2794 {

	/**
	 * Missing fields default to radius 6, thickness 2 and top Y 64, the same values the
	 * one-argument constructor uses.
	 */
	public static final MapCodec<PuzzleChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(
			instance -> instance.group(class_1966.field_24713.fieldOf("biome_source").forGetter(gen -> gen.field_12761),
					Codec.INT.optionalFieldOf("island_radius", 6).forGetter(gen -> gen.ISLAND_RADIUS),
					Codec.INT.optionalFieldOf("island_thickness", 2).forGetter(gen -> gen.ISLAND_THICKNESS),
					Codec.INT.optionalFieldOf("island_top_y", 64).forGetter(gen -> gen.ISLAND_TOP_Y)
			).apply(instance, (biomeSource, islandRadius, islandThickness, islandTopY) ->
					new PuzzleChunkGenerator(biomeSource, islandRadius, islandThickness, islandTopY)
			)
	);

	private final int ISLAND_RADIUS;
	private final int ISLAND_THICKNESS;
	private final int ISLAND_TOP_Y;

	private static final int CENTER_X = 0;
	private static final int CENTER_Z = 0;

	/**
	 * Kept only in memory per generator instance, so a new instance sets the spawn again on its
	 * first decorated chunk.
	 */
	private final Map<class_5321<class_1937>, Boolean> spawnSetPerDim = new ConcurrentHashMap<>();

	private static final class_2680 BEDROCK = class_2246.field_9987.method_9564();

	public PuzzleChunkGenerator(class_1966 biomeSource, int islandRadius, int islandThickness, int islandTopY) {
		super(biomeSource);
		// Radius and thickness are clamped to at least 1, so zero or negative values still give a
		// one-block island. Top Y is not clamped.
		this.ISLAND_RADIUS = Math.max(1, islandRadius);
		this.ISLAND_THICKNESS = Math.max(1, islandThickness);
		this.ISLAND_TOP_Y = islandTopY;
	}

	public PuzzleChunkGenerator(class_1966 biomeSource) {
		this(biomeSource, 6, 2, 64);
	}

	@Override
	protected MapCodec<? extends class_2794> method_28506() {
		return CODEC;
	}

	@Override
	public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig, class_5138 structureAccessor, class_2791 chunk) {
		// No terrain fill happens here, so chunks stay empty apart from the island written during
		// decoration.
		return CompletableFuture.completedFuture(chunk);
	}

	@Override
	public void method_12108(class_3233 region, long seed, class_7138 noiseConfig, class_4543 biomeAccess, class_5138 accessor, class_2791 chunk) {
		// No carving
	}

	@Override
	public void method_12110(class_3233 region, class_5138 accessor, class_7138 noiseConfig, class_2791 chunk) {
		// No surface generation
	}

	@Override
	public void method_12107(class_3233 region) {
		// No mob spawning
	}

	@Override
	public int method_12104() {
		return 384;
	}

	@Override
	public int method_16398() {
		return 63;
	}

	@Override
	public int method_33730() {
		return -64;
	}

	@Override
	public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 world, class_7138 noiseConfig) {
		// Every column reports the same height, one above the island top, even far outside the
		// island.
		return ISLAND_TOP_Y + 1; // island top plus 1
	}

	@Override
	public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
		// Each sampled column is one repeated state, with 384 entries starting at -64.
		int minY = method_33730();
		int height = method_12104();
		class_2680[] states = new class_2680[height];
		for (int i = 0; i < height; i++) {
			states[i] = class_2246.field_10124.method_9564();
		}
		return new class_4966(minY, states);
	}

	@Override
	public void method_40450(List<String> text, class_7138 noiseConfig, class_2338 pos) {
		text.add("Puzzle Generator: Island");
		text.add("Center: (0, " + ISLAND_TOP_Y + ", 0)");
		text.add("Radius: " + ISLAND_RADIUS + " | Thickness: " + ISLAND_THICKNESS);
	}

	@Override
	public void method_12102(class_5281 world, class_2791 chunk, class_5138 structureAccessor) {
		// Use chunk position to determine which part of the island to generate
		int chunkMinX = chunk.method_12004().method_8326();
		int chunkMinZ = chunk.method_12004().method_8328();
		// Bounds are inclusive, so a chunk spans min through min + 15.
		int chunkMaxX = chunkMinX + 15;
		int chunkMaxZ = chunkMaxZ(chunk);

		// Clip to island square
		int minX = Math.max(CENTER_X - ISLAND_RADIUS, chunkMinX);
		// Intersects the island's bounding square with this chunk so each chunk writes only its
		// own columns. An empty intersection skips the loop entirely.
		int maxX = Math.min(CENTER_X + ISLAND_RADIUS, chunkMaxX);
		int minZ = Math.max(CENTER_Z - ISLAND_RADIUS, chunkMinZ);
		int maxZ = Math.min(CENTER_Z + ISLAND_RADIUS, chunkMaxZ);
		if (minX <= maxX && minZ <= maxZ) {
			int r2 = ISLAND_RADIUS * ISLAND_RADIUS;
			int topY = ISLAND_TOP_Y;
			// Layers run from bottomY to topY inclusive. For example, top 64 with thickness 2
			// gives bottomY 63 and two layers.
			int bottomY = ISLAND_TOP_Y - (ISLAND_THICKNESS - 1);

			for (int x = minX; x <= maxX; x++) {
				int dx = x - CENTER_X;
				for (int z = minZ; z <= maxZ; z++) {
					int dz = z - CENTER_Z;
					// This is an inclusive circle test. With radius 6, (6,0) is inside but (5,4)
					// is not, since 25 + 16 = 41 > 36.
					if (dx * dx + dz * dz <= r2) {
						// The loop stops below topY because the top layer is written next. With
						// thickness 1 only that top layer is written.
						for (int y = bottomY; y < topY; y++) {
							setBlockStateInChunk(chunk, new class_2338(x, y, z), BEDROCK);
						}
						setBlockStateInChunk(chunk, new class_2338(x, topY, z), BEDROCK);
					}
				}
			}
		}

		// Ensure the spawn point is set at the top of the island for this dimension once.
		class_5321<class_1937> dim = world.method_8410().method_27983();
		// Runs on the first decorated chunk of each dimension and puts the spawn one block above
		// the island centre. Chunks are decorated on worker threads, so the mark is set atomically
		// and only the first of them sets the spawn.
		if (spawnSetPerDim.putIfAbsent(dim, true) == null) {
			class_4208 globalPos = new class_4208(dim, new class_2338(CENTER_X, ISLAND_TOP_Y + 1, CENTER_Z));
			world.method_8410().method_27873(new class_5217.class_12064(globalPos, 0.5f, 0.0f));
		}
	}

	private static int chunkMaxZ(class_2791 chunk) {
		return chunk.method_12004().method_8328() + 15;
	}

	/**
	 * Set a block state at a global position directly inside a chunk without Heightmap/Light updates.
	 */
	private static void setBlockStateInChunk(class_2791 chunk, class_2338 pos, class_2680 state) {
		int y = pos.method_10264();
		int sectionY = chunk.method_31602(y);
		// A y outside this chunk's sections is silently dropped.
		if (sectionY < 0 || sectionY >= chunk.method_12006().length) return;
		class_2826 section = chunk.method_38259(sectionY);
		// & 15 turns world coordinates into section-local 0..15 even for negatives, so x = -1
		// gives 15.
		int lx = pos.method_10263() & 15;
		int ly = y & 15;
		int lz = pos.method_10260() & 15;
		section.method_12256(lx, ly, lz, state, false);
	}
}
