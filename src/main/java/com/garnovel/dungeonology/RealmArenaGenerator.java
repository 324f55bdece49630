/*
 * Builds a floating, roughly round arena for realm-themed runs, then spawns and tends its boss.
 * generate() lays an island of radius 44 for END_REALM and 36 otherwise, rings it with eight
 * pillars and a central structure. It returns bounds that reach one block past the radius and run
 * from 24 below to 40 above the origin. spawnBoss() later uses the run's center to clear the
 * non-End altar and to place and tag the boss, and damageMultiplier() reads the damage tag back.
 * keepDragonHome() resets the dragon's home position to the run center whenever it differs.
 */
package com.garnovel.dungeonology;

import com.garnovel.dungeonology.integration.WorldologyIntegration;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1324;
import net.minecraft.class_1510;
import net.minecraft.class_1511;
import net.minecraft.class_1527;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.minecraft.class_5819;

public final class RealmArenaGenerator {
	public static final int TRIGGER_HALF = 22;
	/**
	 * The prefix is followed by a whole-number percentage that damageMultiplier() parses.
	 */
	private static final String DAMAGE_TAG = "garnovel_dungeonology_dmg_";
	/**
	 * This is multiplied by the difficulty's mob health multiplier in spawnBoss().
	 */
	private static final double BASE_HEALTH = 15000.0;
	/**
	 * Offsets (x, y, z) from the center give one block at height 1 and three across at height 2.
	 * spawnBoss() reuses them to clear the same blocks.
	 */
	private static final int[][] WITHER_ALTAR = {{0, 1, 0}, {-1, 2, 0}, {0, 2, 0}, {1, 2, 0}};

	private RealmArenaGenerator() {
	}

	public static DungeonGenerator.GeneratedDungeon generate(class_3218 world, class_2338 origin, DungeonTheme theme) {
		boolean end = theme == DungeonTheme.END_REALM;
		int radius = end ? 44 : 36;
		class_5819 random = world.method_8409();
		class_2338.class_2339 pos = new class_2338.class_2339();

		// Roughly circular island with a slightly ragged edge, thicker towards the middle
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				double d = Math.sqrt(x * x + z * z);
				// The edge threshold is lowered by up to 1.5 blocks per column. With radius 36, a
				// column at distance 35 is kept only when the random fraction is at most 2/3.
				if (d > radius - random.method_43057() * 1.5f) {
					continue;
				}

				// Depth shrinks toward the edge. With radius 36, the center gets 2 + 12 + (0 or 1)
				// = 14 or 15 layers below the surface, and the rim gets 2 or 3.
				int depth = 2 + (int) ((radius - d) * 0.35) + random.method_43048(2);
				for (int y = -depth; y <= 0; y++) {
					// Only the top layer comes from surface(). The layers below use a single block
					// in the End, and otherwise a 1-in-4 mix of two blocks.
					world.method_8652(pos.method_10103(origin.method_10263() + x, origin.method_10264() + y, origin.method_10260() + z), y == 0
						? surface(theme, d, x, z, random)
						: end ? class_2246.field_10471.method_9564() : (random.method_43048(4) == 0 ? class_2246.field_10515.method_9564() : class_2246.field_23869.method_9564()), 2);
				}
			}
		}

		// Eight pillars around the arena
		for (int i = 0; i < 8; i++) {
			// The angles start at π/8 and step by π/4, so the pillars sit between the axes. For i
			// = 0 at distance 27, that gives px = round(24.94) = 25 and pz = round(10.33) = 10.
			double a = Math.PI / 8.0 + i * Math.PI / 4.0;
			int px = (int) Math.round(Math.cos(a) * (end ? 30 : 27));
			int pz = (int) Math.round(Math.sin(a) * (end ? 30 : 27));
			// End pillar heights cycle 10, 14, 18, 22, and the others cycle 6, 8, 10.
			int height = end ? 10 + (i % 4) * 4 : 6 + (i % 3) * 2;
			int r = end ? 3 : 1;
			for (int x = -r; x <= r; x++) {
				for (int z = -r; z <= r; z++) {
					// With r = 3, the test x²+z² ≤ 10 gives a rounded disk: (3,1) is in and (3,2)
					// is out. With r = 1, all nine cells of the 3×3 pass.
					if (x * x + z * z <= r * r + 1) {
						for (int y = 1; y <= height; y++) {
							DungeonBlocks.place(world, origin.method_10069(px + x, y, pz + z), end
								? class_2246.field_10540.method_9564()
								: class_2246.field_23151.method_9564());
						}
					}
				}
			}

			// The cap goes one block above the pillar. In the End, a crystal is centered one block
			// higher still.
			class_2338 top = origin.method_10069(px, height + 1, pz);
			if (end) {
				DungeonBlocks.place(world, top, class_2246.field_9987.method_9564());
				class_1511 crystal = new class_1511(world, top.method_10263() + 0.5, top.method_10264() + 1, top.method_10260() + 0.5);
				crystal.method_6839(true);
				world.method_8649(crystal);
			} else {
				DungeonBlocks.place(world, top, class_2246.field_22090.method_9564());
				DungeonBlocks.place(world, top.method_10084(), class_2246.field_22089.method_9564());
				// A block is placed two blocks out from the pillar base, in a direction picked
				// from i % 4.
				world.method_8652(origin.method_10069(px, 1, pz).method_10079(class_2350.method_10139(i % 4), 2), class_2246.field_22110.method_9564(), 2);
			}
		}

		// The End gets a 3×3 center and a four-block column. Otherwise there is a 5×5 floor, the
		// altar, and a three-wide row at height 3 that spawnBoss() clears again.
		if (end) {
			for (int x = -1; x <= 1; x++) {
				for (int z = -1; z <= 1; z++) {
					DungeonBlocks.place(world, origin.method_10069(x, 0, z), class_2246.field_9987.method_9564());
				}
			}
			for (int y = 1; y <= 4; y++) {
				DungeonBlocks.place(world, origin.method_10086(y), class_2246.field_9987.method_9564());
			}
		} else {
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					DungeonBlocks.place(world, origin.method_10069(x, 0, z), class_2246.field_23876.method_9564());
				}
			}
			for (int[] o : WITHER_ALTAR) {
				DungeonBlocks.place(world, origin.method_10069(o[0], o[1], o[2]), class_2246.field_10114.method_9564());
			}
			for (int x = -1; x <= 1; x++) {
				DungeonBlocks.place(world, origin.method_10069(x, 3, 0), class_2246.field_10177.method_9564());
			}
		}

		// Players spawn one block above the surface, eight blocks in from the +z edge.
		class_2338 spawn = origin.method_10069(0, 1, radius - 8);
		return new DungeonGenerator.GeneratedDungeon(
			origin.method_10069(-radius - 1, -24, -radius - 1),
			origin.method_10069(radius + 1, 40, radius + 1),
			spawn,
			origin,
			List.of(),
			origin.method_10084()
		);
	}

	private static class_2680 surface(DungeonTheme theme, double d, int x, int z, class_5819 random) {
		if (theme == DungeonTheme.END_REALM) {
			// One End surface block in nine uses the alternate block.
			return random.method_43048(9) == 0 ? class_2246.field_10462.method_9564() : class_2246.field_10471.method_9564();
		}
		// Columns whose rounded distance is 12 or 24 form two rings. Within a ring, every seventh
		// diagonal (x+z divisible by 7, negatives included) uses a different block.
		int ring = (int) Math.round(d);
		if (ring == 12 || ring == 24) {
			return ((x + z) % 7 == 0) ? class_2246.field_22122.method_9564() : class_2246.field_23873.method_9564();
		}
		return random.method_43048(7) == 0 ? class_2246.field_22091.method_9564() : class_2246.field_22090.method_9564();
	}

	public static int spawnBoss(class_3218 world, DungeonRun run) {
		// The return value counts the enemies spawned, so a repeat call adds nothing.
		if (run.bossSpawned()) {
			return 0;
		}
		boolean end = run.theme() == DungeonTheme.END_REALM;
		class_1297 entity = (end ? class_1299.field_6116 : class_1299.field_6119).method_5883(world);
		if (!(entity instanceof class_1308 boss)) {
			return 0;
		}
		class_2338 c = run.center();
		DungeonDifficulty difficulty = run.difficulty();
		if (boss instanceof class_1510 dragon) {
			dragon.method_51853(c);
			dragon.method_6831().method_6863(class_1527.field_7069);
		} else {
			// Clear the altar so the wither is not stuck inside it
			for (int[] o : WITHER_ALTAR) {
				DungeonBlocks.place(world, c.method_10069(o[0], o[1], o[2]), class_2246.field_10124.method_9564());
			}
			for (int x = -1; x <= 1; x++) {
				DungeonBlocks.place(world, c.method_10069(x, 3, 0), class_2246.field_10124.method_9564());
			}
		}
		// The dragon starts 30 blocks above the center and the wither 1 block above, with a random
		// yaw.
		boss.method_5808(c.method_10263() + 0.5, c.method_10264() + (end ? 30 : 1), c.method_10260() + 0.5, world.method_8409().method_43057() * 360f, 0);
		boss.method_5971();
		boss.method_5780("garnovel_dungeonology_enemy");
		boss.method_5780("garnovel_dungeonology_run_" + run.runId());
		boss.method_5780("garnovel_dungeonology_boss");
		// A damage multiplier of 1.5 stores suffix 300, which damageMultiplier() reads back as
		// 3.0.
		boss.method_5780(DAMAGE_TAG + Math.round(200.0 * difficulty.mobDamageMultiplier()));
		WorldologyIntegration.storeWorldologyTags(boss, difficulty.levelMax(), WorldologyIntegration.tierNameForDifficulty(difficulty));
		class_1324 health = boss.method_5996(class_5134.field_23716);
		// If the attribute is absent, the base health stays unchanged.
		if (health != null) {
			health.method_6192(BASE_HEALTH * difficulty.mobHealthMultiplier());
		}
		// This comes after the base value is set, so current health matches the new maximum.
		boss.method_6033(boss.method_6063());
		boss.method_5665(class_2561.method_43470("Lv." + difficulty.levelMax() + " ").method_10852(boss.method_5864().method_5897()));
		boss.method_5880(true);
		// When the world refuses the entity, the run records nothing.
		if (!world.method_8649(boss)) {
			GarnovelDungeonologyMod.LOGGER.warn("Failed to spawn realm boss for run {}", run.runId());
			return 0;
		}
		run.addTrackedEnemy(boss.method_5667());
		run.markBossSpawned(boss.method_5667(), boss.method_5476());
		run.setSpawnedEnemies(run.spawnedEnemies() + 1);
		return 1;
	}

	// The damage tag stores the multiplier as a percentage
	public static float damageMultiplier(class_1297 attacker) {
		// The first tag with the prefix decides. A malformed suffix returns 1.0 without checking
		// other tags.
		for (String tag : attacker.method_5752()) {
			if (tag.startsWith(DAMAGE_TAG)) {
				try {
					return Integer.parseInt(tag.substring(DAMAGE_TAG.length())) / 100.0f;
				} catch (NumberFormatException ignored) {
					return 1.0f;
				}
			}
		}
		return 1.0f;
	}

	public static void keepDragonHome(class_3218 world, DungeonRun run) {
		// Nothing happens if no boss UUID is stored or the entity found is not the dragon.
		if (run.bossUuid() != null && world.method_14190(run.bossUuid()) instanceof class_1510 dragon && !dragon.method_51854().equals(run.center())) {
			dragon.method_51853(run.center());
		}
	}
}
