// Stand-in for Minecraft's FluidState (class_3610): which fluid, if any, fills a block.
package net.minecraft;

/**
 * Minecraft has many fluid states with level and falling data; here only three fixed instances
 * exist.
 */
public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610("empty");
    public static final class_3610 WATER = new class_3610("water");
    public static final class_3610 LAVA = new class_3610("lava");

    private final String fluid;

    private class_3610(String fluid) {
        this.fluid = fluid;
    }

    public boolean method_15769() {
        return this == EMPTY;
    }

    public String fluid() {
        return fluid;
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + "}";
    }
}
