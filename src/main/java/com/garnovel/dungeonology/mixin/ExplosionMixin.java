/*
 * Runs at the end of collectBlocksAndDamageEntities on class_1927 and, when
 * DungeonRunManager.shouldPreventExplosionBlockDamage returns true for that instance, calls
 * method_8352 on it after the method's own work has finished.
 */
package com.garnovel.dungeonology.mixin;

import com.garnovel.dungeonology.DungeonRunManager;

import net.minecraft.class_1927;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1927.class)
public abstract class ExplosionMixin {
    @Inject(method = "collectBlocksAndDamageEntities", at = @At("RETURN"))
    private void garnovelDungeonology$clearProtectedBlocks(CallbackInfo ci) {
        // Casting through Object lets the mixin treat itself as the class_1927 instance it is
        // applied to.
        class_1927 explosion = (class_1927) (Object) this;
        if (DungeonRunManager.shouldPreventExplosionBlockDamage(explosion)) {
            explosion.method_8352();
        }
    }
}
