// Stand-in for Minecraft's EndCrystalEntity (class_1511): a crystal that breaks when hit.
package net.minecraft;

public class class_1511 extends class_1297 {
    private boolean showBottom = true;

    public class_1511(class_1299<? extends class_1511> type, class_1937 world) {
        super(type, world);
    }

    public class_1511(class_1937 world, double x, double y, double z) {
        this(class_1299.END_CRYSTAL, world);
        setPosInternal(x, y, z);
    }

    public void method_6839(boolean showBottom) {
        this.showBottom = showBottom;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        // Unlike the game, breaking here makes no explosion, and hits from the dragon also break
        // the crystal.
        if (!isRemoved() && !method_37908().method_8608()) {
            remove(RemovalReason.KILLED);
        }
        return true;
    }
}
