package com.garnovel.dungeonology.mixin.compat;

import com.garnovel.dungeonology.DungeonRunManager;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Cancels Worldology's player rollback for any player DungeonRunManager exempts from it; the @Pseudo keeps the mixin
// harmless when Worldology is absent.
@Pseudo
@Mixin(targets = "com.garnovel.worldology.GarnovelWorldologyMod", remap = false)
public abstract class WorldologyRollbackMixin {
    @Inject(method = "rollbackPlayer", at = @At("HEAD"), cancellable = true)
    private void garnovelDungeonology$keepPartyInside(class_3222 player, @Coerce Object state, @Coerce Object progress, @Coerce Object snapshot, CallbackInfo ci) {
        if (DungeonRunManager.exemptFromWorldologyRollback(player)) ci.cancel();
    }
}
