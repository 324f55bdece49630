package com.garnovel.dungeonology.mixin;

import net.minecraft.class_1510;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_9;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Moves the dragon's path nodes along with its fight origin, so it circles
 * around the new origin instead of the world centre.
 */
@Mixin(class_1510.class)
public abstract class EnderDragonPathMixin {
	@Shadow
	@Final
	private class_9[] field_7012;

	/**
	 * Starts at the zero position, the point the freshly built nodes are centred on.
	 */
	@Unique
	private class_2338 garnovelDungeonology$nodesAt = class_2338.field_10980;

	@Shadow
	public abstract class_2338 method_51854();

	@Shadow
	public abstract int method_6818();

	@Shadow
	public abstract int method_6822(double x, double y, double z);

	@Inject(method = "getNearestPathNodeIndex()I", at = @At("HEAD"), cancellable = true)
	private void garnovelDungeonology$moveNodes(CallbackInfoReturnable<Integer> cir) {
		class_2338 origin = method_51854();
		// The nodes already match this origin, so vanilla's own lookup runs.
		if (origin.equals(garnovelDungeonology$nodesAt)) {
			return;
		}
		class_2338 from = garnovelDungeonology$nodesAt;
		// Updated before the re-entrant call, so that call hits the early return above instead of
		// recursing.
		garnovelDungeonology$nodesAt = origin;
		method_6818(); // re-entrant call runs vanilla, which lazily creates the nodes before they are shifted
		class_1510 self = (class_1510) (Object) this;

		for (int i = 0; i < field_7012.length; i++) {
			// Shifts each node by the origin's offset. For example, a node at x=40 becomes x=140
			// when the origin moves from 0 to 100.
			int x = field_7012[i].field_40 - from.method_10263() + origin.method_10263();
			int z = field_7012[i].field_38 - from.method_10260() + origin.method_10260();
			// Height above the ground grows with the node ring
			int lift = i < 12 ? 5 : i < 20 ? 15 : 25;
			int ground = self.method_37908().method_8624(class_2902.class_2903.field_13203, x, z);
			// Each node sits at least 10 blocks above the origin and at least its ring's lift
			// above the ground.
			field_7012[i] = new class_9(x, Math.max(origin.method_10264() + 10, ground + lift), z);
		}

		cir.setReturnValue(method_6822(self.method_23317(), self.method_23318(), self.method_23321()));
	}
}
