package com.garnovel.dungeonology;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * The one way dungeons are built, sealed and cleared. Callers pass a reused mutable position, so
 * an immutable copy is handed to the world; setBlockState loads the chunk when it is not loaded.
 */
public final class DungeonBlocks {
    private DungeonBlocks() {
    }

    public static void place(class_3218 world, class_2338 pos, class_2680 state) {
        world.method_8652(pos.method_10062(), state, 2);
    }
}
