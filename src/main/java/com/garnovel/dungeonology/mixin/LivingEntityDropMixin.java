/*
 * Cancels drop on class_1309 at its head whenever DungeonRunManager.shouldSuppressMobDrops returns
 * true for the entity, so none of the drop method's own logic runs in that case.
 */
package com.garnovel.dungeonology.mixin;

import com.garnovel.dungeonology.DungeonRunManager;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityDropMixin {
    @Inject(method = "drop", at = @At("HEAD"), cancellable = true)
    private void garnovelDungeonology$suppressAlchemyFurnaceDrops(class_3218 world, class_1282 source, CallbackInfo ci) {
        // The world and damage source are ignored, and the decision rests only on the entity
        // itself.
        if (DungeonRunManager.shouldSuppressMobDrops((class_1309) (Object) this)) {
            ci.cancel();
        }
    }
}
