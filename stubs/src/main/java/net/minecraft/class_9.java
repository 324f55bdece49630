// Stand-in for Minecraft's PathNode (class_9): only what this mod calls.
package net.minecraft;

public class class_9 {
    public final int field_40;
    public final int y;
    public final int field_38;

    public class_9(int x, int y, int z) {
        this.field_40 = x;
        this.y = y;
        this.field_38 = z;
    }

    public double squaredDistanceInternal(double x, double y, double z) {
        double dx = field_40 - x, dy = this.y - y, dz = field_38 - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
