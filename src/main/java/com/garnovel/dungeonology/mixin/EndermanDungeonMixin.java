/*
 * Changes enderman behavior only in dungeon worlds. The teleport call inside teleportTo is wrapped
 * so that a jump changing height by more than one block is undone and reported as a failure. The
 * tag checks in the damage method are forced false there, which the class comment ties to being
 * hit by projectiles.
 */
package com.garnovel.dungeonology.mixin;

import com.garnovel.dungeonology.GarnovelDungeonologyMod;

import net.minecraft.class_1282;
import net.minecraft.class_1560;
import net.minecraft.class_6862;
import net.minecraft.class_8110;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * In dungeon worlds, endermen only teleport to spots within one block of their
 * current height and can be hit by projectiles.
 */
@Mixin(class_1560.class)
public abstract class EndermanDungeonMixin {
	@Redirect(method = "teleportTo(DDD)Z", at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/mob/EndermanEntity;teleport(DDDZ)Z"))
	private boolean garnovelDungeonology$stayOnFloor(class_1560 self, double x, double y, double z, boolean particles) {
		if (!GarnovelDungeonologyMod.isDungeonWorld(self.method_37908().method_27983())) {
			return self.method_6082(x, y, z, particles);
		}
		double fx = self.method_23317();
		double fy = self.method_23318();
		double fz = self.method_23321();
		// Teleports without particles first, because the move may still be undone; particles are
		// sent only after the height check passes.
		if (!self.method_6082(x, y, z, false)) {
			return false;
		}
		// E.g. starting at y 64, landing at 65 is kept, but landing at 66.5 puts the enderman back
		// at its saved position and returns false.
		if (Math.abs(self.method_23318() - fy) > 1.0) {
			self.method_5859(fx, fy, fz);
			return false;
		}
		if (particles) {
			self.method_37908().method_8421(self, (byte) 46);
		}
		return true;
	}

	@Redirect(method = "damage", at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/damage/DamageSource;isIn(Lnet/minecraft/registry/tag/TagKey;)Z"))
	private boolean garnovelDungeonology$takeProjectiles(class_1282 source, class_6862<class_8110> tag) {
		// Outside dungeon worlds the original tag result is returned unchanged.
		return source.method_48789(tag) && !GarnovelDungeonologyMod.isDungeonWorld(((class_1560) (Object) this).method_37908().method_27983());
	}
}
