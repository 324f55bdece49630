/*
 * Cancels attack on class_1657 before it runs when one class_3222 targets another and
 * DungeonRunManager.shouldPreventFriendlyFire returns true for that attacker and defender pair.
 */
package com.garnovel.dungeonology.mixin;

import com.garnovel.dungeonology.DungeonRunManager;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerEntityAttackMixin {
    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void garnovelDungeonology$preventPartyAttack(class_1297 target, CallbackInfo ci) {
        // Both sides must be class_3222, and any other attacker or target type falls through to
        // the normal attack untouched.
        if ((Object) this instanceof class_3222 attacker && target instanceof class_3222 defender) {
            if (DungeonRunManager.shouldPreventFriendlyFire(attacker, defender)) {
                ci.cancel();
            }
        }
    }
}
