// Stand-in for Mojang's RenderSystem: the one call this mod makes, keeping what was asked.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static int lastClearMask;
    private static int clearCount;

    private RenderSystem() {
    }

    public static void clear(int mask, boolean checkError) {
        lastClearMask = mask;
        clearCount++;
    }

    public static int lastClearMask() {
        return lastClearMask;
    }

    public static int clearCount() {
        return clearCount;
    }
}
