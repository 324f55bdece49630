/*
 * Hooks the start of an item entity's player-collision handler and passes the item and the player
 * to DungeonRunManager. This happens before the normal pickup handling, so it runs whether or not
 * the pickup then succeeds.
 */
package com.garnovel.dungeonology.mixin;

import com.garnovel.dungeonology.DungeonRunManager;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public abstract class ItemEntityPickupMixin {
	@Inject(method = "onPlayerCollision", at = @At("HEAD"))
	private void garnovelDungeonology$countLootChallengePickup(class_1657 player, CallbackInfo ci) {
		// Other player types are ignored.
		if (player instanceof class_3222 serverPlayer) {
			DungeonRunManager.onDungeonItemPickup(serverPlayer, (class_1542) (Object) this);
		}
	}
}
