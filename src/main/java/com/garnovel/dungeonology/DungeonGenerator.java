/*
 * Builds dungeon arenas in a server world block by block, then spawns, tags and strengthens the
 * enemies that fight in them. generate picks a layout by theme: cave and realm themes are handed
 * to other generators, three open themes lay noise-shaped terrain, two themes get a domed circular
 * room, and every other theme gets a solid box carved into a 5x5 grid of rooms joined by corridors
 * in ROOM_PATH order. Each layout returns a GeneratedDungeon with its bounds, player spawn,
 * center, spawn rooms and boss spawn, which a DungeonRun later passes back to the wave and boss
 * methods. Those methods pick a mob type, place it through placeMob and update the run's enemy
 * counters. All randomness comes from the world's random source, so two calls never share a layout
 * by design.
 */
package com.garnovel.dungeonology;

import com.garnovel.dungeonology.integration.WorldologyIntegration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1324;
import net.minecraft.class_1588;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_3749;
import net.minecraft.class_5134;
import net.minecraft.class_5135;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

public final class DungeonGenerator {
	/**
	 * Rooms span -7..7 around their center, 15 blocks across; corridors start and end at this edge
	 * and closeBossRoomEntrances seals at it.
	 */
	private static final int ROOM_HALF = 7;
	private static final int CELL = 32;
	private static final int ROOM_HEIGHT = 10;
	private static final int BOSS_HEIGHT = 15;
	private static final int CORRIDOR_HALF = 3;
	private static final int CORRIDOR_HEIGHT = 9;
	/**
	 * The outer room centers sit at ±64 and reach ±71, so a box half-size of 74 leaves three
	 * blocks of solid wall outside them.
	 */
	private static final int BOX_HALF = 74;
	/**
	 * Top of the solid fill; the tallest carved space is the boss room at 15, which leaves five
	 * solid layers above it.
	 */
	private static final int BOX_TOP = 20;
	/**
	 * Grid positions on both axes, 32 apart. Neighbouring rooms at -64 and -32 leave a corridor
	 * from x -57 to -39, 19 blocks long.
	 */
	private static final int[] CENTERS = {-64, -32, 0, 32, 64};
	/**
	 * Radii of the two circular mission rooms, also reused by spawnSurvivalWave to bound random
	 * spawn points.
	 */
	private static final int SHADOW_COFFIN_RADIUS = 25;
	private static final int ALCHEMY_FURNACE_RADIUS = 28;
	/**
	 * Half-widths and height of the open arenas; each open arena is cleared from two below the
	 * origin up to OPEN_ARENA_HEIGHT.
	 */
	private static final int OPEN_CITY_HALF = 128;
	private static final int OPEN_SPIDER_HALF = 76;
	private static final int OPEN_BONE_HALF = 128;
	private static final int OPEN_ARENA_HEIGHT = 44;
	/**
	 * x/z offsets around the mission center used by centerMissionSpawnPos; its index wraps with
	 * floorMod, and its length of 13 also sets the minimum attempt count in
	 * spawnAlchemyFurnaceWave.
	 */
	private static final int[][] ALCHEMY_CENTER_SPAWN_OFFSETS = {
		{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1},
		{1, 1}, {-1, 1}, {1, -1}, {-1, -1},
		{2, 1}, {-2, 1}, {2, -1}, {-2, -1}
	};

	//@formatter:off
	/** Order in which the 5x5 grid of rooms is connected by corridors (indices into CENTERS). */
	private static final int[][] ROOM_PATH = {{0,0}, {1,0}, {2,0}, {3,0}, {4,0}, {4,1},
			{3,1}, {2,1}, {1,1}, {0,1}, {0,2},
			{1,2}, {1,3}, {0,3}, {0,4}, {1,4},
			{2,4}, {3,4}, {4,4}, {4,3}, {4,2},
			{3,2}, {3,3}, {2,3}, {2,2}};
	//@formatter:on


	private static final int MIN_WAVE_SIZE = 5;
	/**
	 * Together with MIN_WAVE_SIZE this gives a wave size of 5 + nextInt(4), so 5 to 8 inclusive.
	 */
	private static final int MAX_WAVE_SIZE = 8;
	/**
	 * Level given to world bosses in placeMob and written again by makeWorldBoss.
	 */
	public static final int WORLD_BOSS_LEVEL = 200;

	/**
	 * Only static members, so the class is never instantiated.
	 */
	private DungeonGenerator() {
	}

	/**
	 * Shorthand that builds the default BLACKSTONE grid layout.
	 */
	public static GeneratedDungeon generate(class_3218 world, class_2338 origin, DungeonDifficulty difficulty, String runId) {
		return generate(world, origin, difficulty, runId, DungeonTheme.BLACKSTONE);
	}

	/**
	 * Picks the layout for the theme and returns the bounds and spawn points the run uses
	 * afterwards; only the grid layout is built inline here.
	 */
	public static GeneratedDungeon generate(class_3218 world, class_2338 origin, DungeonDifficulty difficulty,
			String runId, DungeonTheme theme) {
		// A null theme falls back to BLACKSTONE and so takes the grid path.
		DungeonTheme resolvedTheme = theme == null ? DungeonTheme.BLACKSTONE : theme;
		// Cave is tested before realm, so a theme that reported both would be built as a cave.
		if (resolvedTheme.isCave()) {
			return CaveDungeonGenerator.generate(world, origin, resolvedTheme);
		}
		if (resolvedTheme.isRealm()) {
			return RealmArenaGenerator.generate(world, origin, resolvedTheme);
		} else if (resolvedTheme == DungeonTheme.SHADOW_COFFIN) {
			return generateCircularMissionRoom(world, origin, resolvedTheme, SHADOW_COFFIN_RADIUS, 7, 8);
		} else if (resolvedTheme == DungeonTheme.ALCHEMY_FURNACE) {
			return generateCircularMissionRoom(world, origin, resolvedTheme, ALCHEMY_FURNACE_RADIUS, 9, 12);
		} else if (resolvedTheme == DungeonTheme.APOCALYPSE_CITY) {
			return generateApocalypseCity(world, origin);
		} else if (resolvedTheme == DungeonTheme.SPIDER_CAVE) {
			return generateSpiderCave(world, origin);
		} else if (resolvedTheme == DungeonTheme.BONE_FOREST) {
			return generateBoneForest(world, origin);
		}

		// Grid layout: fill, carve rooms, carve corridors, decorate. Decoration must come last
		// because carving writes air from y 1 upward and would erase pillars and lights placed
		// earlier.
		class_5819 random = world.method_8409();
		class_2338 min = origin.method_10069(-BOX_HALF, 0, -BOX_HALF);
		class_2338 max = origin.method_10069(BOX_HALF, BOX_TOP, BOX_HALF);

		// 149 x 149 x 21 positions, 466,221 block placements, each with a random variant index
		// 0..9 passed to wallBlock.
		fillSolid(world, min, max, random, resolvedTheme);
		for (int cx : CENTERS) {
			for (int cz : CENTERS) {
				// Only the middle cell (0,0) is the boss room and gets the taller interior.
				boolean bossRoom = cx == 0 && cz == 0;
				carveRoom(world, origin.method_10069(cx, 0, cz), bossRoom ? BOSS_HEIGHT : ROOM_HEIGHT);
			}
		}

		// Corridors are carved after the rooms and only between room edges, so they never cut into
		// a room's floor or pillars.
		carveCorridors(world, origin);

		for (int cx : CENTERS) {
			for (int cz : CENTERS) {
				boolean bossRoom = cx == 0 && cz == 0;
				decorateRoom(world, origin.method_10069(cx, 0, cz), random, bossRoom, resolvedTheme);
			}
		}

		// The corner start room and the center boss room are left out, leaving 23 wave rooms.
		List<SpawnRoom> spawnRooms = collectSpawnRooms(origin);
		// Players start one block above the floor of the corner room at (-64, -64).
		class_2338 spawn = origin.method_10069(CENTERS[0], 1, CENTERS[0]);
		class_2338 bossSpawn = origin.method_10069(0, 1, 0);
		return new GeneratedDungeon(min, max, spawn, origin, spawnRooms, bossSpawn);
	}

	/**
	 * Open city: clears the arena, lays a one-block floor over terrain 0 to 2 high with stone-like
	 * fill beneath, raises 12 ruined buildings, then lists 24 spawn points on a 48-block grid.
	 */
	private static GeneratedDungeon generateApocalypseCity(class_3218 world, class_2338 origin) {
		class_5819 random = world.method_8409();
		int half = OPEN_CITY_HALF;
		class_2338 min = origin.method_10069(-half, -2, -half);
		class_2338 max = origin.method_10069(half, OPEN_ARENA_HEIGHT, half);
		clearOpenVolume(world, min, max);

		List<SpawnRoom> rooms = new ArrayList<>();
		for (int x = -half; x <= half; x++) {
			for (int z = -half; z <= half; z++) {
				// Java's % keeps the sign of x, so the road bands are not symmetric: x = 50 gives
				// 2 (road) while x = 46 gives 46 (not road); x = -50 gives -2 (road). The bands
				// are -5..5, 48..53, 96..101, -53..-48 and -101..-96 on each axis.
				boolean road = Math.abs(x % 48) <= 5 || Math.abs(z % 48) <= 5;
				// Roads stay at height 0; other cells follow cityTerrainHeight.
				int height = road ? 0 : cityTerrainHeight(x, z);
				class_2338 floor = origin.method_10069(x, height, z);
				// Chained rolls: the first variant has chance 1/9, the second 8/45 (1/5 of what
				// remains), and the last block covers the other 32/45.
				class_2680 state = road ? class_2246.field_10038.method_9564()
						: random.method_43048(9) == 0 ? class_2246.field_9989.method_9564()
						: random.method_43048(5) == 0 ? class_2246.field_10253.method_9564()
						: class_2246.field_10416.method_9564();
				DungeonBlocks.place(world, floor, state);
				// Fills from y -2 up to just under the floor so raised cells have no hollow
				// beneath them.
				for (int y = -2; y < height; y++) {
					DungeonBlocks.place(world, origin.method_10069(x, y, z), class_2246.field_10340.method_9564());
				}
			}
		}

		// Buildings sit on a 4 x 3 grid with base x -104, -36, 32, 100 and base z -96, -14, 68,
		// each shifted by -4..4; sizes are width 15-24, depth 12-19, wall height 9-20.
		for (int i = 0; i < 12; i++) {
			int x = -104 + (i % 4) * 68 + random.method_43048(9) - 4;
			int z = -96 + (i / 4) * 82 + random.method_43048(9) - 4;
			placeRuinedBuilding(world, origin.method_10069(x, cityTerrainHeight(x, z), z), 15 + random.method_43048(10),
					12 + random.method_43048(8), 9 + random.method_43048(12), random);
		}

		// The 25 points -96..96 step 48 lose only (0,0), the single point with both |x| and |z|
		// under 24, so the city has 24 spawn rooms.
		for (int x = -96; x <= 96; x += 48) {
			for (int z = -96; z <= 96; z += 48) {
				if (Math.abs(x) >= 24 || Math.abs(z) >= 24) {
					rooms.add(new SpawnRoom(rooms.size(), origin.method_10069(x, cityTerrainHeight(x, z) + 2, z)));
				}
			}
		}

		// Pillars with lights mark the edge of the cleared area.
		placeBoundaryMarkers(world, origin, half, DungeonTheme.APOCALYPSE_CITY);
		// Players start near the (-116, -116) corner at a fixed height of 2, and the boss spawns
		// above the origin.
		return new GeneratedDungeon(min, max, origin.method_10069(-half + 12, 2, -half + 12), origin, rooms, origin.method_10069(0, 2, 0));
	}

	/**
	 * Spider cave: an elliptical cave inside solid rock, with noise floor and ceiling, a ragged
	 * rim, stalactites and filtered spawn points; the player starts at the west end and the boss
	 * near the east end.
	 */
	private static GeneratedDungeon generateSpiderCave(class_3218 world, class_2338 origin) {
		class_5819 random = world.method_8409();
		int half = OPEN_SPIDER_HALF;
		class_2338 min = origin.method_10069(-half, -2, -half);
		class_2338 max = origin.method_10069(half, OPEN_ARENA_HEIGHT, half);
		clearOpenVolume(world, min, max);

		List<SpawnRoom> rooms = new ArrayList<>();
		for (int x = -half; x <= half; x++) {
			for (int z = -half; z <= half; z++) {
				// The mask is below 1 inside an ellipse of radii 0.92 and 0.68 of half, with a
				// wobble of up to ±0.30; above 1.02 the whole column becomes wall.
				double caveMask = spiderCaveMask(x, z, half);
				int floorHeight = spiderCaveFloorHeight(x, z);
				int ceilingHeight = spiderCaveCeilingHeight(x, z, floorHeight);

				if (caveMask > 1.02) {
					for (int y = -2; y <= OPEN_ARENA_HEIGHT; y++) {
						DungeonBlocks.place(world, origin.method_10069(x, y, z), DungeonTheme.SPIDER_CAVE.wallBlock(random.method_43048(10)));
					}
					continue;
				}

				// One cell in six gets the alternate floor block.
				class_2680 floor = random.method_43048(6) == 0 ? class_2246.field_9989.method_9564() : class_2246.field_10340.method_9564();
				DungeonBlocks.place(world, origin.method_10069(x, floorHeight, z), floor);
				for (int y = -2; y < floorHeight; y++) {
					DungeonBlocks.place(world, origin.method_10069(x, y, z), class_2246.field_28888.method_9564());
				}
				// Everything from the ceiling height to the arena top is filled, one block in five
				// with a different state.
				for (int y = ceilingHeight; y <= OPEN_ARENA_HEIGHT; y++) {
					DungeonBlocks.place(world, origin.method_10069(x, y, z), random.method_43048(5) == 0 ? class_2246.field_28049.method_9564() : class_2246.field_28888.method_9564());
				}
				// Near the rim (mask 0.86 to 1.02) about two in three blocks from floor + 2 up to
				// the ceiling become wall. The block directly above the floor stays open, and so do
				// the players' start places (x -61 to -59, z 0 and 1), which lie in the band.
				if (caveMask > 0.86 && (Math.abs(x + half - 16) > 1 || z < 0 || z > 1)) {
					for (int y = floorHeight + 2; y < ceilingHeight; y++) {
						if (random.method_43048(3) != 0) {
							DungeonBlocks.place(world, origin.method_10069(x, y, z), DungeonTheme.SPIDER_CAVE.wallBlock(random.method_43048(10)));
						}
					}
				}
				// One floor cell in 38 gets a block one above the floor.
				if (random.method_43048(38) == 0) {
					DungeonBlocks.place(world, origin.method_10069(x, floorHeight + 1, z), class_2246.field_10343.method_9564());
				}
			}
		}

		// 30 tries with x and z in -68..67; only points well inside the cave (mask under 0.82) get
		// a stalactite hanging from one below the ceiling, 4 to 11 blocks long.
		for (int i = 0; i < 30; i++) {
			int x = random.method_43048(half * 2 - 16) - half + 8;
			int z = random.method_43048(half * 2 - 16) - half + 8;
			if (spiderCaveMask(x, z, half) < 0.82) {
				placeStalactite(world, origin.method_10069(x, spiderCaveCeilingHeight(x, z, spiderCaveFloorHeight(x, z)) - 1, z), 4 + random.method_43048(8));
			}
		}

		// Grid points -48..48 step 24; (48, 0) is skipped because it lies beside the boss spawn at
		// x 52, and the mask test drops points near the rim, such as the corners (±48, ±48), whose
		// ellipse term alone is about 1.33.
		for (int x = -48; x <= 48; x += 24) {
			for (int z = -48; z <= 48; z += 24) {
				if ((x <= 24 || Math.abs(z) >= 20) && spiderCaveMask(x, z, half) < 0.82) {
					rooms.add(new SpawnRoom(rooms.size(), origin.method_10069(x, spiderCaveFloorHeight(x, z) + 2, z)));
				}
			}
		}

		placeBoundaryMarkers(world, origin, half, DungeonTheme.SPIDER_CAVE);
		// Player start is x -60, z 0 and the boss spawn x 52, z 0, each two above the local floor.
		return new GeneratedDungeon(min, max, origin.method_10069(-half + 16, spiderCaveFloorHeight(-half + 16, 0) + 2, 0), origin, rooms, origin.method_10069(half - 24, spiderCaveFloorHeight(half - 24, 0) + 2, 0));
	}

	/**
	 * Bone forest: noise ground 0 to 4 high with scattered floor variants, 36 bone trees, 24 spawn
	 * points on a 48-block grid, player start at the west edge and boss near the east edge.
	 */
	private static GeneratedDungeon generateBoneForest(class_3218 world, class_2338 origin) {
		class_5819 random = world.method_8409();
		int half = OPEN_BONE_HALF;
		class_2338 min = origin.method_10069(-half, -2, -half);
		class_2338 max = origin.method_10069(half, OPEN_ARENA_HEIGHT, half);
		clearOpenVolume(world, min, max);

		List<SpawnRoom> rooms = new ArrayList<>();
		for (int x = -half; x <= half; x++) {
			for (int z = -half; z <= half; z++) {
				int height = boneForestHeight(x, z);
				// Chained rolls give the variants chances of 1/16, then 1/7 and 1/5 of what
				// remains, with the last block as the common floor.
				class_2680 floor = random.method_43048(16) == 0 ? class_2246.field_10166.method_9564()
						: random.method_43048(7) == 0 ? class_2246.field_22090.method_9564()
						: random.method_43048(5) == 0 ? class_2246.field_10520.method_9564()
						: class_2246.field_10253.method_9564();
				DungeonBlocks.place(world, origin.method_10069(x, height, z), floor);
				for (int y = -2; y < height; y++) {
					DungeonBlocks.place(world, origin.method_10069(x, y, z), class_2246.field_10566.method_9564());
				}
			}
		}

		// Tree bases fall in x and z -116..115, one above the ground, with trunk heights of 8 to
		// 15.
		for (int i = 0; i < 36; i++) {
			int x = random.method_43048(half * 2 - 24) - half + 12;
			int z = random.method_43048(half * 2 - 24) - half + 12;
			placeBoneTree(world, origin.method_10069(x, boneForestHeight(x, z) + 1, z), 8 + random.method_43048(8), random);
		}

		// Of the 25 grid points only (96, 0) fails the test, since it is the only one with x over
		// 48 and |z| under 36; it lies beside the boss spawn at x 104.
		for (int x = -96; x <= 96; x += 48) {
			for (int z = -96; z <= 96; z += 48) {
				if (x <= 48 || Math.abs(z) >= 36) {
					rooms.add(new SpawnRoom(rooms.size(), origin.method_10069(x, boneForestHeight(x, z) + 2, z)));
				}
			}
		}

		placeBoundaryMarkers(world, origin, half, DungeonTheme.BONE_FOREST);
		// Player starts at x -116, z 0; boss spawns at x 104, z 0, both two above the ground
		// there.
		return new GeneratedDungeon(min, max, origin.method_10069(-half + 12, boneForestHeight(-half + 12, 0) + 2, 0), origin, rooms, origin.method_10069(half - 24, boneForestHeight(half - 24, 0) + 2, 0));
	}

	/**
	 * Walks the inclusive box and writes air only where the current state fails method_26215, so
	 * positions that already pass are not rewritten.
	 */
	private static void clearOpenVolume(class_3218 world, class_2338 min, class_2338 max) {
		class_2680 air = class_2246.field_10124.method_9564();
		for (int x = min.method_10263(); x <= max.method_10263(); x++) {
			for (int z = min.method_10260(); z <= max.method_10260(); z++) {
				for (int y = min.method_10264(); y <= max.method_10264(); y++) {
					class_2338 pos = new class_2338(x, y, z);
					if (!world.method_8320(pos).method_26215()) {
						DungeonBlocks.place(world, pos, air);
					}
				}
			}
		}
	}

	/**
	 * Delegates to smoothHeight with scale 0.038; the random argument is not read.
	 */
	private static int terrainHeight(int x, int z, class_5819 random, int maxStep) {
		return smoothHeight(x, z, maxStep, 0.038);
	}

	/**
	 * Sum of three waves, roughly -2.45 to 2.45, cut into three steps. At (0, 0) the sum is 0 + 1
	 * + 0 = 1, which gives height 1.
	 */
	private static int cityTerrainHeight(int x, int z) {
		double noise = Math.sin(x * 0.033) + Math.cos(z * 0.037) + Math.sin((x + z) * 0.017) * 0.45;
		if (noise > 1.35) return 2;
		if (noise > 0.25) return 1;
		return 0;
	}

	/**
	 * Floor height from 0 to 3.
	 */
	private static int spiderCaveFloorHeight(int x, int z) {
		return smoothHeight(x, z, 3, 0.055);
	}

	/**
	 * Variation is 0 to 8, so the second term is 24 to 32; with the 0 to 3 floor heights passed
	 * in, floor + 12 is at most 15 and the second term always wins.
	 */
	private static int spiderCaveCeilingHeight(int x, int z, int floorHeight) {
		int variation = smoothHeight(x + 91, z - 37, 8, 0.043);
		return Math.max(floorHeight + 12, 24 + variation);
	}

	/**
	 * Worked value at the player start (x -60, z 0, half 76): ellipse 3600 / 4888.8 = 0.736, plus
	 * 0.117, 0.100 and -0.073 from the waves, about 0.88, which is inside the rim band above 0.86.
	 */
	private static double spiderCaveMask(int x, int z, int half) {
		double rx = half * 0.92;
		double rz = half * 0.68;
		double base = (x * x) / (rx * rx) + (z * z) / (rz * rz);
		return base + Math.sin(x * 0.075) * 0.12 + Math.cos(z * 0.061) * 0.10 + Math.sin((x - z) * 0.033) * 0.08;
	}

	/**
	 * Ground height from 0 to 4.
	 */
	private static int boneForestHeight(int x, int z) {
		return smoothHeight(x, z, 4, 0.031);
	}

	/**
	 * The three waves sum to -3..3, mapped linearly onto 0..maxStep and rounded; the clamp keeps
	 * rounding in range. At (0, 0) the sum is 1, so maxStep 3 gives round(2.0) = 2.
	 */
	private static int smoothHeight(int x, int z, int maxStep, double scale) {
		double noise = Math.sin(x * scale) + Math.cos(z * scale * 0.83) + Math.sin((x + z) * scale * 0.45);
		int value = (int) Math.round(((noise + 3.0) / 6.0) * maxStep);
		return clampInt(value, 0, maxStep);
	}

	private static int clampInt(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Places a six-block pillar and a light on top every 16 blocks along all four edges, starting
	 * at -half. With half 128 the last step lands on +128; with half 76 the values are -76 to 68,
	 * so the +76 end of each edge has no marker.
	 */
	private static void placeBoundaryMarkers(class_3218 world, class_2338 origin, int half, DungeonTheme theme) {
		class_2680 marker = theme.pillar();
		for (int value = -half; value <= half; value += 16) {
			for (class_2338 base : List.of(origin.method_10069(value, 1, -half), origin.method_10069(value, 1, half),
					origin.method_10069(-half, 1, value), origin.method_10069(half, 1, value))) {
				for (int y = 0; y <= 5; y++) {
					DungeonBlocks.place(world, base.method_10086(y), marker);
				}
				DungeonBlocks.place(world, base.method_10086(6), theme.light());
			}
		}
	}

	/**
	 * Builds a floor at base level, perimeter walls with gaps and a doorway, and a partial roof
	 * one above the walls. width / 2 uses integer division, so widths 15 and 16 both span -7..7
	 * and -8..8 respectively, an even width ending one block wider.
	 */
	private static void placeRuinedBuilding(class_3218 world, class_2338 base, int width, int depth, int height,
			class_5819 random) {
		class_2680 wall = class_2246.field_10172.method_9564();
		class_2680 dark = class_2246.field_10038.method_9564();
		for (int x = -width / 2; x <= width / 2; x++) {
			for (int z = -depth / 2; z <= depth / 2; z++) {
				DungeonBlocks.place(world, base.method_10069(x, 0, z), random.method_43048(5) == 0
						? dark
						: class_2246.field_10360.method_9564());
				// Only perimeter cells get walls; the interior keeps just the floor.
				boolean edge = Math.abs(x) == width / 2 || Math.abs(z) == depth / 2;
				if (edge) {
					for (int y = 1; y <= height; y++) {
						// Leaves a doorway on the -z wall, up to min(4, width / 3) blocks either
						// side of center and five blocks high.
						if (z == -depth / 2 && Math.abs(x) <= Math.min(4, width / 3) && y <= 5) continue;
						if (random.method_43048(9) == 0 && y > 3) continue;
						DungeonBlocks.place(world, base.method_10069(x, y, z), y % 4 == 0 ? dark : wall);
					}
				}
			}
		}
		// About three roof cells in four are filled, at height + 1.
		for (int x = -width / 2; x <= width / 2; x++) {
			for (int z = -depth / 2; z <= depth / 2; z++) {
				if (random.method_43048(4) != 0) {
					DungeonBlocks.place(world, base.method_10069(x, height + 1, z), class_2246.field_10416.method_9564());
				}
			}
		}
	}

	/**
	 * Grows downward from top: the first two layers are a five-block plus shape (Manhattan radius
	 * 1), the rest a single column.
	 */
	private static void placeStalactite(class_3218 world, class_2338 top, int length) {
		for (int i = 0; i < length; i++) {
			int radius = i < 2 ? 1 : 0;
			for (int x = -radius; x <= radius; x++) {
				for (int z = -radius; z <= radius; z++) {
					if (Math.abs(x) + Math.abs(z) > radius) continue;
					DungeonBlocks.place(world, top.method_10087(i).method_10069(x, 0, z), class_2246.field_28048.method_9564());
				}
			}
		}
	}

	/**
	 * Builds a trunk, a tapering leaf crown that ends in a single block at height + 2, and four
	 * root blocks at distance 1 and 2 on the cardinal sides of the base.
	 */
	private static void placeBoneTree(class_3218 world, class_2338 base, int height, class_5819 random) {
		class_2680 leaves = class_2246.field_9988.method_9564().method_11657(class_2397.field_11200, true);
		for (int y = 0; y < height; y++) {
			class_2680 trunk = random.method_43048(5) == 0 ? class_2246.field_10166.method_9564() : class_2246.field_10037.method_9564();
			DungeonBlocks.place(world, base.method_10086(y), trunk);
		}
		// For height 8 the crown starts at y 4 with radius (10 - 4) / 2 + 1 = 4 and narrows to
		// radius 1 at y 9 and 0 at y 10.
		int leafStart = Math.max(3, height / 2);
		for (int y = leafStart; y <= height + 2; y++) {
			int radius = Math.max(1, (height + 2 - y) / 2 + 1);
			if (y == height + 2) radius = 0;
			for (int x = -radius; x <= radius; x++) {
				for (int z = -radius; z <= radius; z++) {
					// The diamond test already excludes square corners once radius is 2 or more
					// (2r > r + 1), so the coin flip only trims corners of radius-1 layers.
					if (Math.abs(x) + Math.abs(z) <= radius + 1 && (Math.abs(x) != radius || Math.abs(z) != radius || !random.method_43056())) {
						class_2680 state = random.method_43048(9) == 0 ? class_2246.field_10166.method_9564() : leaves;
						DungeonBlocks.place(world, base.method_10086(y).method_10069(x, 0, z), state);
					}
				}
			}
		}
		// Index 0-1 step along x and 2-3 along z, giving roots at ±1 and ±2 on each axis.
		for (int i = 0; i < 4; i++) {
			int dx = i == 0 ? 1 : i == 1 ? -1 : 0;
			int dz = i == 2 ? 1 : i == 3 ? -1 : 0;
			DungeonBlocks.place(world, base.method_10069(dx, 0, dz), class_2246.field_10166.method_9564());
			DungeonBlocks.place(world, base.method_10069(dx * 2, 0, dz * 2), class_2246.field_10037.method_9564());
		}
	}

	/**
	 * Fills a cube three blocks wider than the circle, carves a disc with a domed roof, lays a
	 * cross and ring accent floor, rings it with eight lit pillars and decorates the center. The
	 * result has no spawn rooms.
	 */
	private static GeneratedDungeon generateCircularMissionRoom(class_3218 world, class_2338 origin, DungeonTheme theme,
			int radius, int wallHeight, int domeHeight) {
		class_5819 random = world.method_8409();
		int top = wallHeight + domeHeight + 3;
		class_2338 min = origin.method_10069(-radius - 3, 0, -radius - 3);
		class_2338 max = origin.method_10069(radius + 3, top, radius + 3);

		fillSolid(world, min, max, random, theme);
		class_2680 floorBase = theme.floorBase();
		class_2680 floorAccent = theme.floorAccent();
		class_2680 pillar = theme.pillar();

		double radiusSq = radius * radius;
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				double distSq = x * x + z * z;
				if (distSq > radiusSq) continue;
				// Roof height follows a circle profile: wallHeight at the rim, wallHeight +
				// domeHeight at the center. For radius 25, walls 7 and dome 8, a column 20 out
				// gets 7 + round(15 * 8 / 25) = 12, so air from y 1 to 11.
				int roofY = wallHeight + (int) Math.round(Math.sqrt(Math.max(0.0, radiusSq - distSq)) * domeHeight / radius);
				roofY = Math.max(wallHeight, roofY);
				class_2680 carve = class_2246.field_10124.method_9564();
				for (int y = 1; y < roofY; y++) {
					DungeonBlocks.place(world, origin.method_10069(x, y, z), carve);
				}
				class_2338 floor = origin.method_10069(x, 0, z);
				boolean accent = Math.abs(x) <= 1 || Math.abs(z) <= 1 || (Math.abs(x) + Math.abs(z)) % 7 == 0;
				DungeonBlocks.place(world, floor, accent ? floorAccent : floorBase);
			}
		}

		// Eight pillars on a ring of radius - 4 at 45° steps; for radius 25 the diagonal ones land
		// at round(21 * 0.707) = 15 on each axis.
		for (int i = 0; i < 8; i++) {
			double angle = Math.PI * 2.0 * i / 8.0;
			int x = (int) Math.round(Math.cos(angle) * (radius - 4));
			int z = (int) Math.round(Math.sin(angle) * (radius - 4));
			for (int y = 1; y <= wallHeight; y++) {
				DungeonBlocks.place(world, origin.method_10069(x, y, z), pillar);
			}
			DungeonBlocks.place(world, origin.method_10069(x, wallHeight + 1, z), theme.light());
		}

		decorateMissionCenter(world, origin, theme);
		// Players start five blocks in from the rim on the +z side.
		class_2338 spawn = origin.method_10069(0, 1, radius - 5);
		class_2338 bossSpawn = origin.method_10069(0, 1, 0);
		// Empty spawn room list; waves here come from the survival methods, which pick positions
		// themselves.
		return new GeneratedDungeon(min, max, spawn, origin, List.of(), bossSpawn);
	}

	/**
	 * Unlike clearOpenVolume, writes air at every position without checking what is there.
	 */
	private static void clearBox(class_3218 world, class_2338 min, class_2338 max) {
		class_2680 air = class_2246.field_10124.method_9564();
		for (int x = min.method_10263(); x <= max.method_10263(); x++) {
			for (int z = min.method_10260(); z <= max.method_10260(); z++) {
				for (int y = min.method_10264(); y <= max.method_10264(); y++) {
					DungeonBlocks.place(world, new class_2338(x, y, z), air);
				}
			}
		}
	}

	/**
	 * Coffin theme gets a 5 x 9 raised slab with a different border and a block at each short end;
	 * furnace theme gets a 37-block disc set into the floor (x² + z² ≤ 10), four blocks four out
	 * on the axes and four on the (±2, ±2) diagonals.
	 */
	private static void decorateMissionCenter(class_3218 world, class_2338 origin, DungeonTheme theme) {
		if (theme == DungeonTheme.SHADOW_COFFIN) {
			for (int x = -2; x <= 2; x++) {
				for (int z = -4; z <= 4; z++) {
					boolean edge = Math.abs(x) == 2 || Math.abs(z) == 4;
					DungeonBlocks.place(world, origin.method_10069(x, 1, z), edge ? class_2246.field_23874.method_9564()
							: class_2246.field_37568.method_9564());
				}
			}
			DungeonBlocks.place(world, origin.method_10069(0, 2, -4), class_2246.field_22110.method_9564());
			DungeonBlocks.place(world, origin.method_10069(0, 2, 4), class_2246.field_22110.method_9564());
		} else if (theme == DungeonTheme.ALCHEMY_FURNACE) {
			for (int x = -3; x <= 3; x++) {
				for (int z = -3; z <= 3; z++) {
					if (x * x + z * z <= 10) {
						DungeonBlocks.place(world, origin.method_10069(x, 0, z), class_2246.field_10515.method_9564());
					}
				}
			}
			DungeonBlocks.place(world, origin.method_10069(4, 1, 0), class_2246.field_10593.method_9564());
			DungeonBlocks.place(world, origin.method_10069(-4, 1, 0), class_2246.field_10593.method_9564());
			DungeonBlocks.place(world, origin.method_10069(0, 1, 4), class_2246.field_10593.method_9564());
			DungeonBlocks.place(world, origin.method_10069(0, 1, -4), class_2246.field_10593.method_9564());
			DungeonBlocks.place(world, origin.method_10069(2, 1, 2), class_2246.field_22122.method_9564());
			DungeonBlocks.place(world, origin.method_10069(-2, 1, 2), class_2246.field_22122.method_9564());
			DungeonBlocks.place(world, origin.method_10069(2, 1, -2), class_2246.field_22122.method_9564());
			DungeonBlocks.place(world, origin.method_10069(-2, 1, -2), class_2246.field_22122.method_9564());
		}
	}

	/**
	 * Fills every position of the inclusive box, letting the theme pick a block from a random
	 * variant index 0..9.
	 */
	private static void fillSolid(class_3218 world, class_2338 min, class_2338 max, class_5819 random,
			DungeonTheme theme) {
		for (int x = min.method_10263(); x <= max.method_10263(); x++) {
			for (int z = min.method_10260(); z <= max.method_10260(); z++) {
				for (int y = min.method_10264(); y <= max.method_10264(); y++) {
					DungeonBlocks.place(world, new class_2338(x, y, z), theme.wallBlock(random.method_43048(10)));
				}
			}
		}
	}

	/**
	 * Carves from y 1 to interiorHeight inclusive, leaving the floor at y 0 for decorateRoom.
	 */
	private static void carveRoom(class_3218 world, class_2338 center, int interiorHeight) {
		class_2680 air = class_2246.field_10124.method_9564();
		for (int x = -ROOM_HALF; x <= ROOM_HALF; x++) {
			for (int z = -ROOM_HALF; z <= ROOM_HALF; z++) {
				for (int y = 1; y <= interiorHeight; y++) {
					DungeonBlocks.place(world, center.method_10069(x, y, z), air);
				}
			}
		}
	}

	/**
	 * Joins each ROOM_PATH entry to the next, 24 corridors for 25 rooms; the path visits every
	 * room once, so every room is reachable from the start.
	 */
	private static void carveCorridors(class_3218 world, class_2338 origin) {
		for (int i = 0; i + 1 < ROOM_PATH.length; i++) {
			int[] from = ROOM_PATH[i];
			int[] to = ROOM_PATH[i + 1];
			carveConnection(world, origin, from[0], from[1], to[0], to[1]);
		}
	}

	/**
	 * Turns grid indices into offsets and carves between the facing room edges. For (0,0) to (1,0)
	 * the z values match, so x runs from -64 + 7 = -57 to -32 - 7 = -39 at z -64.
	 */
	private static void carveConnection(class_3218 world, class_2338 origin, int fromXIndex, int fromZIndex,
			int toXIndex, int toZIndex) {
		int fromX = CENTERS[fromXIndex];
		int fromZ = CENTERS[fromZIndex];
		int toX = CENTERS[toXIndex];
		int toZ = CENTERS[toZIndex];

		// Only straight steps carve anything; a pair differing on both axes matches neither
		// branch.
		if (fromZ == toZ) {
			carveSegment(world, origin, Math.min(fromX, toX) + ROOM_HALF, Math.max(fromX, toX) - ROOM_HALF, fromZ, true);
		} else if (fromX == toX) {
			carveSegment(world, origin, Math.min(fromZ, toZ) + ROOM_HALF, Math.max(fromZ, toZ) - ROOM_HALF, fromX, false);
		}
	}

	/**
	 * Carves a corridor 7 wide (fixed ± 3) and 9 high from y 1, running along x or z from from to
	 * to inclusive.
	 */
	private static void carveSegment(class_3218 world, class_2338 origin, int from, int to, int fixed, boolean alongX) {
		class_2680 air = class_2246.field_10124.method_9564();
		for (int main = from; main <= to; main++) {
			for (int off = -CORRIDOR_HALF; off <= CORRIDOR_HALF; off++) {
				for (int y = 1; y <= CORRIDOR_HEIGHT; y++) {
					class_2338 pos = alongX
							? origin.method_10069(main, y, fixed + off)
							: origin.method_10069(fixed + off, y, main);
					DungeonBlocks.place(world, pos, air);
				}
			}
		}
	}

	/**
	 * Lays the floor, four corner pillars with lights, a hanging lantern in the middle and, for
	 * the boss room, four more lanterns and a center block.
	 */
	private static void decorateRoom(class_3218 world, class_2338 center, class_5819 random, boolean bossRoom,
			DungeonTheme theme) {
		int interiorHeight = bossRoom ? BOSS_HEIGHT : ROOM_HEIGHT;
		class_2680 floorAccent = theme.floorAccent();
		class_2680 floorBase = theme.floorBase();
		class_2680 pillar = theme.pillar();
		class_2680 hangingLantern = class_2246.field_22110.method_9564()
				.method_11657(class_3749.field_16545, true);

		for (int x = -ROOM_HALF; x <= ROOM_HALF; x++) {
			for (int z = -ROOM_HALF; z <= ROOM_HALF; z++) {
				// Only cells with even |x| + |z| can be accents: all 113 of them in the boss room,
				// and each with chance 1/4 elsewhere.
				boolean accent = (Math.abs(x) + Math.abs(z)) % 2 == 0 && (bossRoom || random.method_43048(4) == 0);
				DungeonBlocks.place(world, center.method_10069(x, 0, z), accent ? floorAccent : floorBase);
			}
		}

		int corner = 6;
		int[] signs = {-1, 1};
		for (int sx : signs) {
			for (int sz : signs) {
				for (int y = 1; y <= interiorHeight; y++) {
					DungeonBlocks.place(world, center.method_10069(sx * corner, y, sz * corner), pillar);
				}
				// Written after the pillar loop so the light replaces the pillar's top block.
				DungeonBlocks.place(world, center.method_10069(sx * corner, interiorHeight, sz * corner), theme.light());
			}
		}

		// interiorHeight is the topmost carved layer, so the anchor block sits inside the room
		// just under the solid ceiling, with the lantern hanging one below it.
		DungeonBlocks.place(world, center.method_10069(0, interiorHeight, 0), class_2246.field_23985.method_9564());
		DungeonBlocks.place(world, center.method_10069(0, interiorHeight - 1, 0), hangingLantern);

		// Four more lanterns at (±3, ±3) and a raised accent block in the middle, where the boss
		// spawns.
		if (bossRoom) {
			for (int sx : signs) {
				for (int sz : signs) {
					DungeonBlocks.place(world, center.method_10069(sx * 3, interiorHeight, sz * 3),
							class_2246.field_23985.method_9564());
					DungeonBlocks.place(world, center.method_10069(sx * 3, interiorHeight - 1, sz * 3), hangingLantern);
				}
			}
			DungeonBlocks.place(world, center.method_10069(0, 1, 0), floorAccent);
		}
	}

	/**
	 * Lists rooms in ROOM_PATH order, so each room's index equals its list position (0 to 22);
	 * DungeonRun uses that index to track which rooms have had their wave.
	 */
	private static List<SpawnRoom> collectSpawnRooms(class_2338 origin) {
		List<SpawnRoom> rooms = new ArrayList<>();
		for (int[] step : ROOM_PATH) {
			int cx = CENTERS[step[0]];
			int cz = CENTERS[step[1]];
			// Start and boss rooms are excluded so waves never spawn there.
			boolean spawnRoom = cx == CENTERS[0] && cz == CENTERS[0];
			boolean bossRoom = cx == 0 && cz == 0;
			if (spawnRoom || bossRoom) continue;
			rooms.add(new SpawnRoom(rooms.size(), origin.method_10069(cx, 1, cz)));
		}
		return rooms;
	}

	/**
	 * Seals with the BLACKSTONE blocks.
	 */
	public static void closeBossRoomEntrances(class_3218 world, class_2338 center) {
		closeBossRoomEntrances(world, center, DungeonTheme.BLACKSTONE);
	}

	/**
	 * Fills a 7-wide, 9-high wall on the boss room's edge plane at x = ±7 and z = ±7, matching the
	 * corridor cross-section, so every corridor opening is closed whichever side it enters from.
	 */
	public static void closeBossRoomEntrances(class_3218 world, class_2338 center, DungeonTheme theme) {
		DungeonTheme resolvedTheme = theme == null ? DungeonTheme.BLACKSTONE : theme;
		class_2680 seal = resolvedTheme.seal();
		class_2680 accent = resolvedTheme.sealAccent();
		for (int side : new int[]{-1, 1}) {
			int x = side * ROOM_HALF;
			for (int z = -CORRIDOR_HALF; z <= CORRIDOR_HALF; z++) {
				for (int y = 1; y <= CORRIDOR_HEIGHT; y++) {
					// Layers 2 and 8 use the accent block and the rest the seal block.
					DungeonBlocks.place(world, center.method_10069(x, y, z), y == 2 || y == CORRIDOR_HEIGHT - 1 ? accent : seal);
				}
			}
			int z = side * ROOM_HALF;
			for (int xOff = -CORRIDOR_HALF; xOff <= CORRIDOR_HALF; xOff++) {
				for (int y = 1; y <= CORRIDOR_HEIGHT; y++) {
					DungeonBlocks.place(world, center.method_10069(xOff, y, z), y == 2 || y == CORRIDOR_HEIGHT - 1 ? accent : seal);
				}
			}
		}
	}

	/**
	 * Spawns in the run's next untriggered room; with none left the overload below gets null and
	 * returns 0.
	 */
	public static int spawnWave(class_3218 world, DungeonRun run) {
		return spawnWave(world, run, run.nextUntriggeredSpawnRoom());
	}

	/**
	 * Spawns one wave in the room and returns how many mobs entered the world. The room is marked
	 * triggered only when at least one mob spawned, so a wave that placed nothing can be tried
	 * again.
	 */
	public static int spawnWave(class_3218 world, DungeonRun run, SpawnRoom room) {
		if (room == null || run.isRoomWaveTriggered(room.index())) return 0;

		// Clamped at 0 so an overshoot never makes the count negative.
		int remaining = Math.max(0, run.normalTarget() - run.normalSpawned());
		int waveSize = MIN_WAVE_SIZE + world.method_8409().method_43048(MAX_WAVE_SIZE - MIN_WAVE_SIZE + 1);
		int count = Math.min(waveSize, remaining);

		// Example: target 40 with 37 already spawned leaves 3, so a roll of 7 still gives 3; at
		// the target this returns 0 and leaves the room untriggered.
		if (count <= 0) return 0;

		int spawned = 0;
		// The room offers ten candidate positions, so a wave gets at most ten tries; a failed mob
		// creation uses up its position.
		for (class_2338 pos : room.spawnPositions(world.method_8409())) {
			if (spawned >= count) break;

			class_1308 mob = createWaveMob(world, world.method_8409(), run.difficulty(), run.theme());
			if (mob == null) continue;

			// If the adjusted spot still fails method_26215 or moved more than one block
			// vertically, the room center is searched instead.
			class_2338 feet = safeSpawnPos(world, pos);
			if (!world.method_8320(feet).method_26215() || Math.abs(feet.method_10264() - pos.method_10264()) > 1) {
				feet = safeSpawnPos(world, room.center());
			}
			if (placeMob(world, mob, feet, run.difficulty(), run.runId(), false)) {
				run.addTrackedEnemy(mob.method_5667());
				spawned++;
			}
		}

		// All counters change together, and only when something spawned.
		if (spawned > 0) {
			run.markRoomWaveTriggered(room.index());
			run.addNormalSpawned(spawned);
			run.setSpawnedEnemies(run.spawnedEnemies() + spawned);
		}
		return spawned;
	}

	/**
	 * Spawns the run's boss once and returns 1, or 0 when already spawned or when creation or
	 * placement failed; failures leave the run unmarked so the call can be repeated.
	 */
	public static int spawnBoss(class_3218 world, DungeonRun run) {
		// Realm themes are handed off whole, before this method's own bossSpawned check.
		if (run.theme().isRealm()) {
			return RealmArenaGenerator.spawnBoss(world, run);
		}
		if (run.bossSpawned()) return 0;

		// Gem-map themes get a pool boss turned into a level-200 world boss; the others get a
		// theme boss whose stats are set after placement.
		boolean worldBoss = run.theme().isGemMap();
		class_1308 boss = worldBoss ? DungeonBossPool.createBoss(world) : createThemeBoss(world, run.theme());
		if (boss == null) return 0;

		if (!placeMob(world, boss, safeSpawnPos(world, run.bossSpawn()), run.difficulty(), run.runId(), true,
				bossPowerMultiplier(run), worldBoss)) {
			return 0;
		}
		// Runs after placeMob, so the fixed health set here replaces the health placeMob already
		// raised and multiplied.
		if (!worldBoss) {
			applyThemeBossStats(boss, run);
		}
		run.addTrackedEnemy(boss.method_5667());
		run.markBossSpawned(boss.method_5667(), boss.method_5476());
		run.setSpawnedEnemies(run.spawnedEnemies() + 1);
		return 1;
	}

	/**
	 * Returns the theme's fixed boss type, a cave style's boss type when it has one, or a pool
	 * boss otherwise; null when the created entity is not a class_1308.
	 */
	private static class_1308 createThemeBoss(class_3218 world, DungeonTheme theme) {
		if (theme == DungeonTheme.SPIDER_CAVE) {
			class_1297 entity = class_1299.field_6079.method_5883(world);
			return entity instanceof class_1308 mob ? mob : null;
		}
		if (theme == DungeonTheme.BONE_FOREST) {
			class_1297 entity = class_1299.field_6119.method_5883(world);
			return entity instanceof class_1308 mob ? mob : null;
		}
		if (theme.isCave() && CaveDungeonGenerator.style(theme).boss() != null) {
			class_1297 entity = CaveDungeonGenerator.style(theme).boss().method_5883(world);
			return entity instanceof class_1308 mob ? mob : null;
		}
		return DungeonBossPool.createBoss(world);
	}

	/**
	 * Gives themed bosses a name, fixed health by difficulty, a larger scale and a stronger
	 * attack. Cave styles without a boss type return at once, since their boss came from the pool.
	 */
	private static void applyThemeBossStats(class_1308 boss, DungeonRun run) {
		CaveDungeonGenerator.Style cave = run.theme().isCave() ? CaveDungeonGenerator.style(run.theme()) : null;
		// cave is non-null only for cave themes, so the next test covers SPIDER_CAVE plus every
		// cave style that has a boss.
		if (cave != null && cave.boss() == null) return;
		if (run.theme() == DungeonTheme.SPIDER_CAVE || cave != null) {
			boss.method_5665(DungeonNames.text(cave != null ? cave.bossName() : "Spider Queen"));
			boss.method_5880(true);
			class_1324 health = boss.method_5996(class_5134.field_23716);
			if (health != null) {
				// Health is set to a fixed figure per difficulty, for example 18000 on NORMAL, and
				// the mob is then healed to its new maximum.
				double scaled = switch (run.difficulty()) {
					case EASY -> 12000.0;
					case NORMAL -> 18000.0;
					case HARD -> 26000.0;
					case BOSS -> 36000.0;
				};
				health.method_6192(scaled);
				boss.method_6033(boss.method_6063());
			}
			class_1324 scale = boss.method_5996(class_5134.field_47760);
			if (scale != null) {
				scale.method_6192(cave != null ? cave.bossScale() : 4.0);
			}
			class_1324 attack = boss.method_5996(class_5134.field_23721);
			if (attack != null) {
				// Attack becomes three times its base with a floor of 18: base 6 gives 18, base 10
				// gives 30.
				attack.method_6192(Math.max(18.0, attack.method_6201() * 3.0));
			}
		}
		if (run.theme() == DungeonTheme.BONE_FOREST) {
			boss.method_5665(class_2561.method_43470("Bone Forest Wither"));
			boss.method_5880(true);
		}
	}

	/**
	 * Spawns up to count mobs for the circular mission rooms, allowing count * 5 tries. Furnace
	 * runs use the fixed center offsets; others roll random points inside the circle, and null
	 * points are skipped.
	 */
	public static int spawnSurvivalWave(class_3218 world, DungeonRun run, int count) {
		int spawned = 0;
		class_5819 random = world.method_8409();
		int radius = run.theme() == DungeonTheme.ALCHEMY_FURNACE ? ALCHEMY_FURNACE_RADIUS : SHADOW_COFFIN_RADIUS;
		// Stops as soon as count mobs are placed or the tries run out, so it can return fewer than
		// asked.
		for (int attempt = 0; attempt < count * 5 && spawned < count; attempt++) {
			class_2338 pos = run.theme() == DungeonTheme.ALCHEMY_FURNACE
					? centerMissionSpawnPos(world, run, spawned + attempt)
					: randomMissionSpawnPos(world, run.center(), radius, random);
			if (pos == null) continue;
			class_1308 mob = createWaveMob(world, random, run.difficulty(), run.theme());
			if (mob != null && placeMob(world, mob, pos, run.difficulty(), run.runId(), false)) {
				run.addTrackedEnemy(mob.method_5667());
				spawned++;
			}
		}
		if (spawned > 0) {
			run.addNormalSpawned(spawned);
			run.setSpawnedEnemies(run.spawnedEnemies() + spawned);
		}
		return spawned;
	}

	/**
	 * Clears a 7 x 7 platform at the center, then places mobs on the center offsets, rotating both
	 * position and mob type by spawned + attempt. Logs a warning when nothing spawned.
	 */
	public static int spawnAlchemyFurnaceWave(class_3218 world, DungeonRun run, int count) {
		int spawned = 0;
		class_5819 random = world.method_8409();
		prepareAlchemySpawnPlatform(world, run.center(), 3);
		// At least one try per offset: count 2 gives max(8, 13) = 13 tries.
		int attempts = Math.max(count * 4, ALCHEMY_CENTER_SPAWN_OFFSETS.length);
		for (int attempt = 0; attempt < attempts && spawned < count; attempt++) {
			class_2338 pos = centerMissionSpawnPos(world, run, spawned + attempt);
			class_1308 mob = createAlchemyFurnaceMob(world, random, spawned + attempt);
			if (mob != null && placeMob(world, mob, pos, run.difficulty(), run.runId(), false)) {
				run.addTrackedEnemy(mob.method_5667());
				spawned++;
			}
		}
		if (spawned > 0) {
			run.addNormalSpawned(spawned);
			run.setSpawnedEnemies(run.spawnedEnemies() + spawned);
		} else {
			GarnovelDungeonologyMod.LOGGER.warn("Alchemical Furnace wave failed to spawn at {} for run {}", run.center(), run.runId());
		}
		return spawned;
	}

	/**
	 * Spawns the survival boss at the center and returns its UUID, or null if it could not be
	 * created or placed. It is placed as a normal mob, so it gets a random level and no boss tag;
	 * empowerBoss and a 1.6 multiplier are applied afterwards.
	 */
	public static UUID spawnSurvivalBoss(class_3218 world, DungeonRun run) {
		class_1308 boss = DungeonBossPool.createBoss(world);
		if (boss == null) return null;
		prepareAlchemySpawnPlatform(world, run.center(), 4);
		class_2338 pos = centerMissionSpawnPos(world, run, 0);
		if (pos == null) pos = safeSpawnPos(world, run.center().method_10069(0, 1, 0));
		// The run is not marked as having a boss here; the caller keeps the returned UUID.
		if (!placeMob(world, boss, pos, run.difficulty(), run.runId(), false)) return null;
		boss.method_5752().add("garnovel_dungeonology_survival_boss");
		DungeonBossPool.empowerBoss(boss, world.method_8409(), run.difficulty());
		applyBossPowerMultiplier(boss, 1.6);
		run.addTrackedEnemy(boss.method_5667());
		run.setSpawnedEnemies(run.spawnedEnemies() + 1);
		return boss.method_5667();
	}

	/**
	 * Rolls a point 3 to radius - 3 blocks from center in a random direction; for radius 25 that
	 * is 3 to 22, and points beyond 21 are then rejected by safeMissionSpawnPos.
	 */
	private static class_2338 randomMissionSpawnPos(class_3218 world, class_2338 center, int radius,
			class_5819 random) {
		double angle = random.method_43058() * Math.PI * 2.0;
		double distance = 3.0 + random.method_43058() * Math.max(1, radius - 6);
		int x = (int) Math.round(Math.cos(angle) * distance);
		int z = (int) Math.round(Math.sin(angle) * distance);
		return safeMissionSpawnPos(world, center, x, z, radius);
	}

	/**
	 * The loop returns on its first pass, so the result is always the offset at
	 * floorMod(startOffset, 13), with its column prepared first. For startOffset 15 that is index
	 * 2, offset (-1, 0).
	 */
	private static class_2338 centerMissionSpawnPos(class_3218 world, DungeonRun run, int startOffset) {
		for (int i = 0; i < ALCHEMY_CENTER_SPAWN_OFFSETS.length; i++) {
			// floorMod keeps the index in range for any startOffset, negative ones included.
			int[] offset = ALCHEMY_CENTER_SPAWN_OFFSETS[Math.floorMod(startOffset + i, ALCHEMY_CENTER_SPAWN_OFFSETS.length)];
			class_2338 pos = run.center().method_10069(offset[0], 1, offset[1]);
			prepareAlchemySpawnColumn(world, pos);
			return pos;
		}
		return null;
	}

	/**
	 * Sets the block under the feet and clears four blocks from the feet upward.
	 */
	private static void prepareAlchemySpawnColumn(class_3218 world, class_2338 feet) {
		DungeonBlocks.place(world, feet.method_10074(), class_2246.field_9986.method_9564());
		for (int y = 0; y <= 3; y++) {
			DungeonBlocks.place(world, feet.method_10086(y), class_2246.field_10124.method_9564());
		}
	}

	/**
	 * Prepares (2r + 1)² columns: 49 for radius 3, 81 for radius 4, each cleared six high above a
	 * new floor block.
	 */
	private static void prepareAlchemySpawnPlatform(class_3218 world, class_2338 center, int radius) {
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				class_2338 feet = center.method_10069(x, 1, z);
				DungeonBlocks.place(world, feet.method_10074(), class_2246.field_9986.method_9564());
				for (int y = 0; y <= 5; y++) {
					DungeonBlocks.place(world, feet.method_10086(y), class_2246.field_10124.method_9564());
				}
			}
		}
	}

	/**
	 * Returns null outside a circle of radius max(2, radius - 4), when the block below fails
	 * method_26212, or when the feet or head position fails method_26215.
	 */
	private static class_2338 safeMissionSpawnPos(class_3218 world, class_2338 center, int xOffset,
			int zOffset, int radius) {
		int safeRadius = Math.max(2, radius - 4);
		if (xOffset * xOffset + zOffset * zOffset > safeRadius * safeRadius) return null;
		class_2338 pos = center.method_10069(xOffset, 1, zOffset);
		if (!world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())) return null;
		if (!world.method_8320(pos).method_26215() || !world.method_8320(pos.method_10084()).method_26215()) return null;
		return pos;
	}

	/**
	 * A non-empty theme pool wins; otherwise the roll bound follows difficulty. EASY draws cases
	 * 0-3 and NORMAL 0-4, so the default type only appears on HARD and BOSS.
	 */
	private static class_1299<?> selectMobType(class_5819 random, DungeonDifficulty difficulty, DungeonTheme theme) {
		List<class_1299<?>> pool = candidateMobTypes(theme);
		if (!pool.isEmpty()) {
			return pool.get(random.method_43048(pool.size()));
		}

		// The case order matches the default list in fallbackHostileTypes.
		return switch (random.method_43048(switch (difficulty) {
			case EASY -> 4;
			case NORMAL -> 5;
			case HARD, BOSS -> 6;
		})) {
			case 0 -> class_1299.field_6051;
			case 1 -> class_1299.field_6137;
			case 2 -> class_1299.field_6079;
			case 3 -> class_1299.field_6076;
			case 4 -> class_1299.field_6099;
			default -> class_1299.field_25751;
		};
	}

	/**
	 * Tries 12 random picks, keeping the first whose category equals field_6302 and whose entity
	 * is a class_1588; then walks the fallback list in order, which skips the category test.
	 * Returns null if nothing qualifies.
	 */
	private static class_1308 createWaveMob(class_3218 world, class_5819 random, DungeonDifficulty difficulty,
			DungeonTheme theme) {
		for (int attempt = 0; attempt < 12; attempt++) {
			class_1299<?> type = selectMobType(random, difficulty, theme);
			class_1297 entity = type.method_5883(world);
			// Creating the entity does not add it to the world, so rejected picks are simply
			// dropped.
			if (type.method_5891() != class_1311.field_6302 || !(entity instanceof class_1308 mob)
					|| !(mob instanceof class_1588)) {
				continue;
			}
			return mob;
		}

		// Fallbacks are tried in list order, so the first valid type always wins.
		for (class_1299<?> fallback : fallbackHostileTypes(difficulty, theme)) {
			class_1297 entity = fallback.method_5883(world);
			if (entity instanceof class_1308 mob && mob instanceof class_1588) {
				return mob;
			}
		}
		return null;
	}

	/**
	 * Starts at a position shifted by seedOffset plus a random roll and walks the whole pool once,
	 * returning the first entity that is a class_1588.
	 */
	private static class_1308 createAlchemyFurnaceMob(class_3218 world, class_5819 random, int seedOffset) {
		List<class_1299<?>> pool = List.of(
				class_1299.field_6099,
				class_1299.field_6145,
				class_1299.field_6051,
				class_1299.field_6137,
				class_1299.field_6071,
				class_1299.field_6076,
				class_1299.field_6084
		);
		// Example: seedOffset 9 and a roll of 3 give floorMod(12, 7) = 5.
		int start = Math.floorMod(seedOffset + random.method_43048(pool.size()), pool.size());
		for (int i = 0; i < pool.size(); i++) {
			class_1299<?> type = pool.get((start + i) % pool.size());
			class_1297 entity = type.method_5883(world);
			if (entity instanceof class_1308 mob && mob instanceof class_1588) {
				return mob;
			}
		}
		// Last resort without the class_1588 test; returns null when even this entity is not a
		// class_1308.
		class_1297 fallback = class_1299.field_6051.method_5883(world);
		return fallback instanceof class_1308 mob ? mob : null;
	}

	/**
	 * Fixed fallback lists per theme; cave themes reuse their style's mob list, and other themes
	 * get the first four, five or six types by difficulty.
	 */
	private static List<class_1299<?>> fallbackHostileTypes(DungeonDifficulty difficulty, DungeonTheme theme) {
		if (theme == DungeonTheme.ALCHEMY_FURNACE) {
			return List.of(
					class_1299.field_6145,
					class_1299.field_6099,
					class_1299.field_6051,
					class_1299.field_6137,
					class_1299.field_6071,
					class_1299.field_6076,
					class_1299.field_6084
			);
		}
		if (theme == DungeonTheme.APOCALYPSE_CITY) {
			return List.of(class_1299.field_6051, class_1299.field_6123, class_1299.field_6071);
		}
		if (theme == DungeonTheme.SPIDER_CAVE) {
			return List.of(class_1299.field_6079, class_1299.field_6084, class_1299.field_6125, class_1299.field_6128);
		}
		if (theme == DungeonTheme.BONE_FOREST) {
			return List.of(class_1299.field_6137, class_1299.field_6076);
		}
		if (theme.isCave()) {
			return CaveDungeonGenerator.style(theme).mobs();
		}
		// Same thresholds as selectMobType, so this list holds exactly the types that method can
		// roll.
		int choices = switch (difficulty) {
			case EASY -> 4;
			case NORMAL -> 5;
			case HARD, BOSS -> 6;
		};
		List<class_1299<?>> fallback = new ArrayList<>();
		fallback.add(class_1299.field_6051);
		fallback.add(class_1299.field_6137);
		fallback.add(class_1299.field_6079);
		fallback.add(class_1299.field_6076);
		if (choices >= 5) fallback.add(class_1299.field_6099);
		if (choices >= 6) fallback.add(class_1299.field_25751);
		return fallback;
	}

	/**
	 * Returns the mob list for a theme: a single boss type for the two realms, the boss pool for
	 * the coffin, the full BOSS-level fallback lists for blackstone and furnace, and the candidate
	 * pool for the rest.
	 */
	public static List<class_1299<?>> previewMobs(DungeonTheme theme) {
		return switch (theme) {
			case END_REALM -> List.of(class_1299.field_6116);
			case WITHER_REALM -> List.of(class_1299.field_6119);
			case SHADOW_COFFIN -> DungeonBossPool.VANILLA_BOSSES;
			case BLACKSTONE -> fallbackHostileTypes(DungeonDifficulty.BOSS, theme);
			case ALCHEMY_FURNACE -> fallbackHostileTypes(DungeonDifficulty.BOSS, theme);
			case INCUBATOR, INFERNAL_FURNACE, LABORATORY, APOCALYPSE_CITY, SPIDER_CAVE, BONE_FOREST -> candidateMobTypes(theme);
			default -> candidateMobTypes(theme);
		};
	}

	/**
	 * Builds the random pick pool for a theme: fixed types plus registry types whose id contains a
	 * theme keyword. The results depend on what is registered when called.
	 */
	private static List<class_1299<?>> candidateMobTypes(DungeonTheme theme) {
		List<class_1299<?>> pool = new ArrayList<>();
		switch (theme) {
			// These themes get an empty pool, which makes selectMobType fall back to its
			// difficulty roll.
			case END_REALM, WITHER_REALM, SHADOW_COFFIN, BLACKSTONE -> {
			}
			case ALCHEMY_FURNACE -> {
				pool.add(class_1299.field_6145);
				pool.add(class_1299.field_6099);
				pool.add(class_1299.field_6051);
				pool.add(class_1299.field_6137);
				pool.add(class_1299.field_6071);
				pool.add(class_1299.field_6076);
				pool.add(class_1299.field_6084);
				addModdedMatches(pool, "alchem", "witch", "flame", "ember", "fire", "vial", "potion", "construct");
			}
			case INCUBATOR -> {
				pool.add(class_1299.field_6125);
				pool.add(class_1299.field_6128);
				pool.add(class_1299.field_6079);
				pool.add(class_1299.field_6084);
				addModdedMatches(pool, "insect", "bug", "beetle", "moth", "wasp", "ant", "termite", "scorpion", "centipede", "worm", "spider", "parasite");
			}
			case INFERNAL_FURNACE -> {
				pool.add(class_1299.field_6099);
				pool.add(class_1299.field_6076);
				pool.add(class_1299.field_25751);
				addModdedMatches(pool, "nether", "blaze", "wither", "piglin", "ghast", "magma", "hell", "infernal", "demon");
			}
			case LABORATORY -> {
				pool.add(class_1299.field_6051);
				pool.add(class_1299.field_6123);
				pool.add(class_1299.field_6054);
				addModdedMatches(pool, "zombie", "drowned", "husk", "undead", "ghoul", "flesh", "corpse");
			}
			case APOCALYPSE_CITY -> {
				pool.add(class_1299.field_6051);
				pool.add(class_1299.field_6123);
				pool.add(class_1299.field_6071);
				pool.add(class_1299.field_6054);
				addModdedMatches(pool, "zombie", "drowned", "husk", "undead", "ghoul", "corpse", "walker");
			}
			case SPIDER_CAVE -> {
				pool.add(class_1299.field_6079);
				pool.add(class_1299.field_6084);
				pool.add(class_1299.field_6125);
				pool.add(class_1299.field_6128);
				addModdedMatches(pool, "spider", "arachnid", "cave", "insect", "bug", "mite", "silverfish");
			}
			case BONE_FOREST -> {
				pool.add(class_1299.field_6137);
				pool.add(class_1299.field_6076);
				addModdedMatches(pool, "skeleton", "wither", "bone", "skull", "undead");
			}
			// Every theme not listed above is looked up as a cave style, and its registry matches
			// are capped at 80 health.
			default -> {
				CaveDungeonGenerator.Style style = CaveDungeonGenerator.style(theme);
				pool.addAll(style.mobs());
				addModdedMatches(pool, 80.0, style.keywords());
			}
		}
		return pool;
	}

	/**
	 * No health cap: Double.MAX_VALUE switches the cap test off.
	 */
	private static void addModdedMatches(List<class_1299<?>> pool, String... keywords) {
		addModdedMatches(pool, Double.MAX_VALUE, keywords);
	}

	/**
	 * Adds each registered type whose id contains any keyword, once per call even if several
	 * keywords match, because the inner loop stops at the first hit.
	 */
	private static void addModdedMatches(List<class_1299<?>> pool, double maxHealth, String... keywords) {
		for (class_1299<?> type : class_7923.field_41177) {
			class_2960 id = class_7923.field_41177.method_10221(type);
			// Types in the minecraft namespace, or whose category is not field_6302, are never
			// added here.
			if (id == null || "minecraft".equals(id.method_12836()) || type.method_5891() != class_1311.field_6302) {
				continue;
			}
			// With a cap, types failing method_26875 are skipped outright, as are types whose
			// maxHealth value exceeds it.
			if (maxHealth < Double.MAX_VALUE && (!class_5135.method_26875(type)
					|| class_5135.method_26873(type)
					.method_26864(class_5134.field_23716) > maxHealth)) {
				continue;
			}
			if (!DungeonBossPool.isBlacklistedDungeonBoss(id)) {
				String key = id.toString().toLowerCase(Locale.ROOT);
				// Plain substring matching on the lowercased full id: a keyword such as ant
				// matches any id containing those three letters, even inside a longer word.
				for (String keyword : keywords) {
					if (key.contains(keyword)) {
						pool.add(type);
						break;
					}
				}
			}
		}
	}

	private static boolean placeMob(class_3218 world, class_1308 mob, class_2338 pos, DungeonDifficulty difficulty,
			String runId, boolean boss) {
		return placeMob(world, mob, pos, difficulty, runId, boss, 1.0);
	}

	private static boolean placeMob(class_3218 world, class_1308 mob, class_2338 pos, DungeonDifficulty difficulty,
			String runId, boolean boss, double bossPowerMultiplier) {
		return placeMob(world, mob, pos, difficulty, runId, boss, bossPowerMultiplier, false);
	}

	private static boolean placeMob(class_3218 world, class_1308 mob, class_2338 pos, DungeonDifficulty difficulty,
			String runId, boolean boss, double bossPowerMultiplier, boolean worldBoss) {
		// Normal mobs roll a level from the difficulty; bosses use its maximum level and world
		// bosses use WORLD_BOSS_LEVEL.
		int level = difficulty.randomLevel(world.method_8409());
		if (boss) {
			level = worldBoss ? WORLD_BOSS_LEVEL : difficulty.levelMax();
		}

		// Centers the mob on the block and gives it a random yaw.
		mob.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
				world.method_8409().method_43057() * 360.0F, 0.0F);
		mob.method_5971();
		// The shared tag marks dungeon enemies and the second ties the mob to this run's id;
		// bosses also get a boss tag.
		mob.method_5752().add("garnovel_dungeonology_enemy");
		mob.method_5752().add("garnovel_dungeonology_run_" + runId);
		if (boss) {
			mob.method_5752().add("garnovel_dungeonology_boss");
		}
		mob.method_5943(world, world.method_8404(pos), class_3730.field_16474, null);
		WorldologyIntegration.prepareDungeonMob(mob, level, difficulty);

		// World bosses get makeWorldBoss; other bosses get health × 1.8 with a floor of 300 (base
		// 20 gives 300, base 300 gives 540), then empowerBoss and the power multiplier.
		if (boss && worldBoss) {
			makeWorldBoss(mob, world.method_8409(), difficulty);
		} else if (boss) {
			class_1324 health = mob.method_5996(class_5134.field_23716);
			if (health != null) {
				// The mob is healed to its new maximum right after the raise, since raising the
				// cap alone leaves current health where it was.
				health.method_6192(Math.max(300.0, health.method_6201() * 1.8));
				mob.method_6033(mob.method_6063());
			}
			DungeonBossPool.empowerBoss(mob, world.method_8409(), difficulty);
			applyBossPowerMultiplier(mob, bossPowerMultiplier);
		}

		// Added to the world last, so every stat change is in place before it spawns; a refused
		// spawn is logged and returns false.
		boolean spawned = world.method_8649(mob);
		if (!spawned) {
			GarnovelDungeonologyMod.LOGGER.warn("Failed to spawn dungeon mob {} at {} for run {}",
					mob.method_5864().method_5897().getString(), pos, runId);
		}
		return spawned;
	}

	/**
	 * Tags the mob as a level-200 LORD, sets scale to 3, multiplies health and attack by 5 with
	 * floors of 10 and 2, adds an effect built with -1 and 4, sets knockback to 1, runs
	 * empowerBoss and gives it a translated name built from its type name.
	 */
	private static void makeWorldBoss(class_1308 mob, class_5819 random, DungeonDifficulty difficulty) {
		WorldologyIntegration.storeWorldologyTags(mob, WORLD_BOSS_LEVEL, "LORD");
		class_1324 scale = mob.method_5996(class_5134.field_47760);
		if (scale != null) {
			scale.method_6192(3.0);
		}
		class_1324 health = mob.method_5996(class_5134.field_23716);
		if (health != null) {
			health.method_6192(Math.max(10.0, health.method_6201() * 5.0));
			mob.method_6033(mob.method_6063());
		}
		class_1324 attack = mob.method_5996(class_5134.field_23721);
		if (attack != null) {
			attack.method_6192(Math.max(2.0, attack.method_6201() * 5.0));
		}
		// Applied before the mob is added to the world, like every other change here.
		mob.method_6092(new class_1293(class_1294.field_5910, -1, 4, false, true));
		class_1324 knockback = mob.method_5996(class_5134.field_23718);
		if (knockback != null) {
			knockback.method_6192(1.0);
		}
		DungeonBossPool.empowerBoss(mob, random, difficulty);
		mob.method_5665(class_2561.method_43469("text.garnovel_dungeonology.world_boss_name", mob.method_5864().method_5897())
				.method_27695(class_124.field_1079, class_124.field_1067));
	}

	/**
	 * Only SHADOW_COFFIN bosses get a multiplier: 1.2, 2, 5 or 10 by difficulty; every other theme
	 * gets 1.
	 */
	private static double bossPowerMultiplier(DungeonRun run) {
		if (run.theme() != DungeonTheme.SHADOW_COFFIN) return 1.0;
		return switch (run.difficulty()) {
			case EASY -> 1.2;
			case NORMAL -> 2.0;
			case HARD -> 5.0;
			case BOSS -> 10.0;
		};
	}

	/**
	 * Values of 1 or less leave the mob untouched; otherwise health and attack are multiplied with
	 * a floor of 1 and the mob is healed, so base health 300 at 2.0 becomes 600.
	 */
	private static void applyBossPowerMultiplier(class_1308 mob, double multiplier) {
		if (multiplier <= 1.0) return;
		class_1324 health = mob.method_5996(class_5134.field_23716);
		if (health != null) {
			health.method_6192(Math.max(1.0, health.method_6201() * multiplier));
			mob.method_6033(mob.method_6063());
		}
		class_1324 attack = mob.method_5996(class_5134.field_23721);
		if (attack != null) {
			attack.method_6192(Math.max(1.0, attack.method_6201() * multiplier));
		}
	}

	/**
	 * Looks for a spot with support below (method_26212) and two clear blocks (method_26215),
	 * first at preferred and up to three above, then one to four below.
	 */
	private static class_2338 safeSpawnPos(class_3218 world, class_2338 preferred) {
		for (int dy = 0; dy <= 3; dy++) {
			class_2338 pos = preferred.method_10086(dy);
			if (world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())
					&& world.method_8320(pos).method_26215()
					&& world.method_8320(pos.method_10084()).method_26215()) {
				return pos;
			}
		}

		// Downward search starts at 1 because preferred itself was already tested above.
		for (int dy = 1; dy <= 4; dy++) {
			class_2338 pos = preferred.method_10087(dy);
			if (world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())
					&& world.method_8320(pos).method_26215()
					&& world.method_8320(pos.method_10084()).method_26215()) {
				return pos;
			}
		}
		// With no match the preferred spot comes back unchanged, which is why spawnWave re-checks
		// the result.
		return preferred;
	}

	/**
	 * A wave room: index is its position in the dungeon's room list and center sits one block
	 * above the floor.
	 */
	public record SpawnRoom(int index, class_2338 center) {
		/**
		 * Returns all ten offsets at center's height, rotated to start at a random entry, so each
		 * wave tries the same spots in a different order. A start of 7 gives (5, 2), (-5, -2), (0,
		 * 5), (0, 0), (4, 4) and so on.
		 */
		List<class_2338> spawnPositions(class_5819 random) {
			List<class_2338> positions = new ArrayList<>(8);
			int[][] offsets = {
					{0, 0}, {4, 4}, {-4, -4},
					{4, -4}, {-4, 4},
					{2, 5}, {-2, -5},
					{5, 2}, {-5, -2},
					{0, 5}
			};
			// Rotating rather than shuffling keeps the cyclic order fixed.
			int start = random.method_43048(offsets.length);
			for (int i = 0; i < offsets.length; i++) {
				int[] offset = offsets[(start + i) % offsets.length];
				positions.add(center.method_10069(offset[0], 0, offset[1]));
			}
			return positions;
		}
	}

	/**
	 * Layout result: min and max bound the built volume, spawn is the player start, center is the
	 * origin passed in, spawnRooms the wave rooms (empty for mission rooms) and bossSpawn where
	 * spawnBoss places the boss.
	 */
	public record GeneratedDungeon(class_2338 min, class_2338 max, class_2338 spawn, class_2338 center,
								   List<SpawnRoom> spawnRooms, class_2338 bossSpawn) {
	}
}
