/*
 * Refuses spawning in the End and Wither realm worlds for monster-type entities that lack the
 * garnovel_dungeonology_enemy tag. spawnEntity then returns false, and other entities and worlds
 * are untouched.
 */
package com.garnovel.dungeonology.mixin;

import com.garnovel.dungeonology.GarnovelDungeonologyMod;

import net.minecraft.class_1297;
import net.minecraft.class_1569;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In the End and Wither realms, only monsters tagged as dungeon enemies may
 * spawn.
 */
@Mixin(class_3218.class)
public abstract class RealmSpawnFilterMixin {
	@Inject(method = "spawnEntity", at = @At("HEAD"), cancellable = true)
	private void garnovelDungeonology$onlyRunMobs(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
		class_3218 world = (class_3218) (Object) this;
		// The tag must be on the entity before spawnEntity is called, because the check runs at
		// the start of the call; e.g. an untagged monster in either realm is refused.
		if (entity instanceof class_1569 && (world.method_27983().equals(GarnovelDungeonologyMod.END_REALM_KEY) || world.method_27983().equals(GarnovelDungeonologyMod.WITHER_REALM_KEY)) && !entity.method_5752().contains("garnovel_dungeonology_enemy")) {
			cir.setReturnValue(false);
		}
	}
}
