/*
 * Forces damage between two players to be allowed when the attacker is a player of the same type
 * and both are arena opponents; every other case is left to vanilla's check.
 */
package com.garnovel.dungeonology.mixin;

import com.garnovel.dungeonology.ArenaManager;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Allows players who are arena opponents to damage each other.
 */
@Mixin(class_3222.class)
public abstract class ArenaPvpMixin {
	@Inject(method = "shouldDamagePlayer", at = @At("HEAD"), cancellable = true)
	private void garnovelDungeonology$arenaPvp(class_1657 attacker, CallbackInfoReturnable<Boolean> cir) {
		// Non-player attackers and non-opponents fall through without setting a value, so the
		// normal rule decides.
		if (attacker instanceof class_3222 other && ArenaManager.areOpponents((class_3222) (Object) this, other)) {
			cir.setReturnValue(true);
		}
	}
}
