/*
 * Hands out the rewards for a finished dungeon run to a server player. grantRewards first bumps
 * the player's completion count in DungeonologyState. It then builds either gems (for custom gem
 * maps) or equipment rolls, followed by world materials, a chance at a skill point, and XP. Each
 * stack passes through giveReward, which records it in the returned list and delivers it with
 * giveItem. Delivery fills the inventory, pushes the leftover through overflow sinks chosen by
 * which mods are loaded, and drops whatever still remains.
 */
package com.garnovel.dungeonology;

import com.garnovel.dungeonology.integration.AffixologyIntegration;
import com.garnovel.dungeonology.integration.GrowthologyIntegration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

public final class DungeonRewardService {
	private DungeonRewardService() {
	}

	/** Gem-map band rarity pairs {floor, ceiling}, low to high. */
	static final String[][] GEM_BAND_RARITIES = {
		{"LIFELESS", "VIBRANT"},
		{"RARE", "ANCIENT"},
		{"RENOWNED", "UNPRECEDENTED"},
		{"CORRUPTED", "CORRUPTED"}
	};

	/**
	 * Per-difficulty weights for the four gem-map bands. Harder difficulties shift
	 * weight toward the stronger bands; every band stays rollable even on Easy.
	 */
	static double[] gemBandOdds(DungeonDifficulty difficulty) {
		// Each row sums to 1.0 so gemBand's walk covers the whole [0,1) roll range. The switch has
		// no default, so a new DungeonDifficulty constant will not compile until it gets a row
		// here.
		return switch (difficulty) {
			case EASY -> new double[]{0.80, 0.17, 0.025, 0.005};
			case NORMAL -> new double[]{0.70, 0.25, 0.04, 0.01};
			case HARD -> new double[]{0.55, 0.35, 0.08, 0.02};
			case BOSS -> new double[]{0.40, 0.42, 0.14, 0.04};
		};
	}

	/**
	 * Walks the cumulative odds, subtracting each band until the roll fits. For example, NORMAL
	 * with roll 0.96: 0.96 ≥ 0.70 leaves 0.26, 0.26 ≥ 0.25 leaves 0.01, and 0.01 < 0.04 gives band
	 * 2. The last band takes whatever is left, and the index matches a row of GEM_BAND_RARITIES.
	 */
	static int gemBand(double roll, DungeonDifficulty difficulty) {
		double[] odds = gemBandOdds(difficulty);
		for (int i = 0; i < odds.length - 1; i++) {
			if (roll < odds[i]) {
				return i;
			}
			roll -= odds[i];
		}
		return odds.length - 1;
	}

	public static List<class_1799> grantRewards(class_3222 player, DungeonRun run) {
		List<class_1799> granted = new ArrayList<>();
		DungeonologyState state = DungeonologyState.get(player.method_5682());
		// The count returned after incrementing drives the pity check, so the increment must
		// happen before that check.
		int completionCount = state.incrementCompletion(player.method_5667(), run.dungeonId(), run.difficulty());
		DungeonDifficulty difficulty = run.difficulty();
		// Pity fires on every Nth completion. For example, with a threshold of 5 it fires on
		// completions 5, 10 and so on. A threshold of 0 disables pity and also avoids a modulo by
		// zero.
		boolean pityTriggered = difficulty.pityThreshold() > 0 && completionCount % difficulty.pityThreshold() == 0;
		int equipmentRewards = equipmentRewardCount(player.method_59922(), difficulty);
		DungeonTheme.RewardEquipmentGroup rewardGroup = run.custom() ? run.theme().rewardEquipmentGroup() : DungeonTheme.RewardEquipmentGroup.ALL_EQUIPMENT;

		if (run.custom() && run.theme().isGemMap()) {
			// A gem map pays out gems instead of gear and skips the pity reward. What it drops scales with difficulty.
			equipmentRewards = 0;
			pityTriggered = false;
			// Between 1 and 5 gems are rolled; only those actually created are counted.
			int rolled = 1 + player.method_59922().method_43048(5);
			int gems = 0;
			for (int i = 0; i < rolled; i++) {
				int band = gemBand(player.method_59922().method_43058(), difficulty);
				String[] floorCeiling = GEM_BAND_RARITIES[band];
				class_1799 gem = AffixologyIntegration.createGem(player.method_59922(), floorCeiling[0], floorCeiling[1]);
				giveReward(player, granted, gem);
				if (!gem.method_7960()) {
					gems++;
				}
			}
			if (gems > 0) {
				player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.reward.gems", gems), false);
			}
		}

		// Slot rules: the last slot becomes the pity rarity when pity fired, slot 0 is the
		// guaranteed rarity, and every other slot is rolled but never below the guaranteed rarity.
		// The pity check comes first, so a single-slot run with pity gets the pity rarity.
		for (int i = 0; i < equipmentRewards; i++) {
			RarityName rarity;
			if (pityTriggered && i == equipmentRewards - 1) {
				rarity = difficulty.pityRarity();
			} else if (i == 0) {
				rarity = difficulty.guaranteedRarity();
			} else {
				rarity = maxRarity(difficulty.guaranteedRarity(), rollPossibleReward(player.method_59922(), difficulty));
			}
			// Custom runs pull gear through their theme, while other runs use the equipment group.
			class_1799 reward = run.custom()
				? AffixologyIntegration.createReward(player, rarity, run.theme())
				: AffixologyIntegration.createReward(player, rarity, rewardGroup);
			giveReward(player, granted, reward);
			if (!reward.method_7960()) {
				player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.reward.affix", rarity.displayName()), false);
			}
		}

		if (pityTriggered) {
			player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.reward.pity", difficulty.pityRarity().displayName()), false);
		}

		// Non-custom runs pass a null theme, which makes randomWorldMaterials use its default
		// pools.
		for (class_1799 stack : randomWorldMaterials(player.method_59922(), difficulty, run.custom() ? run.theme() : null)) {
			giveReward(player, granted, stack);
		}
		// A skill point is chance-awarded on the harder difficulties only, never guaranteed.
		maybeGrantGrowthologySkillPoint(player, difficulty);
		player.method_7255(difficulty.enchantXp());
		// nextInt(10001) gives 0 to 10000, so completion XP ranges from 5000 to 15000. It is
		// granted on top of the difficulty's enchant XP.
		int completionXp = 5000 + player.method_59922().method_43048(10001);
		player.method_7255(completionXp);
		player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.reward.completion_xp", completionXp), false);
		player.method_7353(class_2561.method_43471("text.garnovel_dungeonology.run_completed"), false);
		return granted;
	}

	/**
	 * A roll in [0,1) below the chance wins. EASY and NORMAL return before drawing a random number
	 * at all.
	 */
	private static void maybeGrantGrowthologySkillPoint(class_3222 player, DungeonDifficulty difficulty) {
		double chance = switch (difficulty) {
			case HARD -> 0.05;
			case BOSS -> 0.10;
			default -> 0.0;
		};
		if (chance <= 0.0 || player.method_59922().method_43058() >= chance) {
			return;
		}
		// The message is sent only when the integration reports that the point was actually added.
		if (GrowthologyIntegration.addGrowthologySkillPoints(player, 1)) {
			player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.reward.growthology_point", 1), false);
		}
	}

	/**
	 * Clamping max to at least min keeps the nextInt bound at 1 or more. For example, min 1 and
	 * max 3 gives 1 + nextInt(3), which is 1 to 3; if max is below min, the result is always min.
	 */
	private static int equipmentRewardCount(class_5819 random, DungeonDifficulty difficulty) {
		int min = difficulty.equipmentRewardMin();
		int max = Math.max(min, difficulty.equipmentRewardMax());
		return min + random.method_43048(max - min + 1);
	}

	/**
	 * Compares by enum ordinal, so it depends on RarityName declaring its rarities in ascending
	 * order. A tie keeps first.
	 */
	private static RarityName maxRarity(RarityName first, RarityName second) {
		return second.ordinal() > first.ordinal() ? second : first;
	}

	/**
	 * Uses cumulative thresholds on one roll: below 0.06 gives the cap rarity, then 0.18 MYTHIC,
	 * 0.34 LEGENDARY and 0.58 EPIC, each only if the cap reaches it. A roll whose tier is above
	 * the cap falls through to the next allowed tier. For example, roll 0.10 with a cap below
	 * MYTHIC's ordinal checks LEGENDARY next. Rolls of 0.58 and above give RARE, or UNCOMMON if
	 * the cap is below RARE.
	 */
	private static RarityName rollPossibleReward(class_5819 random, DungeonDifficulty difficulty) {
		int maxOrdinal = difficulty.possibleMaxRarity().ordinal();
		if (maxOrdinal <= 0) {
			return RarityName.COMMON;
		}
		double roll = random.method_43058();
		if (roll < 0.06) {
			return RarityName.values()[maxOrdinal];
		}
		if (roll < 0.18 && maxOrdinal >= RarityName.MYTHIC.ordinal()) {
			return RarityName.MYTHIC;
		}
		if (roll < 0.34 && maxOrdinal >= RarityName.LEGENDARY.ordinal()) {
			return RarityName.LEGENDARY;
		}
		if (roll < 0.58 && maxOrdinal >= RarityName.EPIC.ordinal()) {
			return RarityName.EPIC;
		}
		if (maxOrdinal >= RarityName.RARE.ordinal()) {
			return RarityName.RARE;
		}
		return RarityName.UNCOMMON;
	}

	/**
	 * Rare items also appear in the pool, so they are picked at the same uniform odds as common
	 * items but in smaller stacks.
	 */
	private static List<class_1799> randomWorldMaterials(class_5819 random, DungeonDifficulty difficulty, DungeonTheme theme) {
		List<class_1792> pool = List.of(class_1802.field_23843, class_1802.field_23847, class_1802.field_27063, class_1802.field_8894, class_1802.field_8634, class_1802.field_38746, class_1802.field_8477, class_1802.field_22021);
		List<class_1792> rare = List.of(class_1802.field_22021, class_1802.field_8477, class_1802.field_38746);
		if (theme != null && theme.isCave()) {
			CaveDungeonGenerator.Style style = CaveDungeonGenerator.style(theme);
			rare = style.rareLoot();
			// The style's loot list is copied into a new list before the rare items are appended,
			// so the style's own list is not changed.
			pool = new ArrayList<>(style.loot());
			pool.addAll(rare);
		}
		int rolls = switch (difficulty) {
			case EASY -> 2;
			case NORMAL -> 3;
			case HARD -> 4;
			case BOSS -> 6;
		};
		List<class_1799> rewards = new ArrayList<>();
		for (int i = 0; i < rolls; i++) {
			class_1792 item = pool.get(random.method_43048(pool.size()));
			int count = switch (difficulty) {
				case EASY -> 2 + random.method_43048(4);
				case NORMAL -> 3 + random.method_43048(6);
				case HARD -> 5 + random.method_43048(8);
				case BOSS -> 8 + random.method_43048(12);
			};
			if (rare.contains(item)) {
				// Rare picks get a third of the rolled count, floored at 1. For example, a BOSS
				// roll of 19 becomes 6.
				count = Math.max(1, count / 3);
			}
			// The count is capped at the item's maximum stack size so each entry stays one valid
			// stack.
			rewards.add(new class_1799(item, Math.min(count, item.method_7882())));
		}
		return rewards;
	}

	private static void giveItem(class_3222 player, class_1799 stack) {
		if (stack == null || stack.method_7960()) return;
		// Works on a copy. Inserting into the inventory shrinks rest to what did not fit, and that
		// remainder feeds the overflow sinks in order.
		class_1799 rest = stack.method_7972();
		player.method_31548().method_7394(rest);
		// The order is inventory, then storage (only when svr_inventory is loaded), then the ender
		// chest, and the remainder is dropped. Without garnovel_inv, the ender chest step uses the
		// player's method_7274 container directly.
		rest = overflow(player, rest, "storage", SVR_INVENTORY ? RewardOverflow::storage : null);
		rest = overflow(player, rest, "ender_chest", GRID_INVENTORY ? RewardOverflow::enderChest : (p, s) -> p.method_7274().method_5491(s));
		if (!rest.method_7960()) {
			player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.reward.dropped",
					rest.method_7954(), rest.method_7947()), false);
			player.method_7328(rest, false);
		}
		// Pushes the open screen handler's contents to the client so the new items show up without
		// waiting for another sync.
		player.field_7512.method_7623();
	}

	/**
	 * Mod presence is checked once, when the class loads.
	 */
	private static final boolean SVR_INVENTORY = FabricLoader.getInstance().isModLoaded("svr_inventory");
	private static final boolean GRID_INVENTORY = FabricLoader.getInstance().isModLoaded("garnovel_inv");

	/**
	 * Routes a leftover stack (the remainder the inventory refused) into overflow storage and reports it. The sink
	 * returns any part it could not take.
	 */
	private static class_1799 overflow(class_3222 player, class_1799 rest, String where,
			BiFunction<class_3222, class_1799, class_1799> put) {
		// An empty remainder or a missing sink, such as storage without svr_inventory, passes
		// through unchanged.
		if (rest.method_7960() || put == null) {
			return rest;
		}
		int before = rest.method_7947();
		class_1799 left = put.apply(player, rest);
		int moved = before - left.method_7947();
		if (moved > 0) {
			// The message key is "reward." plus where, so each sink name used by callers needs a
			// matching translation entry.
			player.method_7353(class_2561.method_43469("text.garnovel_dungeonology.reward." + where, rest.method_46651(1).method_7954(), moved), false);
		}
		return left;
	}

	/**
	 * Empty or null stacks are neither recorded nor delivered. The recorded copy is taken before
	 * delivery, so the returned list keeps the full granted stack.
	 */
	private static void giveReward(class_3222 player, List<class_1799> granted, class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			return;
		}
		granted.add(stack.method_7972());
		giveItem(player, stack);
	}
}
