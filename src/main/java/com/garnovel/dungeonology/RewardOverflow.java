/*
 * Holds fallback destinations for reward stacks, and both return the part that could not be
 * placed. storage() hands the stack to the player's Loadout storage. enderChest() first tops up
 * matching ender chest stacks, then fills empty slots whose footprint the grid accepts.
 */
package com.garnovel.dungeonology;

import com.garnovel.inv.config.RulesManager;
import com.garnovel.inv.grid.Footprint;
import com.garnovel.inv.grid.InventoryGridState;
import com.garnovel.inv.grid.StackFootprint;
import com.garnovel.svrinventory.Loadout;

import net.minecraft.class_1730;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

final class RewardOverflow {
	private RewardOverflow() {
	}

	static class_1799 storage(class_3222 player, class_1799 stack) {
		return Loadout.of(player).storage.insert(stack);
	}

	static class_1799 enderChest(class_3222 player, class_1799 stack) {
		class_1730 chest = player.method_7274();
		// It works on a copy, so the caller's stack is unchanged and only the leftover is
		// returned.
		class_1799 rest = stack.method_7972();
		// Top up existing matching stacks first
		for (int index = 0; index < chest.method_5439() && !rest.method_7960(); index++) {
			class_1799 here = chest.method_5438(index);
			if (!here.method_7960() && class_1799.method_31577(here, rest)) {
				int moved = Math.min(rest.method_7947(), here.method_7914() - here.method_7947());
				if (moved > 0) {
					here.method_7933(moved);
					rest.method_7934(moved);
				}
			}
		}
		// Then place the remainder into free slots where its footprint fits the grid
		RulesManager.ensureLoaded();
		// The grid is 9 wide, with rows equal to the slot count divided by 9. It is rebuilt after
		// each placement so the next check sees the cells just taken.
		InventoryGridState grid = new InventoryGridState(9, chest.method_5439() / 9);
		grid.rebuildFromInventory(chest);
		Footprint footprint = StackFootprint.get(rest);
		for (int index = 0; index < chest.method_5439() && !rest.method_7960(); index++) {
			if (chest.method_5438(index).method_7960() && grid.canPlaceNewAtIndex(index, footprint)) {
				// Each empty slot takes at most one full stack. With a max of 64, 100 items go in
				// as 64 and then 36.
				chest.method_5447(index, rest.method_7971(rest.method_7914()));
				grid.rebuildFromInventory(chest);
			}
		}
		chest.method_5431();

		return rest;
	}
}
