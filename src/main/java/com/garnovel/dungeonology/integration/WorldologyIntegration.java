/*
 * Connects dungeon code to the optional garnovel_worldology mod through reflection. The first
 * availability check looks up every needed class and method once and caches the results in static
 * fields. The player methods then chain the same calls: fetch the progress state for the player's
 * server, get or create that player's entry by UUID, then read its level or add experience. Mob
 * preparation uses the mod's scaler when it is present and a local formula otherwise, then layers
 * difficulty multipliers, tags and a level name on top.
 */
package com.garnovel.dungeonology.integration;

import com.garnovel.dungeonology.DungeonDifficulty;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1308;
import net.minecraft.class_1324;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

public final class WorldologyIntegration {
	/**
	 * Method handles filled in by initReflection; each stays null until its own lookup succeeds.
	 */
	private static Method stateGetMethod;
	private static Method stateGetOrCreateMethod;
	private static Method progressGetLevelMethod;
	private static Method progressAddKillExpMethod;
	private static Method stateMarkDirtyMethod;
	private static Method requestProgressRefreshMethod;
	private static Method scaleMobMethod;
	private static boolean initialized;
	private static boolean available;

	private WorldologyIntegration() {
	}

	public static boolean isAvailable() {
		return FabricLoader.getInstance().isModLoaded("garnovel_worldology") && initReflection();
	}

	public static int getWorldLevel(class_3222 player) {
		// Called only to trigger the one-time lookup; if the mod isn't loaded, the && in
		// isAvailable skips the lookup, the fields stay null and the default of 30 is returned.
		isAvailable();
		// Fields are assigned in lookup order, so a non-null getLevel handle means both state
		// accessors were found, even if a later lookup failed.
		if (progressGetLevelMethod == null || player == null || player.method_5682() == null) {
			return 30;
		}
		try {
			Object state = stateGetMethod.invoke(null, player.method_5682());
			Object progress = stateGetOrCreateMethod.invoke(state, player.method_5667());
			return (Integer)progressGetLevelMethod.invoke(progress);
		} catch (ReflectiveOperationException ignored) {
			return 30;
		}
	}

	public static void addWorldologyExp(class_3222 player, int amount) {
		if (!isAvailable() || amount <= 0 || player == null || player.method_5682() == null) {
			return;
		}
		try {
			Object state = stateGetMethod.invoke(null, player.method_5682());
			Object progress = stateGetOrCreateMethod.invoke(state, player.method_5667());
			// The state object is passed along with the amount, and it is marked dirty only after
			// the experience has been added.
			progressAddKillExpMethod.invoke(progress, amount, state);
			stateMarkDirtyMethod.invoke(state);
			if (requestProgressRefreshMethod != null) {
				requestProgressRefreshMethod.invoke(null, player);
			}
		} catch (ReflectiveOperationException ignored) {
			// If any reflective call throws, the player only gets a text message, e.g. amount 5
			// gives "+ 5 Worldology XP"; calls that already succeeded stay in effect.
			player.method_7353(class_2561.method_43470("+ " + amount + " Worldology XP"), true);
		}
	}

	public static void prepareDungeonMob(class_1308 mob, int level, DungeonDifficulty difficulty) {
		if (mob == null) {
			return;
		}

		if (isAvailable() && scaleMobMethod != null) {
			try {
				scaleMobMethod.invoke(null, mob, level);
			} catch (ReflectiveOperationException ignored) {
				scaleLocally(mob, level);
			}
		} else {
			scaleLocally(mob, level);
		}

		// The multipliers act on the already-scaled base, so both effects compound; with local
		// scaling at level 41, a base of 20 health becomes 48 before the difficulty factor
		// applies.
		applyDifficultyMultiplier(mob, difficulty);
		storeWorldologyTags(mob, level, tierNameForDifficulty(difficulty));
		// The name is "Lv." plus the level and the mob's name string, e.g. level 12 gives a name
		// starting "Lv.12 ".
		mob.method_5665(class_2561.method_43470("Lv." + level + " " + mob.method_5864().method_5897().getString()));
		mob.method_5880(true);
	}

	public static void storeWorldologyTags(class_1308 mob, int level, String tierName) {
		Set<String> tags = mob.method_5752();
		tags.add("garnovel_worldology_scaled");
		// Old level and tier tags are removed first, so preparing a mob again replaces them
		// instead of adding more; the scaled marker matches neither prefix and is kept.
		tags.removeIf(tag -> tag.startsWith("garnovel_worldology_level_") || tag.startsWith("garnovel_worldology_tier_"));
		tags.add("garnovel_worldology_level_" + level);
		tags.add("garnovel_worldology_tier_" + tierName);
	}

	public static String tierNameForDifficulty(DungeonDifficulty difficulty) {
		// The switch covers all four constants with no default, and a null difficulty throws
		// NullPointerException.
		return switch (difficulty) {
			case EASY -> "ADVENTURER";
			case NORMAL -> "SURVIVOR";
			case HARD -> "HERO";
			case BOSS -> "VETERAN";
		};
	}

	private static void scaleLocally(class_1308 mob, int level) {
		// Worked example at level 41: health times 1 + 40 * 0.035 = 2.4, attack times 1 + 40 *
		// 0.028 = 2.12, armor plus 2; level 1 leaves all three unchanged.
		double healthMult = 1.0 + ((level - 1) * 0.035);
		double damageMult = 1.0 + ((level - 1) * 0.028);
		// The bonus is 1 at level 31 and rises by 1 every 10 levels, so 41 gives 2; below 31 it is
		// 0.
		double armorBonus = level >= 31 ? Math.max(1.0, Math.floor((level - 31) / 10.0) + 1.0) : 0.0;

		class_1324 health = mob.method_5996(class_5134.field_23716);
		if (health != null) {
			health.method_6192(Math.max(4.0, health.method_6201() * healthMult));
			mob.method_6033(mob.method_6063());
		}
		class_1324 attack = mob.method_5996(class_5134.field_23721);
		if (attack != null) {
			attack.method_6192(Math.max(1.0, attack.method_6201() * damageMult));
		}
		class_1324 armor = mob.method_5996(class_5134.field_23724);
		if (armor != null) {
			armor.method_6192(armor.method_6201() + armorBonus);
		}
	}

	private static void applyDifficultyMultiplier(class_1308 mob, DungeonDifficulty difficulty) {
		class_1324 health = mob.method_5996(class_5134.field_23716);
		if (health != null) {
			// The floors of 4 health, 1 attack and 0.05 speed keep stats usable when a multiplier
			// is very small or zero.
			health.method_6192(Math.max(4.0, health.method_6201() * difficulty.mobHealthMultiplier()));
			mob.method_6033(mob.method_6063());
		}
		class_1324 attack = mob.method_5996(class_5134.field_23721);
		if (attack != null) {
			attack.method_6192(Math.max(1.0, attack.method_6201() * difficulty.mobDamageMultiplier()));
		}
		class_1324 speed = mob.method_5996(class_5134.field_23719);
		if (speed != null) {
			speed.method_6192(Math.max(0.05, speed.method_6201() * difficulty.mobSpeedMultiplier()));
		}
	}

	private static boolean initReflection() {
		if (initialized) {
			return available;
		}
		// Set before the lookup so that a failed attempt is never retried.
		initialized = true;
		try {
			Class<?> stateClass = Class.forName("com.garnovel.worldology.progress.WorldProgressState");
			Class<?> progressClass = Class.forName("com.garnovel.worldology.progress.PlayerProgress");
			Class<?> mainClass = Class.forName("com.garnovel.worldology.GarnovelWorldologyMod");
			stateGetMethod = stateClass.getMethod("get", MinecraftServer.class);
			stateGetOrCreateMethod = stateClass.getMethod("getOrCreate", UUID.class);
			progressGetLevelMethod = progressClass.getMethod("getLevel");
			progressAddKillExpMethod = progressClass.getMethod("addKillExp", int.class, stateClass);
			stateMarkDirtyMethod = stateClass.getMethod("markDirty");
			requestProgressRefreshMethod = mainClass.getMethod("requestProgressRefresh", class_3222.class);
			scaleMobMethod = mainClass.getMethod("scaleMob", class_1308.class, int.class);
			// True only when all three classes and all seven methods were found; on failure,
			// handles found before the missing one stay assigned.
			available = true;
		} catch (ReflectiveOperationException ignored) {
			available = false;
		}
		return available;
	}
}
