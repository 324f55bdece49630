// Stand-in for the grid-inventory mod's StackFootprint: the footprint of a stack (every stack covers one cell here).
package com.garnovel.inv.grid;

import net.minecraft.class_1799;

public final class StackFootprint {
    private StackFootprint() {
    }

    public static Footprint get(class_1799 stack) {
        return Footprint.SINGLE;
    }
}
