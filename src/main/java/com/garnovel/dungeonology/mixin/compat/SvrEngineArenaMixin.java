package com.garnovel.dungeonology.mixin.compat;

import com.garnovel.dungeonology.ArenaManager;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Makes svrEngine's ForgeRuntime.isEnemy treat the two arena opponents as enemies; the @Pseudo keeps the mixin
// harmless when svrEngine is absent.
@Pseudo
@Mixin(targets = "com.garnovel.svrengine.ForgeRuntime", remap = false)
public abstract class SvrEngineArenaMixin {
    @Inject(method = "isEnemy", at = @At("HEAD"), cancellable = true, remap = false)
    private static void garnovelDungeonology$arenaOpponent(class_1657 player, class_1297 target, CallbackInfoReturnable<Boolean> cir) {
        if (ArenaManager.opponents(player, target)) cir.setReturnValue(true);
    }
}
