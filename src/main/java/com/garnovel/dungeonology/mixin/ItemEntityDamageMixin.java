/*
 * Intercepts damage on class_1542 before any of its own handling runs, so items DungeonRunManager
 * treats as protected dungeon loot go through the calls below instead and report false to the
 * caller.
 */
package com.garnovel.dungeonology.mixin;

import com.garnovel.dungeonology.DungeonRunManager;

import net.minecraft.class_1282;
import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1542.class)
public abstract class ItemEntityDamageMixin {
    @Inject(method = "damage", at = @At("HEAD"), cancellable = true)
    private void garnovelDungeonology$protectDungeonLoot(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1542 item = (class_1542) (Object) this;
        if (DungeonRunManager.isProtectedDungeonLoot(item)) {
            // Both calls run on the item before the damage call is cancelled, and the source and
            // amount passed in are never consulted.
            item.method_5684(true);
            item.method_5646();
            cir.setReturnValue(false);
        }
    }
}
