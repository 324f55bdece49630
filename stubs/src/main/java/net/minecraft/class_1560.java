// Stand-in for Minecraft's EndermanEntity (class_1560): teleports (to the ground below the target) and dodges projectiles.
package net.minecraft;

public class class_1560 extends class_1588 {
    public class_1560(class_1299<? extends class_1560> type, class_1937 world) {
        super(type, world);
    }

    /** Projectiles make it teleport away instead of hurting it; other hits hurt it and usually make it teleport. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        if (source.method_48789(class_8103.field_42247)) {
            for (int i = 0; i < 64; i++) {
                if (teleportRandomly()) {
                    return false;
                }
            }
            return false;
        }
        boolean hurt = super.method_5643(source, amount);
        if (hurt && method_5805() && !method_37908().method_8608() && method_59922().method_43048(10) != 0) {
            teleportRandomly();
        }
        return hurt;
    }

    protected boolean teleportRandomly() {
        if (method_37908().method_8608() || !method_5805()) {
            return false;
        }
        double x = method_23317() + (method_59922().method_43058() - 0.5) * 64.0;
        double y = method_23318() + (method_59922().method_43048(64) - 32);
        double z = method_23321() + (method_59922().method_43058() - 0.5) * 64.0;
        return method_7024(x, y, z);
    }

    /** Looks down from the target for a floor, then teleports there with particles. */
    protected boolean method_7024(double x, double y, double z) {
        class_1937 world = method_37908();
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        int by = (int) Math.floor(y);
        while (by > world.method_31607() && !blocksMovement(world, new class_2338(bx, by - 1, bz))) {
            by--;
        }
        if (by <= world.method_31607()) {
            return false;
        }
        return this.method_6082(x, by, z, true);
    }
}
