// Stand-in for Minecraft's Direction (class_2350): only what this mod calls.
package net.minecraft;

public enum class_2350 {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private static final class_2350[] HORIZONTAL = {SOUTH, WEST, NORTH, EAST};

    private final int dx;
    private final int dy;
    private final int dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int offsetX() {
        return dx;
    }

    public int offsetY() {
        return dy;
    }

    public int offsetZ() {
        return dz;
    }

    /** Horizontal directions by index: 0 south, 1 west, 2 north, 3 east (wrapping). */
    public static class_2350 method_10139(int index) {
        return HORIZONTAL[Math.floorMod(index, HORIZONTAL.length)];
    }
}
