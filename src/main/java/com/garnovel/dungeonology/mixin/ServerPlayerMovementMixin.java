/*
 * After each move call on class_1297 completes, passes the entity to
 * DungeonRunManager.onPlayerMoved when it is a class_3222 and the movement vector is above a tiny
 * threshold.
 */
package com.garnovel.dungeonology.mixin;

import com.garnovel.dungeonology.DungeonRunManager;

import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class ServerPlayerMovementMixin {
    @Inject(method = "move", at = @At("TAIL"))
    private void garnovelDungeonology$recoverPlayerFromWall(class_1313 movementType, class_243 movement, CallbackInfo ci) {
        // Ignore negligible movement.
        if (!(movement.method_1027() > 0.00000001D)) {
            return;
        }

        if ((Object) this instanceof class_3222 player) {
            DungeonRunManager.onPlayerMoved(player);
        }
    }
}
