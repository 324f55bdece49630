package com.garnovel.dungeonology.mixin;

import com.garnovel.dungeonology.ArenaManager;
import com.garnovel.dungeonology.CombatBuffManager;
import com.garnovel.dungeonology.RealmArenaGenerator;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_8103;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Damage, armor and healing rules for arena combat.
 */
@Mixin(value = class_1309.class, priority = 100)
public abstract class ArenaCombatMixin {
	/**
	 * Holds the amount that enters modifyAppliedDamage, so the RETURN handler can compare it with
	 * vanilla's result.
	 */
	@Unique
	private float garnovelDungeonology$applied;

	/**
	 * Rewrites the incoming damage amount before any of vanilla's damage logic sees it: the realm
	 * boss's damage tag, then the run buffs, then the arena rules.
	 */
	@ModifyVariable(method = "damage", at = @At("HEAD"), argsOnly = true, ordinal = 0)
	private float garnovelDungeonology$arenaDamage(float amount, class_1282 source) {
		class_1309 self = (class_1309) (Object) this;
		if (source.method_5529() != null) {
			amount *= RealmArenaGenerator.damageMultiplier(source.method_5529());
		}
		return ArenaManager.modifyDamage(self, source, CombatBuffManager.modifyDamage(self, source, amount));
	}

	// Replaces the armor calculation with the arena's uniform one unless the
	// source bypasses armor; a negative result keeps the vanilla calculation.
	@Inject(method = "applyArmorToDamage", at = @At("HEAD"), cancellable = true)
	private void garnovelDungeonology$arenaArmor(class_1282 source, float amount, CallbackInfoReturnable<Float> cir) {
		if (source.method_48789(class_8103.field_42241)) {
			return;
		}
		float taken = ArenaManager.uniformArmor((class_1309) (Object) this, amount);
		if (taken >= 0.0F) {
			cir.setReturnValue(taken);
		}
	}

	@Inject(method = "modifyAppliedDamage", at = @At("HEAD"))
	private void garnovelDungeonology$appliedIn(class_1282 source, float amount, CallbackInfoReturnable<Float> cir) {
		garnovelDungeonology$applied = amount;
	}

	/**
	 * Overrides only when the arena value differs, so otherwise vanilla's reduced result stands.
	 */
	@Inject(method = "modifyAppliedDamage", at = @At("RETURN"), cancellable = true)
	private void garnovelDungeonology$noReduction(class_1282 source, float amount, CallbackInfoReturnable<Float> cir) {
		float out = cir.getReturnValueF();
		float kept = ArenaManager.unreduced((class_1309) (Object) this, source, garnovelDungeonology$applied, out);
		if (kept != out) {
			cir.setReturnValue(kept);
		}
	}

	/**
	 * Cancelling at HEAD blocks every heal of an entity the arena rules cover.
	 */
	@Inject(method = "heal", at = @At("HEAD"), cancellable = true)
	private void garnovelDungeonology$noHealing(float amount, CallbackInfo ci) {
		if (ArenaManager.blocksHealing((class_1309) (Object) this)) {
			ci.cancel();
		}
	}
}
