package com.garnovel.dungeonology;

import net.minecraft.class_2561;

/**
 * Display text for the English labels of themes, bosses, worlds and structures.
 */
public final class DungeonNames {
    private DungeonNames() {
    }

    public static class_2561 text(String label) {
        if (label == null || label.isEmpty()) {
            return class_2561.method_43473();
        }
        return class_2561.method_43470(label);
    }
}
